/*
 * Thin wrappers that open a one-to-one chat by account, or a team chat by team id, through
 * NimUIKit.
 */
package com.cydalio.erp.hdsh.im.session;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;

/**
 * 打开单聊 / 群聊会话页面
 */
public class SessionHelper {

    public static void startP2PSession(Context context, String account) {
        NimUIKit.startP2PSession(context, account);
    }

    public static void startTeamSession(Context context, String teamId) {
        NimUIKit.startTeamSession(context, teamId);
    }
}
