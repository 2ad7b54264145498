/*
 * Process-wide static holder shared by the NIM helpers. It keeps the application context set in
 * CUCCApplication.onCreate, the logged-in account mirrored into NimUIKit, and a default
 * notification config built on first use.
 */
package com.cydalio.erp.hdsh.im;

import android.content.Context;

import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.activity.SplashActivity;
import com.cydalio.erp.hdsh.im.config.preference.UserPreferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 云信相关的进程内缓存：应用上下文、当前账号、默认通知配置
 */
public class DemoCache {

    private static Context context;

    private static String account;

    private static StatusBarNotificationConfig notificationConfig;

    public static void clear() {
        // Only the account is cleared: the context and the cached notification config stay, and
        // NimUIKit's account is not reset here.
        account = null;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
        // Keeps NimUIKit's current account in step with this cache.
        NimUIKit.setAccount(account);
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // Stores the application context rather than the one passed in, so an activity passed here
        // is not kept alive.
        DemoCache.context = context.getApplicationContext();
    }

    /**
     * 启动页开始/结束时调用
     */
    public static void setMainTaskLaunching(boolean mainTaskLaunching) {
    }

    /**
     * 默认的状态栏通知配置：应用图标，点击通知进入启动页，铃声/振动取用户设置
     */
    public static StatusBarNotificationConfig getNotificationConfig() {
        // Built on the first call and reused afterwards. Ring and vibrate are read from
        // UserPreferences at that moment, so later toggle changes do not alter the cached object.
        if (notificationConfig == null) {
            StatusBarNotificationConfig config = new StatusBarNotificationConfig();
            config.notificationEntrance = SplashActivity.class;
            config.notificationSmallIconId = R.mipmap.logo;
            config.ring = UserPreferences.getRingToggle();
            config.vibrate = UserPreferences.getVibrateToggle();
            notificationConfig = config;
        }
        return notificationConfig;
    }
}
