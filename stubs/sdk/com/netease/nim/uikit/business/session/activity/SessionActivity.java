/*
 * Builds a scrolling text screen with the session header and one "sender: content" line for each
 * stored message of that session, and rebuilds that text on every resume. Unlike the kit's chat
 * screen, it has no input bar for sending. Messages that arrive while the screen stays in front
 * are not added until it resumes again.
 */
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.nim.uikit.business.recent.TeamMemberAitHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * Stand-in for the NIM UI kit's chat screens (not served by any registry): a plain screen showing
 * its session (title, id and type) and the session's messages. While it is in front its session
 * is the chatting one: unread count and "@me" mark cleared, new messages arrive read.
 */
public class SessionActivity extends Activity {

    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_TYPE = "type";

    private String sessionId;
    private SessionTypeEnum sessionType;
    private TextView messagesView;

    public static void start(Context context, String sessionId, SessionTypeEnum type) {
        Intent intent = new Intent(context, SessionActivity.class)
                .putExtra(EXTRA_ACCOUNT, sessionId)
                .putExtra(EXTRA_TYPE, type.getValue());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getIntent().getStringExtra(EXTRA_ACCOUNT);
        sessionType = SessionTypeEnum.typeOfValue(getIntent().getIntExtra(EXTRA_TYPE, SessionTypeEnum.P2P.getValue()));
        String title = UserInfoHelper.getUserTitleName(sessionId, sessionType);
        setTitle(title);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView header = new TextView(this);
        header.setText(title + "\n" + (sessionType == SessionTypeEnum.Team ? "群聊" : "单聊") + " " + sessionType + " " + sessionId);
        root.addView(header);
        messagesView = new TextView(this);
        messagesView.setPadding(0, pad, 0, 0);
        root.addView(messagesView);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MsgService msgService = NIMClient.getService(MsgService.class);
        msgService.setChattingAccount(sessionId, sessionType);
        msgService.clearUnreadCount(sessionId, sessionType);
        RecentContact recent = NimStandIn.findRecent(sessionId, sessionType);
        TeamMemberAitHelper.clearRecentContactAited(recent);
        StringBuilder text = new StringBuilder();
        for (IMMessage m : NimStandIn.MESSAGES) {
            if (NimStandIn.inSession(m, sessionId, sessionType)) {
                text.append(m.getFromAccount()).append(": ").append(m.getContent()).append('\n');
            }
        }
        messagesView.setText(text);
    }

    @Override
    protected void onPause() {
        NIMClient.getService(MsgService.class).setChattingAccount(null, null);
        super.onPause();
    }
}
