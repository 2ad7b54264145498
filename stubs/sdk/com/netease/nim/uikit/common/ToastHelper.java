package com.netease.nim.uikit.common;

import android.content.Context;
import android.widget.Toast;

import com.netease.nim.uikit.api.NimUIKit;

/** Stand-in for the NIM UI kit's ToastHelper (not served by any registry): one toast at a time, a new one replaces the shown one. */
public class ToastHelper {

    private static Toast toast;

    public static void showToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    /** A detached screen (null context) falls back to the application context. */
    private static void show(Context context, String text, int duration) {
        Context ctx = context != null ? context.getApplicationContext() : NimUIKit.getContext();
        if (ctx == null) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(ctx, text, duration);
        toast.show();
    }
}
