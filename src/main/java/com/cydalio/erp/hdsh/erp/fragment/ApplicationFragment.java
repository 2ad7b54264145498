/*
 * A web-view tab page like the other fixed-URL tabs, with request headers sent as identity type
 * "1" when a token payload exists. It also forwards unread-count changes to the page as a
 * JavaScript call. Attaching requires the host context to implement
 * MessageFragment.OnMessageFragmentEventListener, and the reference to that host is released in
 * onDestroy.
 */
package com.cydalio.erp.hdsh.erp.fragment;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.HashMap;

public class ApplicationFragment extends BaseWebViewFragment {
    private static final String TAG = "ApplicationFragment";
    private MessageFragment.OnMessageFragmentEventListener mOnMessageFragmentEventListener;

    @Override
    protected String getFragmentTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }

    /**
     * The host check happens at attach time, so a host that does not implement the listener fails
     * at once with a message naming that host.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            mOnMessageFragmentEventListener = (MessageFragment.OnMessageFragmentEventListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnMessageFragmentEventListener");
        }
    }

    /**
     * 获取请求中 额外的http请求头
     */
    @Override
    protected HashMap<String, String> getAdditionalHttpHeaders() {
        // Same scheme as the other web tabs: an empty token gives null, a token adds token and
        // refreshToken, and a token payload adds identityType "1".
        HashMap<String, String> headers = new HashMap<>(2);
        String token = mErpUserInfoTemp.getAccessToken();
        LogUtil.i(TAG, "getAdditionalHttpHeaders: ");
        if (!TextUtils.isEmpty(token)) {
            headers.put("token", token);
            headers.put("refreshToken", mErpUserInfoTemp.getRefreshToken());
            if (mErpUserInfoTemp.getTokenPayload() != null) {
                headers.put("identityType", "1");
            }
        }
        LogUtil.i(TAG, "getAdditionalHttpHeaders: identityType--> " + headers.get("identityType"));
        return headers.isEmpty()?null:headers;
    }

    /**
     * The count is quoted as a string argument, so 5 produces
     * jyCallback_DidUpdateRecentSession('5') and the page receives '5' rather than a number.
     */
    public void onUnreadCountChanged(int unreadCount) {
        String js = "jyCallback_DidUpdateRecentSession('" + unreadCount + "')";
        executeJSFunction(js);
    }

    @Override
    public void onDestroy() {
        mOnMessageFragmentEventListener = null;
        super.onDestroy();
    }

    @Override
    public boolean shouldShowBottomTab() {
        return !activity.isOuterUser();
    }

    @Override
    protected String getPageUrl() {
        return "https://app.erp-web.example";
    }

    /**
     * 是否需要在第一次加载页面时显示加载成功后才消失的loading视图覆盖在页面上
     */
    @Override
    protected boolean showLoadingCoverWhenFirstTimeLoadPage() {
        return true;
    }
}
