package com.netease.nimlib.sdk.msg.model;

/** Stand-in for the NIM IM SDK's QueryDirectionEnum (not served by any registry): older or newer than the anchor message. */
public enum QueryDirectionEnum {
    QUERY_OLD, QUERY_NEW
}
