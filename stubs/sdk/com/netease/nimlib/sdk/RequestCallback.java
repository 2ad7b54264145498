package com.netease.nimlib.sdk;

/** Stand-in for the NIM IM SDK's RequestCallback (not served by any registry): result of an async call, on the main thread. */
public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
