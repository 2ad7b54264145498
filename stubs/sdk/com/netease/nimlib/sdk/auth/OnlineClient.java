package com.netease.nimlib.sdk.auth;

import java.io.Serializable;

/** Stand-in for the NIM IM SDK's OnlineClient (not served by any registry): another device signed in with the same account (type 1 Android, 2 iOS, 4 PC, 16 web, 64 Mac). */
public class OnlineClient implements Serializable {
    private final int clientType;
    private final String customTag;

    public OnlineClient(int clientType, String customTag) {
        this.clientType = clientType;
        this.customTag = customTag;
    }

    public int getClientType() {
        return clientType;
    }

    public String getCustomTag() {
        return customTag;
    }
}
