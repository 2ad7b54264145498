package com.netease.nimlib.sdk;

/** Stand-in for the NIM IM SDK's AbortableFuture (not served by any registry): a pending call that can be called off. */
public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
