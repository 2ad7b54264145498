package com.netease.nimlib.sdk;

/** Stand-in for the NIM IM SDK's InvocationFuture (not served by any registry): the pending result of a service call. */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
