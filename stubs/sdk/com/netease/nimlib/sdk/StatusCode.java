package com.netease.nimlib.sdk;

/** Stand-in for the NIM IM SDK's StatusCode (not served by any registry): the online status of the signed-in account. */
public enum StatusCode {
    UNLOGIN, NET_BROKEN, CONNECTING, LOGINING, LOGINED, KICKOUT, KICK_BY_OTHER_CLIENT, FORBIDDEN, PWD_ERROR;

    /** The account is signed out for good: the SDK will not sign in again by itself. */
    public boolean wontAutoLogin() {
        return this == KICKOUT || this == KICK_BY_OTHER_CLIENT || this == FORBIDDEN || this == PWD_ERROR;
    }
}
