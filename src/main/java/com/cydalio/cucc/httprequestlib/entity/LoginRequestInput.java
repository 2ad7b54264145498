/*
 * Login request body, written only: callers set the user name, password, typed image code and the
 * guid of that image code, and the field names are the JSON keys.
 */
package com.cydalio.cucc.httprequestlib.entity;

/**
 * 登录请求体: {"userName","password","imgCode","guid"},guid 为获取图片验证码时用的guid
 */
public class LoginRequestInput {
    private String userName;
    private String password;
    private String imgCode;
    private String guid;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setImgCode(String imgCode) {
        this.imgCode = imgCode;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
