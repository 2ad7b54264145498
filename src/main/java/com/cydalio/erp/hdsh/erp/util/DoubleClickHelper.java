package com.cydalio.erp.hdsh.erp.util;

import android.os.SystemClock;

/**
 * 连续点击判断：本次调用距上次调用不超过 {@link #DOUBLE_CLICK_INTERVAL} 毫秒时返回true。
 */
public final class DoubleClickHelper {

    private static final long DOUBLE_CLICK_INTERVAL = 1500;
    private static long sLastClickTime;
    private static boolean sClickedBefore;

    private DoubleClickHelper() {
    }

    public static synchronized boolean isOnDoubleClick() {
        long now = SystemClock.uptimeMillis();
        boolean isDouble = sClickedBefore && now - sLastClickTime <= DOUBLE_CLICK_INTERVAL;
        sLastClickTime = now;
        sClickedBefore = true;
        return isDouble;
    }
}
