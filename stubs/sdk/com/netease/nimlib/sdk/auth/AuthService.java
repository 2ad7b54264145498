package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.StandInFuture;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;

/**
 * Stand-in for the NIM IM SDK's AuthService (not served by any registry): sign-in accepts the
 * account and token it is given (both must be non-empty, else code 302), sign-out, the client type
 * that kicked this one out, and signing out another device.
 */
public class AuthService {

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        NimStandIn.setStatus(StatusCode.LOGINING);
        return new StandInFuture<>(() -> {
            if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                NimStandIn.setStatus(StatusCode.UNLOGIN);
                throw new StandInFuture.Failure(302);
            }
            NimStandIn.loginInfo = info;
            NimStandIn.setStatus(StatusCode.LOGINED);
            return info;
        });
    }

    public void logout() {
        NimStandIn.loginInfo = null;
        NimStandIn.status = StatusCode.UNLOGIN;
    }

    public int getKickedClientType() {
        return NimStandIn.kickedClientType;
    }

    public InvocationFuture<Void> kickOtherClient(OnlineClient client) {
        return new StandInFuture<>(() -> {
            if (!NimStandIn.OTHER_CLIENTS.remove(client)) {
                throw new StandInFuture.Failure(404);
            }
            NimStandIn.dispatch("otherClients", new ArrayList<>(NimStandIn.OTHER_CLIENTS));
            return null;
        });
    }
}
