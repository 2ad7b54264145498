package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Huawei push SDK's HmsInstanceId (not served by any registry): hands out the
 * push token of this app install for an app id and scope. The token is made once and kept in the
 * app's preferences, so it stays the same until the app data is cleared.
 */
public class HmsInstanceId {

    private static final String PREFS = "hms_instance_id";

    private final SharedPreferences mPrefs;

    private HmsInstanceId(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) {
        String key = "token_" + appId + "_" + scope;
        synchronized (HmsInstanceId.class) {
            String token = mPrefs.getString(key, null);
            if (token == null) {
                // The token is made on the device, 64 hex characters from two UUIDs, with no HMS
                // call; Huawei's getToken fetches it from Push Kit and can throw ApiException.
                token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
                mPrefs.edit().putString(key, token).apply();
            }
            return token;
        }
    }
}
