/*
 * A web-view tab page loading a fixed URL with a first-load loading cover, shown in the bottom tab
 * bar only for non-outer users. Requests carry the access and refresh tokens when a token exists,
 * plus identity type "6" when a token payload is present.
 */
package com.cydalio.erp.hdsh.erp.fragment;

import android.text.TextUtils;

import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.HashMap;

public class FindFragment extends BaseWebViewFragment {
    private static final String TAG = "FindFragment";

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


    @Override
    public boolean shouldShowBottomTab() {
        return !activity.isOuterUser();
    }

    @Override
    protected String getPageUrl() {
        return "https://app.erp-web.example";
    }

    /**
     * 获取请求中 额外的http请求头
     */
    @Override
    protected HashMap<String, String> getAdditionalHttpHeaders() {
        // An empty or null access token leaves the map empty and null is returned, so the page
        // loads without extra headers. Unlike the other web tabs, this one does not log the
        // identityType value.
        HashMap<String, String> headers = new HashMap<>(2);
        String token = mErpUserInfoTemp.getAccessToken();
        LogUtil.i(TAG, "getAdditionalHttpHeaders: ");
        if (!TextUtils.isEmpty(token)) {
            headers.put("token", token);
            headers.put("refreshToken", mErpUserInfoTemp.getRefreshToken());
            if (mErpUserInfoTemp.getTokenPayload() != null) {
                headers.put("identityType", "6");
            }
        }
        return headers.isEmpty()?null:headers;
    }

    /**
     * 是否需要在第一次加载页面时显示加载成功后才消失的loading视图覆盖在页面上
     */
    @Override
    protected boolean showLoadingCoverWhenFirstTimeLoadPage() {
        return true;
    }
}
