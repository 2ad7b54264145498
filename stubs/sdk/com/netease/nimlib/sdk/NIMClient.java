package com.netease.nimlib.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the NIM IM SDK's NIMClient (not served by any registry): SDK start-up (with a stored
 * account it is signed in at once, as the SDK's auto-login does), the services, status and the
 * status-bar notice settings. State lives in {@link NimStandIn}.
 */
public class NIMClient {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        NimStandIn.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (options != null && options.statusBarNotificationConfig != null) {
            NimStandIn.statusBarConfig = options.statusBarNotificationConfig;
        }
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getAccount()) && !TextUtils.isEmpty(loginInfo.getToken())) {
            NimStandIn.loginInfo = loginInfo;
            NimStandIn.setStatus(StatusCode.LOGINED);
        }
    }

    /**
     * One instance per class, made by its no-argument constructor and kept; an interface or a
     * class without one throws IllegalArgumentException here, unlike the SDK, which serves its
     * service interfaces.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        return (T) SERVICES.computeIfAbsent(serviceClass, cls -> {
            try {
                return cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("not a service: " + cls, e);
            }
        });
    }

    public static StatusCode getStatus() {
        return NimStandIn.status;
    }

    public static void toggleNotification(boolean on) {
        NimStandIn.notificationEnabled = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        NimStandIn.statusBarConfig = config;
    }
}
