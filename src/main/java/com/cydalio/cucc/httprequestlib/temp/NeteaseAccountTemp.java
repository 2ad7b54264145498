/*
 * Process-wide holder for the current user's instant-messaging id and token; both stay null until
 * assigned.
 */
package com.cydalio.cucc.httprequestlib.temp;

/**
 * 当前登录用户的网易云信账号和token(GetRelInfo 或本地缓存得到)
 */
public class NeteaseAccountTemp {
    public static String neteaseid;
    public static String neteasetoken;
}
