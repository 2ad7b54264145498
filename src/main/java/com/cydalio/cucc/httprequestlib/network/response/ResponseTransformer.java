/*
 * Turns a stream of Response<T> into a stream of the payload T and maps every failure to a domain
 * exception. Errors raised upstream go through CustomException.handleException, and server replies
 * with a non-success code become ApiException.
 */
package com.cydalio.cucc.httprequestlib.network.response;

import com.cydalio.cucc.httprequestlib.network.Exception.ApiException;
import com.cydalio.cucc.httprequestlib.network.Exception.CustomException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

public class ResponseTransformer {

    /**
     * 将Response<T>转换为T:错误统一转换为自定义异常,code为"0"时取出dataContext,否则发出ApiException
     */
    public static <T> ObservableTransformer<Response<T>, T> handleResult() {
        // onErrorResumeNext comes before flatMap, so only transport or parsing errors are
        // converted; an ApiException emitted by ResponseFunction passes on unchanged.
        return observable -> observable.onErrorResumeNext(new ErrorResumeFunction<>())
                .flatMap(new ResponseFunction<>());
    }

    private static class ErrorResumeFunction<T> implements Function<Throwable, ObservableSource<? extends Response<T>>> {
        @Override
        public ObservableSource<? extends Response<T>> apply(Throwable throwable) throws Exception {
            return Observable.error(CustomException.handleException(throwable));
        }
    }

    private static class ResponseFunction<T> implements Function<Response<T>, ObservableSource<T>> {
        @Override
        public ObservableSource<T> apply(Response<T> tResponse) throws Exception {
            if (null == tResponse) {
                return Observable.error(new ApiException("200", "糟糕，服务器什么也没有返回|ू･ω･` )"));
            }
            String code = tResponse.getErrorCode().getCode();
            String message = tResponse.getErrorCode().getMessage();
            // Success is the string code "0". "0".equals also sends a null code to the error
            // branch; for example, code "401" with its message becomes ApiException("401",
            // message).
            if ("0".equals(code)) {
                return Observable.just(tResponse.getDataContext());
            } else {
                return Observable.error(new ApiException(code, message));
            }
        }
    }
}
