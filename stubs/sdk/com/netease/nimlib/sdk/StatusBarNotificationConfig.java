package com.netease.nimlib.sdk;

import android.app.Activity;

/** Stand-in for the NIM IM SDK's StatusBarNotificationConfig (not served by any registry): how an incoming message's status-bar notice is posted. */
public class StatusBarNotificationConfig {
    public boolean ring = true;
    public boolean vibrate = true;
    /** Activity the notice opens, with the message list in extra "com.netease.nim.EXTRA.NOTIFY_CONTENT"; no notice without it. */
    public Class<? extends Activity> notificationEntrance;
    /** 0 = the application icon. */
    public int notificationSmallIconId;
}
