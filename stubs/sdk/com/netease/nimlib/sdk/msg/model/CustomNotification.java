package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

/** Stand-in for the NIM IM SDK's CustomNotification (not served by any registry): a command sent to this account, its content an application string (JSON here). */
public class CustomNotification implements Serializable {
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final String content;
    private final Map<String, Object> pushPayload;
    private final CustomNotificationConfig config = new CustomNotificationConfig();

    /**
     * All fields are fixed at construction and there are no setters, whereas the NIM SDK's
     * CustomNotification is created empty and filled in through setters.
     */
    public CustomNotification(String sessionId, SessionTypeEnum sessionType, String content, Map<String, Object> pushPayload) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.content = content;
        this.pushPayload = pushPayload;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getContent() {
        return content;
    }

    public Map<String, Object> getPushPayload() {
        return pushPayload;
    }

    public CustomNotificationConfig getConfig() {
        return config;
    }

    @Override
    public String toString() {
        return "CustomNotification{" + sessionType + " " + sessionId + ": " + content + "}";
    }
}
