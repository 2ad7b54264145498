package com.netease.nim.uikit.api.model.main;

import com.netease.nim.uikit.api.model.SimpleObservable;

import java.util.Set;

/** Stand-in for the NIM UI kit's OnlineStateChangeObservable (not served by any registry): tells online-state observers whose state changed. */
public class OnlineStateChangeObservable extends SimpleObservable<OnlineStateChangeObserver> {

    public void registerOnlineStateChangeListeners(OnlineStateChangeObserver observer, boolean register) {
        registerObserver(observer, register);
    }

    public void notifyOnlineStateChange(Set<String> accounts) {
        for (OnlineStateChangeObserver observer : getObservers()) {
            observer.onlineStateChange(accounts);
        }
    }
}
