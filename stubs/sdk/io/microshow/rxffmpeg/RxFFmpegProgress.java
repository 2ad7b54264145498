package io.microshow.rxffmpeg;

/** Stand-in for RxFFmpeg's RxFFmpegProgress (not served by any registry): how far a command got. */
public class RxFFmpegProgress {

    /** Percent done, 0-100. */
    public final int progress;
    /** Time spent on the command so far, in ms. */
    public final long progressTime;

    public RxFFmpegProgress(int progress, long progressTime) {
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
