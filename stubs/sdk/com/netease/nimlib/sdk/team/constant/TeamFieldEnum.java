package com.netease.nimlib.sdk.team.constant;

/** Stand-in for the NIM IM SDK's TeamFieldEnum (not served by any registry): team fields given at creation. */
public enum TeamFieldEnum {
    /**
     * The SDK's TeamFieldEnum has more fields than these two, such as Announcement and VerifyType.
     */
    Name, Introduce
}
