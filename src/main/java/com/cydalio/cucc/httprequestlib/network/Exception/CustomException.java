/*
 * Maps any throwable from a request to an ApiException whose message can be shown to the user.
 * Checks run from specific to general: an ApiException passes through unchanged, and an HTTP
 * status gets its own text. Parse, connection, timeout and other IO failures follow, and anything
 * left becomes UNKNOWN.
 */
package com.cydalio.cucc.httprequestlib.network.Exception;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 把请求中的异常统一转换为带可读提示的 ApiException
 */
public class CustomException {

    public static final String NETWORK_ERROR = "1002";
    public static final String PARSE_ERROR = "1001";
    public static final String UNKNOWN = "1000";

    public static ApiException handleException(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            String message;
            if (code == 401) {
                message = "登录已失效，请重新登录";
            } else if (code == 403) {
                message = "没有访问权限";
            } else if (code == 404) {
                message = "请求的地址不存在";
            } else if (code >= 500) {
                // Example: status 502 gives code "502" and a server-error text with 502 in
                // brackets; a 400 falls through to the next branch.
                message = "服务器错误(" + code + ")";
            } else {
                message = "网络错误(" + code + ")";
            }
            return new ApiException(String.valueOf(code), message);
        }
        // MalformedJsonException is an IOException, so this check must come before the IOException
        // branch, or parse errors would be reported as network errors.
        if (e instanceof JsonParseException || e instanceof MalformedJsonException) {
            return new ApiException(PARSE_ERROR, "数据解析错误");
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return new ApiException(NETWORK_ERROR, "网络连接失败，请检查网络");
        }
        if (e instanceof SocketTimeoutException) {
            return new ApiException(NETWORK_ERROR, "网络连接超时，请稍后重试");
        }
        if (e instanceof IOException) {
            return new ApiException(NETWORK_ERROR, "网络异常:" + e.getMessage());
        }
        return new ApiException(UNKNOWN, "发生错误:" + e.getMessage());
    }
}
