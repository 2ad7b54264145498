/*
 * Logs out of the NIM SDK, then the UI kit, then clears the cached account in DemoCache. The
 * account and token stored in Preferences are left as they are.
 */
package com.cydalio.erp.hdsh.im.login;

import com.cydalio.erp.hdsh.im.DemoCache;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

/**
 * 登出云信并清理云信缓存
 */
public class LogoutHelper {

    public static void logout() {
        NIMClient.getService(AuthService.class).logout();
        NimUIKit.logout();
        DemoCache.clear();
    }
}
