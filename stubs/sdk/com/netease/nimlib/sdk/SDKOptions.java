package com.netease.nimlib.sdk;

/** Stand-in for the NIM IM SDK's SDKOptions (not served by any registry): start-up options; the status-bar notice config to begin with. */
public class SDKOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
