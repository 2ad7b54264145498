package com.netease.nim.avchatkit;

/** Stand-in for the NIM call kit's AVChatProfile (not served by any registry): whether a call is in progress (none is ever started here). */
public class AVChatProfile {

    private static final AVChatProfile INSTANCE = new AVChatProfile();

    public static AVChatProfile getInstance() {
        return INSTANCE;
    }

    public boolean isAVChatting() {
        return false;
    }
}
