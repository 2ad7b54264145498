package com.netease.nimlib.sdk.mixpush;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the NIM IM SDK's MixPushService (not served by any registry): recognises an intent
 * opened from an FCM notice (FCM puts "google.message_id" and the data payload in its extras) and
 * gives the payload (e.g. sessionID, sessionType) as a JSON object string.
 */
public class MixPushService {

    public boolean isFCMIntent(Intent intent) {
        return intent != null && intent.hasExtra("google.message_id");
    }

    public String parseFCMPayload(Intent intent) {
        JSONObject payload = new JSONObject();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!key.startsWith("google.") && !"from".equals(key) && !"collapse_key".equals(key) && value instanceof String) {
                    try {
                        payload.put(key, value);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return payload.toString();
    }
}
