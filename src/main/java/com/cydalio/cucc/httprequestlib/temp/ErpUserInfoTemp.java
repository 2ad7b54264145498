/*
 * Keeps the signed-in user's account, password, both tokens with their expiry values, and the
 * claims decoded from the access token in one process-wide object reached through getInstance.
 * Callers store values with the setters, call JWTDecode to fill the payload, and call clearAllTemp
 * to blank the session fields. Nothing is persisted; the values live only as long as the instance.
 */
package com.cydalio.cucc.httprequestlib.temp;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.netease.nim.uikit.common.util.log.LogUtil;

public class ErpUserInfoTemp {

    private static final String TAG = "ErpUserInfoTemp";

    private static ErpUserInfoTemp mInstance;

    private ErpUserInfoTemp() {
    }

    public static ErpUserInfoTemp getInstance() {
        if (mInstance == null) {
            synchronized (ErpUserInfoTemp.class) {
                // This second check stops a thread that was waiting on the lock from creating
                // another instance after the first thread has already created one.
                if (mInstance == null) {
                    mInstance = new ErpUserInfoTemp();
                }
            }
        }
        return mInstance;
    }

    private String userName;//登录账号

    private String pwd;//登录密码

    private String AccessToken;//accessToken

    /**
     * Stored as a raw long with no unit fixed here, and nothing in this class compares it with the
     * clock.
     */
    private long AccessExpire;//accessToken过期时间

    private String RefreshToken;//refreshToken

    private long RefreshExpire;//refreshToken过期时间

    private TokenPayload tokenPayload;//解码token后的载荷数据

    private boolean msgRingOrVibrateChanged = false;//消息提醒铃声或振动发生了改变,默认未改变

    //region get set
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    public long getAccessExpire() {
        return AccessExpire;
    }

    public void setAccessExpire(long accessExpire) {
        AccessExpire = accessExpire;
    }

    public String getRefreshToken() {
        return RefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        RefreshToken = refreshToken;
    }

    public long getRefreshExpire() {
        return RefreshExpire;
    }

    public void setRefreshExpire(long refreshExpire) {
        RefreshExpire = refreshExpire;
    }

    public TokenPayload getTokenPayload() {
        return tokenPayload;
    }

    public void setTokenPayload(TokenPayload tokenPayload) {
        this.tokenPayload = tokenPayload;
    }
    //endregion

    /**
     * 解析JWT,获取部分有效信息内容
     */
    public void JWTDecode(String jwt) {
        try {
            // A JWT is three dot-separated parts, and for "h.p.s" only "p", the payload, is
            // decoded. A null jwt, or a string with no dot, throws here and ends in the catch.
            String[] jwtParts = jwt.split("\\.");
            String base64EncodedBody = jwtParts[1];
            // URL_SAFE decodes the - and _ alphabet that JWTs use, and Android's decoder accepts
            // missing = padding.
            byte[] bytes = Base64.decode(base64EncodedBody, Base64.URL_SAFE);
            String payloadStr = new String(bytes);
            LogUtil.i(TAG, "JWTDecode: payloadStr--> " + payloadStr);
            tokenPayload = JSON.parseObject(payloadStr, TokenPayload.class);
            LogUtil.i(TAG, "JWTDecode: tokenPayload--> " + tokenPayload);
        } catch (Exception e) {
            LogUtil.e(TAG, "JWTDecode: jwt解码payload时发生错误：", e);
            tokenPayload = null;
        }
    }

    //清空缓存信息
    public void clearAllTemp() {
        // Strings are reset to "" rather than null and expiries to 0, so getters return empty
        // values after clearing but null before anything is set; msgRingOrVibrateChanged keeps its
        // value.
        userName = "";
        pwd = "";
        AccessToken = "";
        AccessExpire = 0;
        RefreshToken = "";
        RefreshExpire = 0;
        tokenPayload = null;
    }

    public boolean isMsgRingOrVibrateChanged() {
        return msgRingOrVibrateChanged;
    }

    public void setMsgRingOrVibrateChanged(boolean msgRingOrVibrateChanged) {
        this.msgRingOrVibrateChanged = msgRingOrVibrateChanged;
    }

    @Override
    public String toString() {
        return "ErpUserInfoTemp{" +
                "userName='" + userName + '\'' +
                ", pwd='" + pwd + '\'' +
                ", AccessToken='" + AccessToken + '\'' +
                ", AccessExpire=" + AccessExpire +
                ", RefreshToken='" + RefreshToken + '\'' +
                ", RefreshExpire=" + RefreshExpire +
                ", tokenPayload=" + tokenPayload +
                ", msgRingOrVibrateChanged=" + msgRingOrVibrateChanged +
                '}';
    }
}
