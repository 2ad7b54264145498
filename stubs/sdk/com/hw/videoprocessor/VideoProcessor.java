package com.hw.videoprocessor;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for VideoProcessor (not served by any registry). There is no video codec here:
 * process() writes the output file as a copy of the input (the size and bit rate asked for are
 * not applied), on the calling thread, reporting progress by the bytes copied.
 */
public class VideoProcessor {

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
        private VideoProgressListener listener;

        public Processor input(String input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        // The size and bit rate asked for: not applied (see above).
        public Processor outWidth(int outWidth) {
            return this;
        }

        public Processor outHeight(int outHeight) {
            return this;
        }

        public Processor bitrate(int bitrate) {
            return this;
        }

        public Processor progressListener(VideoProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public void process() throws IOException {
            File in = new File(input);
            if (!in.isFile()) {
                throw new IOException(input + ": no such video");
            }
            File out = new File(output);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            long total = Math.max(in.length(), 1);
            long done = 0;
            byte[] buffer = new byte[256 * 1024];
            try (InputStream from = new FileInputStream(in); OutputStream to = new FileOutputStream(out)) {
                int n;
                while ((n = from.read(buffer)) != -1) {
                    to.write(buffer, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.onProgress((float) done / total);
                    }
                }
            }
        }
    }
}
