package com.cydalio.erp.hdsh.erp.util;

import android.content.Context;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.hdsh.erp.constants.ErpConstants;
import com.cydalio.erp.hdsh.im.config.preference.Preferences;
import com.cydalio.erp.hdsh.im.login.LogoutHelper;

/**
 * 结束 ERP 会话：清空保存的会话与内存中的用户信息、云信 token，并登出云信
 */
public class ErpLogoutHelper {

    public static void logout() {
        SPUtils.getInstance(ErpConstants.SP_NAME, Context.MODE_PRIVATE).put(ErpConstants.SP_KEY_ERP_USER_INFO_TEMP, "");
        ErpUserInfoTemp.getInstance().clearAllTemp();
        Preferences.saveUserToken("");
        LogoutHelper.logout();
    }
}
