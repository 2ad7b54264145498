package com.netease.nim.avchatkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.nim.avchatkit.constant.AVChatExtras;

/** Stand-in for the NIM call kit's call screen (not served by any registry): a plain screen naming the call's account. */
public class AVChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String account = getIntent().getStringExtra(AVChatExtras.EXTRA_ACCOUNT);
        text.setText("通话中" + (account == null ? "" : ": " + account));
        setContentView(text);
    }
}
