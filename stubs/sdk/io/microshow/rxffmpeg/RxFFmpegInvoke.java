package io.microshow.rxffmpeg;

import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for RxFFmpeg's RxFFmpegInvoke (not served by any registry). There is no FFmpeg here:
 * a command "ffmpeg ... -i <input> ... <output>" writes its output file as a copy of its first
 * input (filters such as a watermark overlay are not rendered), reporting progress by the bytes
 * copied; the run happens on an IO thread and reports on the main thread.
 */
public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return Flowable.<RxFFmpegProgress>create(emitter -> {
            String input = null;
            for (int i = 0; i + 1 < command.length; i++) {
                if ("-i".equals(command[i])) {
                    input = command[i + 1];
                    break;
                }
            }
            String output = command.length > 0 ? command[command.length - 1] : null;
            if (input == null || output == null || output.equals(input)) {
                emitter.onError(new IllegalArgumentException("ffmpeg: need -i <input> and an output file"));
                return;
            }
            File in = new File(input);
            if (!in.isFile()) {
                emitter.onError(new IOException(input + ": No such file or directory"));
                return;
            }
            long start = SystemClock.elapsedRealtime();
            long total = Math.max(in.length(), 1);
            long done = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[256 * 1024];
            try (InputStream from = new FileInputStream(in); OutputStream to = new FileOutputStream(output)) {
                int n;
                while ((n = from.read(buffer)) != -1) {
                    if (emitter.isCancelled()) {
                        return;
                    }
                    to.write(buffer, 0, n);
                    done += n;
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        emitter.onNext(new RxFFmpegProgress(percent, SystemClock.elapsedRealtime() - start));
                    }
                }
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
