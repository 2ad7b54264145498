package com.netease.nimlib.sdk;

/** Stand-in for the NIM IM SDK's RequestCallbackWrapper (not served by any registry): folds the three outcomes into onResult (200 = success, 1000 = exception). */
public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {

    public abstract void onResult(int code, T result, Throwable exception);

    @Override
    public void onSuccess(T param) {
        onResult(200, param, null);
    }

    @Override
    public void onFailed(int code) {
        onResult(code, null, null);
    }

    @Override
    public void onException(Throwable exception) {
        onResult(1000, null, exception);
    }
}
