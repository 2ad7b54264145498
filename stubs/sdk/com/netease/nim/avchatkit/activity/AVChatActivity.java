package com.netease.nim.avchatkit.activity;

import android.app.Activity;

/** Stand-in for the NIM call kit's call screen (not served by any registry): never started, as no call is ever in progress here. */
public class AVChatActivity extends Activity {
}
