package com.hw.videoprocessor;

import android.content.Context;

import java.io.IOException;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

/**
 * Stand-in for VideoProcessor (not served by any registry). It hands the work on to the machine's
 * ffmpeg (Debian's package): process() runs "ffmpeg -y -i input -vf scale=w:h -b:v bitrate output"
 * on the calling thread, reports progress 0..1 from ffmpeg's own, and throws when ffmpeg fails.
 */
public class VideoProcessor {

    /**
     * The context is ignored here; the library's processor keeps it for its work.
     */
    public static Processor processor(Context context) {
        return new Processor();
    }

    /** Progress of a run, 0..1. */
    public interface VideoProgressListener {
        void onProgress(float progress);
    }

    public static class Processor {
        private String input;
        private String output;
        private int outWidth;
        private int outHeight;
        private int bitrate;
        private VideoProgressListener listener;

        public Processor input(String input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        public Processor outWidth(int outWidth) {
            this.outWidth = outWidth;
            return this;
        }

        public Processor outHeight(int outHeight) {
            this.outHeight = outHeight;
            return this;
        }

        public Processor bitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Processor progressListener(VideoProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public void process() throws IOException {
            // Unset width and height (0) give scale=0:0, which ffmpeg reads as the input size. An
            // unset bitrate passes "-b:v 0".
            String[] command = {"ffmpeg", "-y", "-i", input, "-vf", "scale=" + outWidth + ":" + outHeight,
                    "-b:v", String.valueOf(bitrate), output};
            try {
                RxFFmpegInvoke.run(command, percent -> {
                    if (listener != null) {
                        listener.onProgress(percent / 100f);
                    }
                });
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted", e);
            }
        }
    }
}
