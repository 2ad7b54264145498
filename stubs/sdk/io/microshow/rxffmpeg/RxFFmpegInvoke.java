package io.microshow.rxffmpeg;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.function.IntConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for RxFFmpeg's RxFFmpegInvoke (not served by any registry). It hands the command on to
 * the machine's ffmpeg (Debian's package): the command's words are run as a process, no shell.
 * Progress is the percent of ffmpeg's "time=" against the first "Duration:" it prints, with the
 * time spent; exit 0 completes, any other exit is an error with ffmpeg's last line. The run
 * happens on an IO thread and reports on the main thread.
 */
public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return Flowable.<RxFFmpegProgress>create(emitter -> {
            long start = SystemClock.elapsedRealtime();
            run(command, percent -> emitter.onNext(new RxFFmpegProgress(percent, SystemClock.elapsedRealtime() - start)));
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs an ffmpeg command on the calling thread, handing each percent done to progress; throws
     * with ffmpeg's last line when it exits with an error (VideoProcessor's stand-in runs on it too).
     */
    public static void run(String[] command, IntConsumer progress) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        double duration = 0;
        String lastLine = "";
        StringBuilder line = new StringBuilder();
        try (Reader out = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
            int c;
            while ((c = out.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) {
                    continue;
                }
                lastLine = line.toString();
                line.setLength(0);
                Matcher d = DURATION.matcher(lastLine);
                Matcher t = TIME.matcher(lastLine);
                if (duration == 0 && d.find()) {
                    duration = seconds(d);
                } else if (duration > 0 && t.find()) {
                    progress.accept((int) Math.min(100, seconds(t) * 100 / duration));
                }
            }
        }
        if (process.waitFor() != 0) {
            throw new IOException(line.length() > 0 ? line.toString() : lastLine);
        }
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }
}
