package com.king.zxing.util;

import android.util.Log;

/** Stand-in for ZXing Lite's LogUtils (not served by any registry): error logging under the library's tag. */
public final class LogUtils {

    private static final String TAG = "ZXingLite";

    private LogUtils() {
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
