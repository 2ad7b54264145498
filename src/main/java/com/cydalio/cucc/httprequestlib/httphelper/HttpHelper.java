/*
 * Turns any request error into one readable message for a callback. dealNetworkRequestError maps
 * the throwable through CustomException.handleException and passes on its message.
 * HttpErrorConsumer wraps the same call as an RxJava Consumer, so it can be the onError argument
 * of subscribe.
 */
package com.cydalio.cucc.httprequestlib.httphelper;

import com.cydalio.cucc.httprequestlib.network.Exception.CustomException;

import io.reactivex.functions.Consumer;

/**
 * 请求错误的统一处理:把异常转成一句提示交给回调
 */
public class HttpHelper {

    public interface OnErrorMessage {
        void onError(String message);
    }

    /** 服务器错误给出服务器的提示,其他错误为"发生错误:"+异常信息等可读文字 */
    public static void dealNetworkRequestError(Throwable throwable, OnErrorMessage callback) {
        callback.onError(CustomException.handleException(throwable).getMessage());
    }

    public static class HttpErrorConsumer implements Consumer<Throwable> {
        private final OnErrorMessage mCallback;

        public HttpErrorConsumer(OnErrorMessage callback) {
            mCallback = callback;
        }

        @Override
        public void accept(Throwable throwable) {
            dealNetworkRequestError(throwable, mCallback);
        }
    }
}
