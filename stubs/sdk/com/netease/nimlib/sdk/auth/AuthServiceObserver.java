package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.List;

/** Stand-in for the NIM IM SDK's AuthServiceObserver (not served by any registry): status and other-device observers. */
public class AuthServiceObserver {

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        NimStandIn.observe("onlineStatus", observer, register);
    }

    public void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register) {
        NimStandIn.observe("otherClients", observer, register);
    }
}
