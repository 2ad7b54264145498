/*
 * Generic wrapper pairing one message payload of any type T with list metadata: a tag, a time, an
 * id, a session type and the id of an indirectly related record. It is a plain holder whose fields
 * change only through its setters, and nothing here checks that the session type agrees with the
 * payload.
 */
package com.cydalio.erp.hdsh.erp.entity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * ERP消息
 * 1) 最近会话消息Bean   eg: RecentContact
 * 2) CustomNotification类型消息Bean
 */
public class ERPMessage<T> {

    private T message;
    private long tag;

    private long time;

    private String id;

    /**
     * 标记SessionType
     */
    private SessionTypeEnum sessionTypeEnum;

    /**
     * 记录间接关联的记录
     */
    private String recentMessageId;

    public T getMessage() {
        return message;
    }

    public void setMessage(T message) {
        this.message = message;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * getSessionType/setSessionType and getSessionTypeEnum/setSessionTypeEnum read and write the
     * same field, so either pair can be used interchangeably.
     */
    public SessionTypeEnum getSessionType() {
        return sessionTypeEnum;
    }

    public void setSessionType(SessionTypeEnum sessionTypeEnum) {
        this.sessionTypeEnum = sessionTypeEnum;
    }

    public SessionTypeEnum getSessionTypeEnum() {
        return sessionTypeEnum;
    }

    public void setSessionTypeEnum(SessionTypeEnum sessionTypeEnum) {
        this.sessionTypeEnum = sessionTypeEnum;
    }

    public String getRecentMessageId() {
        return recentMessageId;
    }

    public void setRecentMessageId(String recentMessageId) {
        this.recentMessageId = recentMessageId;
    }

    @Override
    public String toString() {
        // The payload is printed through its own toString, and a null field prints as null.
        return "ERPMessage{" +
                "message=" + message +
                ", tag=" + tag +
                ", time=" + time +
                ", id='" + id + '\'' +
                ", sessionTypeEnum=" + sessionTypeEnum +
                ", recentMessageId='" + recentMessageId + '\'' +
                '}';
    }
}
