package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NIM IM SDK's MsgStatusEnum (not served by any registry): state of a message. */
public enum MsgStatusEnum {
    sending, success, fail, read, unread
}
