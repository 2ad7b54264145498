/*
 * Access and refresh tokens with their expiry times, read-only and filled from the response.
 */
package com.cydalio.cucc.httprequestlib.entity;

/**
 * 登录/刷新token/切换租户的结果,过期时间为秒级时间戳
 */
public class LoginResultDataContext {
    /**
     * Capitalised names match the JSON keys; expiries are in seconds, so compare them with
     * currentTimeMillis()/1000.
     */
    private String AccessToken;
    private long AccessExpire;
    private String RefreshToken;
    private long RefreshExpire;

    public String getAccessToken() {
        return AccessToken;
    }

    public long getAccessExpire() {
        return AccessExpire;
    }

    public String getRefreshToken() {
        return RefreshToken;
    }

    public long getRefreshExpire() {
        return RefreshExpire;
    }
}
