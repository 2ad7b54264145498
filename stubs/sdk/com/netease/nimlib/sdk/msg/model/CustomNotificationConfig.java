package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/** Stand-in for the NIM IM SDK's CustomNotificationConfig (not served by any registry): delivery options of a custom notification. */
public class CustomNotificationConfig implements Serializable {
    public boolean enablePush = true;
    public boolean enablePushNick = false;
    public boolean enableUnreadCount = true;
}
