package com.netease.nimlib.sdk;

import java.io.Serializable;

/** Stand-in for the NIM IM SDK's Observer (not served by any registry): receives events on the main thread. */
public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
