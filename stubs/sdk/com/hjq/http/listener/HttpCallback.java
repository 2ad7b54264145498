package com.hjq.http.listener;

/** Stand-in for EasyHttp's HttpCallback (not served by any registry): passes results (and progress, if it listens) on to the wrapped listener. */
public class HttpCallback<T> implements OnUpdateListener<T> {

    private final OnHttpListener<T> mListener;

    public HttpCallback(OnHttpListener<T> listener) {
        mListener = listener;
    }

    @Override
    public void onProgress(int progress) {
        if (mListener instanceof OnUpdateListener) {
            ((OnUpdateListener<T>) mListener).onProgress(progress);
        }
    }

    @Override
    public void onSucceed(T result) {
        mListener.onSucceed(result);
    }

    @Override
    public void onFail(Exception e) {
        mListener.onFail(e);
    }
}
