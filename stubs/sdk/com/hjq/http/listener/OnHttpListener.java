package com.hjq.http.listener;

/** Stand-in for EasyHttp's OnHttpListener (not served by any registry): result callbacks, called on the main thread. */
public interface OnHttpListener<T> {
    void onSucceed(T result);

    void onFail(Exception e);
}
