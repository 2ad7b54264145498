/*
 * Unread count for one message type; the fields have no accessors.
 */
package com.cydalio.cucc.httprequestlib.entity;

/**
 * 某一类消息的未读数
 */
public class GetUnreadCountDataContextChild {
    private int type;
    private int count;
}
