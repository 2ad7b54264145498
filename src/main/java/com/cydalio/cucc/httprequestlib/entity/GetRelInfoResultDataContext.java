/*
 * Holds the server-linked instant-messaging account id and token; read-only, filled only from
 * parsed response data.
 */
package com.cydalio.cucc.httprequestlib.entity;

/**
 * 用户对应的网易云信账号和token
 */
public class GetRelInfoResultDataContext {
    private String neteaseid;
    private String neteasetoken;

    public String getNeteaseid() {
        return neteaseid;
    }

    public String getNeteasetoken() {
        return neteasetoken;
    }
}
