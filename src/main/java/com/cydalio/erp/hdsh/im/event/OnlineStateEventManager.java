/*
 * Tells the UI kit's online-state observers that the cached current account changed, so views
 * showing that account refresh. isOnline is only logged. Nothing is sent when online state is off
 * in the UI kit or no account is cached.
 */
package com.cydalio.erp.hdsh.im.event;

import android.text.TextUtils;

import com.cydalio.erp.hdsh.im.DemoCache;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;

import java.util.Collections;

/**
 * 发布本账号的在线状态：UI 组件开启在线状态时，通知在线状态观察者（会话列表等）刷新本账号
 */
public class OnlineStateEventManager {

    private static final String TAG = "OnlineStateEventManager";

    public static void publishOnlineStateEvent(boolean isOnline) {
        String account = DemoCache.getAccount();
        if (!NimUIKitImpl.enableOnlineState() || TextUtils.isEmpty(account)) {
            return;
        }
        LogUtil.i(TAG, "publishOnlineStateEvent: " + account + " online--> " + isOnline);
        NimUIKitImpl.getOnlineStateChangeObservable().notifyOnlineStateChange(Collections.singleton(account));
    }
}
