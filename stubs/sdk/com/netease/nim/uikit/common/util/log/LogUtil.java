package com.netease.nim.uikit.common.util.log;

import android.util.Log;

/** Stand-in for the NIM UI kit's LogUtil (not served by any registry): writes to android.util.Log (a null message logs as "null"). */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
