package com.cydalio.erp.hdsh.erp.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydalio.cucc.httprequestlib.entity.LoginResultDataContext;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.hdsh.erp.constants.ErpConstants;
import com.netease.nim.uikit.common.util.log.LogUtil;

/**
 * 隐私协议同意状态，以及 ERP 登录会话的保存与恢复
 */
public class LoginUtil {

    private static final String TAG = "LoginUtil";

    private static final LoginUtil INSTANCE = new LoginUtil();

    private LoginUtil() {
    }

    public static LoginUtil getInstance() {
        return INSTANCE;
    }

    private SPUtils sp() {
        return SPUtils.getInstance(ErpConstants.SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 是否已同意隐私协议
     */
    public boolean getPrivacyNote() {
        return sp().getBoolean(ErpConstants.PRIVACY_NOTE, false);
    }

    public void putPrivacyNote() {
        sp().put(ErpConstants.PRIVACY_NOTE, true);
    }

    /**
     * 没有保存的会话时需要用户登录；有则恢复到 ErpUserInfoTemp
     */
    public boolean needUserLogin() {
        String session = sp().getString(ErpConstants.SP_KEY_ERP_USER_INFO_TEMP, "");
        if (TextUtils.isEmpty(session)) {
            return true;
        }
        JSONObject json;
        try {
            json = JSON.parseObject(session);
        } catch (Exception e) {
            LogUtil.e(TAG, "needUserLogin: stored session unreadable", e);
            return true;
        }
        String accessToken = json.getString("AccessToken");
        if (TextUtils.isEmpty(accessToken)) {
            return true;
        }
        ErpUserInfoTemp temp = ErpUserInfoTemp.getInstance();
        temp.setUserName(json.getString("userName"));
        temp.setAccessToken(accessToken);
        temp.setAccessExpire(json.getLongValue("AccessExpire"));
        temp.setRefreshToken(json.getString("RefreshToken"));
        temp.setRefreshExpire(json.getLongValue("RefreshExpire"));
        temp.JWTDecode(accessToken);
        return false;
    }

    /**
     * 登录/切换组织成功后更新会话：令牌与过期时间写入 ErpUserInfoTemp，解码载荷，并保存会话
     */
    public void updateErpUserInfoTemp(LoginResultDataContext result) {
        ErpUserInfoTemp temp = ErpUserInfoTemp.getInstance();
        temp.setAccessToken(result.getAccessToken());
        temp.setAccessExpire(result.getAccessExpire());
        temp.setRefreshToken(result.getRefreshToken());
        temp.setRefreshExpire(result.getRefreshExpire());
        temp.JWTDecode(result.getAccessToken());

        JSONObject json = new JSONObject();
        json.put("userName", temp.getUserName());
        json.put("AccessToken", temp.getAccessToken());
        json.put("AccessExpire", temp.getAccessExpire());
        json.put("RefreshToken", temp.getRefreshToken());
        json.put("RefreshExpire", temp.getRefreshExpire());
        sp().put(ErpConstants.SP_KEY_ERP_USER_INFO_TEMP, json.toJSONString());
    }
}
