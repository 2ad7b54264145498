/*
 * Reads and writes the message-alert settings in the private NimUserPreferences file: three
 * boolean toggles that default to on, and a StatusBarNotificationConfig stored as a JSON string.
 * setStatusConfig writes only ring, vibrate, icon id and the entrance class name, and
 * getStatusConfig rebuilds a config from those same four keys. Any other config field therefore
 * comes back at its default.
 */
package com.cydalio.erp.hdsh.im.config.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydalio.erp.hdsh.im.DemoCache;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 消息提醒相关的用户设置：通知开关、铃声、振动，以及保存的状态栏通知配置
 */
public class UserPreferences {

    private static final String TAG = "UserPreferences";

    private static final String KEY_SB_NOTIFY_TOGGLE = "sb_notify_toggle";
    private static final String KEY_RING_TOGGLE = "ring_toggle";
    private static final String KEY_VIBRATE_TOGGLE = "vibrate_toggle";
    private static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "status_bar_notification_config";

    /**
     * Defaults to true until a value has been stored.
     */
    public static boolean getNotificationToggle() {
        return getSharedPreferences().getBoolean(KEY_SB_NOTIFY_TOGGLE, true);
    }

    public static boolean getRingToggle() {
        return getSharedPreferences().getBoolean(KEY_RING_TOGGLE, true);
    }

    public static void setRingToggle(boolean on) {
        getSharedPreferences().edit().putBoolean(KEY_RING_TOGGLE, on).apply();
    }

    public static boolean getVibrateToggle() {
        return getSharedPreferences().getBoolean(KEY_VIBRATE_TOGGLE, true);
    }

    public static void setVibrateToggle(boolean on) {
        getSharedPreferences().edit().putBoolean(KEY_VIBRATE_TOGGLE, on).apply();
    }

    /**
     * 未保存过时返回 null
     */
    @SuppressWarnings("unchecked")
    public static StatusBarNotificationConfig getStatusConfig() {
        String jsonString = getSharedPreferences().getString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, null);
        // A null or empty string means setStatusConfig never ran, which CUCCApplication uses to
        // decide whether to save the default.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        JSONObject json = JSON.parseObject(jsonString);
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        // getBooleanValue and getIntValue give false and 0 for missing keys, so partial JSON still
        // yields a config.
        config.ring = json.getBooleanValue("ring");
        config.vibrate = json.getBooleanValue("vibrate");
        config.notificationSmallIconId = json.getIntValue("notificationSmallIconId");
        String entrance = json.getString("notificationEntrance");
        if (!TextUtils.isEmpty(entrance)) {
            try {
                // The entrance is stored as a fully qualified class name and loaded back by
                // reflection. An unknown name is logged and leaves the entrance null instead of
                // failing.
                config.notificationEntrance = (Class<? extends Activity>) Class.forName(entrance);
            } catch (ClassNotFoundException e) {
                LogUtil.e(TAG, "getStatusConfig: unknown entrance " + entrance);
            }
        }
        return config;
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        JSONObject json = new JSONObject();
        json.put("ring", config.ring);
        json.put("vibrate", config.vibrate);
        json.put("notificationSmallIconId", config.notificationSmallIconId);
        // A null entrance is left out of the JSON, and getStatusConfig reads that back as no
        // entrance.
        if (config.notificationEntrance != null) {
            json.put("notificationEntrance", config.notificationEntrance.getName());
        }
        getSharedPreferences().edit().putString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, json.toJSONString()).apply();
    }

    private static SharedPreferences getSharedPreferences() {
        return DemoCache.getContext().getSharedPreferences("NimUserPreferences", Context.MODE_PRIVATE);
    }
}
