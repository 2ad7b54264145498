package com.netease.nim.uikit.api.model.main;

import java.util.Set;

/** Stand-in for the NIM UI kit's OnlineStateChangeObserver (not served by any registry): friends' online state changed. */
public interface OnlineStateChangeObserver {
    void onlineStateChange(Set<String> accounts);
}
