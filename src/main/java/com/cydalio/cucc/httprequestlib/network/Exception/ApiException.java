/*
 * Exception with a string code and a message, taken from the server or from CustomException's
 * mapping.
 */
package com.cydalio.cucc.httprequestlib.network.Exception;

/**
 * 接口错误:服务器返回的错误码和提示,或由 CustomException 转换的网络/解析错误
 */
public class ApiException extends Exception {

    private final String code;

    public ApiException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
