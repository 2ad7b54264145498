package com.netease.nim.avchatkit.constant;

/** Stand-in for the NIM call kit's AVChatExtras (not served by any registry): intent extras of a call notice. */
public class AVChatExtras {
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_FROM_NOTIFICATION = "from_notification";
}
