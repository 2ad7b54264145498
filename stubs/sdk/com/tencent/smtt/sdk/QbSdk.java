package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the X5 web view SDK's QbSdk (not served by any registry): environment start-up.
 * Here the engine is the platform web view, so there is no core to download or install: start-up
 * reports the core ready and the view usable.
 */
public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        /** isX5Core: the view engine came up (always the platform engine here). */
        void onViewInitFinished(boolean isX5Core);
    }

    /** Listener for core download / install progress (no core is downloaded here, so it is never called). */
    public static void setTbsListener(TbsListener listener) {
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            callback.onCoreInitFinished();
            // This stub always passes true, unlike X5, which passes false when it falls back to
            // the system web view.
            callback.onViewInitFinished(true);
        });
    }
}
