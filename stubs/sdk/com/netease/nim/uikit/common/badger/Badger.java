package com.netease.nim.uikit.common.badger;

import android.os.Handler;
import android.os.Looper;

import com.netease.nim.uikit.api.NimUIKit;

/** Stand-in for the NIM UI kit's Badger (not served by any registry): coalesces quick badge updates (0..99) and applies the last one after 200 ms. */
public class Badger {

    private static Handler handler;
    private static Runnable pending;

    public static void updateBadgerCount(int unreadCount) {
        int count = Math.max(0, Math.min(99, unreadCount));
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        } else if (pending != null) {
            handler.removeCallbacks(pending);
        }
        pending = () -> BadgeUtils.setCount(count, NimUIKit.getContext());
        handler.postDelayed(pending, 200);
    }
}
