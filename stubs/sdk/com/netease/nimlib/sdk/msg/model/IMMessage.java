package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.UUID;

/** Stand-in for the NIM IM SDK's IMMessage (not served by any registry): a text message of a session. */
public class IMMessage implements Serializable {
    private final String uuid = UUID.randomUUID().toString();
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final String fromAccount;
    private final String content;
    private final long time;
    private MsgStatusEnum status = MsgStatusEnum.success;

    /**
     * Here a message is a concrete class built with this constructor, whereas in the NIM SDK
     * IMMessage is an interface and messages are created through MessageBuilder.
     */
    public IMMessage(String sessionId, SessionTypeEnum sessionType, String fromAccount, String content, long time) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.fromAccount = fromAccount;
        this.content = content;
        this.time = time;
    }

    public String getUuid() {
        return uuid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public MsgStatusEnum getStatus() {
        return status;
    }

    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "IMMessage{" + sessionType + " " + sessionId + " from " + fromAccount + ": " + content + "}";
    }
}
