package com.netease.nim.uikit.common.util.sys;

import android.content.Context;

/** Stand-in for the NIM UI kit's ScreenUtil (not served by any registry): the system status-bar height. */
public class ScreenUtil {

    /** The platform's status_bar_height, or 25dp when the platform has none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return (int) (25 * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
