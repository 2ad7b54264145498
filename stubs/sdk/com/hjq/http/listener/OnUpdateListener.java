package com.hjq.http.listener;

/** Stand-in for EasyHttp's OnUpdateListener (not served by any registry): adds upload progress (0-100). */
public interface OnUpdateListener<T> extends OnHttpListener<T> {
    void onProgress(int progress);
}
