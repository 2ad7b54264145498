package com.cydalio.erp.hdsh.erp.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * 按key(一般是view id)过滤快速重复点击：同一key两次点击间隔小于 {@link #MIN_CLICK_INTERVAL} 毫秒即为快速连点。
 */
public class CheckFastDoubleClickUtil {

    private static final long MIN_CLICK_INTERVAL = 500;
    private static final CheckFastDoubleClickUtil INSTANCE = new CheckFastDoubleClickUtil();

    private final Map<String, Long> mLastClickTimes = new HashMap<>();

    public static CheckFastDoubleClickUtil getInstance() {
        return INSTANCE;
    }

    private CheckFastDoubleClickUtil() {
    }

    /**
     * 记录本次点击，并返回它是否距同一key的上次点击太近。
     */
    public synchronized boolean isFastDoubleClick(String key) {
        long now = SystemClock.uptimeMillis();
        Long last = mLastClickTimes.put(key, now);
        return last != null && now - last < MIN_CLICK_INTERVAL;
    }
}
