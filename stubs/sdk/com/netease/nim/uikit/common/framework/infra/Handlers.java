package com.netease.nim.uikit.common.framework.infra;

import android.content.Context;
import android.os.Handler;

/** Stand-in for the NIM UI kit's Handlers (not served by any registry): a shared main-thread handler. */
public class Handlers {

    private static Handler shared;

    public static synchronized Handler sharedHandler(Context context) {
        if (shared == null || shared.getLooper() != context.getMainLooper()) {
            shared = new Handler(context.getMainLooper());
        }
        return shared;
    }
}
