/*
 * Common envelope of every server reply: errorCode holds a string code, where "0" means success,
 * plus a message, and dataContext holds the typed payload. Either part stays null if its key is
 * absent.
 */
package com.cydalio.cucc.httprequestlib.network.response;

/**
 * 服务器统一返回格式: {"errorCode":{"code":"0","message":"..."},"dataContext":...},code为"0"表示成功
 */
public class Response<T> {

    private ErrorCode errorCode;
    private T dataContext;

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public T getDataContext() {
        return dataContext;
    }

    public static class ErrorCode {
        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
