package com.netease.nim.uikit.impl;

import com.netease.nim.uikit.api.model.main.OnlineStateChangeObservable;

/**
 * Stand-in for the NIM UI kit's NimUIKitImpl (not served by any registry): online-state display
 * needs an online-state provider, which this kit has none of, so it is off.
 */
public class NimUIKitImpl {

    private static final OnlineStateChangeObservable ONLINE_STATE_OBSERVABLE = new OnlineStateChangeObservable();

    public static boolean enableOnlineState() {
        return false;
    }

    public static OnlineStateChangeObservable getOnlineStateChangeObservable() {
        return ONLINE_STATE_OBSERVABLE;
    }
}
