package com.netease.nim.uikit.api.model;

import java.util.ArrayList;
import java.util.List;

/** Part of the NIM UI kit stand-in (not served by any registry): a registry of UI observers of one kind. */
public class SimpleObservable<T> {

    private final List<T> observers = new ArrayList<>();

    public synchronized void registerObserver(T observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    public synchronized List<T> getObservers() {
        return new ArrayList<>(observers);
    }
}
