/*
 * Loads a web page in a fragment configured by its arguments: a URL, an optional title and
 * optional extra HTTP headers, which the base web view fragment obtains through getPageUrl and
 * getAdditionalHttpHeaders. When a non-empty title is given, initData shows the top bar with that
 * title and wires its back area. Back presses step through the web view's history, and remove the
 * fragment once the current URL equals the starting URL or no history remains.
 */
package com.cydalio.erp.hdsh.erp.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cydalio.erp.hdsh.R;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.io.Serializable;
import java.util.HashMap;

public class WebViewFragment extends BaseWebViewFragment {

    private static final String TAG = "WebViewFragment";
    public static final String BUNDLE_EXTRA_KEY_PAGE_URL = "PageUrl";
    public static final String BUNDLE_EXTRA_KEY_PAGE_TITLE = "PageTitle";
    /**
     * The value is used only when it is a HashMap; any other type is ignored.
     */
    public static final String BUNDLE_EXTRA_KEY_ADDITIONAL_HTTP_HEADERS = "AdditionalHttpHeaders";

    /**
     * Used when the system recreates the fragment; the arguments are restored with it.
     */
    public WebViewFragment() {
    }

    public WebViewFragment(Bundle bundle) {
        setArguments(bundle);
    }


    @Override
    protected String getFragmentTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        String pageTitle = getPageTitle();
        // Without a non-empty title, the top bar keeps the visibility the base class gave it and
        // its back area gets no listener.
        if (!TextUtils.isEmpty(pageTitle)) {
            if (mRlTopBar != null) {
                mRlTopBar.setVisibility(View.VISIBLE);
            }
            if (mTvPageTitle != null) {
                mTvPageTitle.setText(pageTitle);
            }
            if (mFlBackClickArea != null) {
                mFlBackClickArea.setOnClickListener(this);
            }
        }
    }

    private String getPageTitle() {
        Bundle bundle = getArguments();
        if (bundle != null && !bundle.isEmpty()) {
            return bundle.getString(BUNDLE_EXTRA_KEY_PAGE_TITLE);
        }
        return null;
    }


    @Override
    protected String getPageUrl() {
        Bundle bundle = getArguments();
        if (bundle != null && !bundle.isEmpty()) {
            return bundle.getString(BUNDLE_EXTRA_KEY_PAGE_URL);
        }
        // Without arguments the URL is an empty string, whereas getPageTitle returns null in the
        // same case.
        return "";
    }

    @Override
    protected HashMap<String, String> getAdditionalHttpHeaders() {
        Bundle bundle = getArguments();
        if (bundle != null && !bundle.isEmpty()) {
            Serializable serializable = bundle.getSerializable(BUNDLE_EXTRA_KEY_ADDITIONAL_HTTP_HEADERS);
            // Only a HashMap is accepted, and its entries are taken as String to String without
            // checking each key or value.
            if (serializable != null && serializable instanceof HashMap) {
                return (HashMap<String, String>) serializable;
            }
        }
        return null;
    }

    @Override
    protected void onNonFastDoubleClick(View v, int viewId) {
        switch (viewId) {
            case R.id.fl_back_click_area:
                onBackPressed();
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        LogUtil.i(TAG, "onBackKeyPressed: ");
        // Example: opened at A and navigated to B, back returns to A; at A the fragment is removed
        // even if history remains. Returns true in both cases.
        if (mWebView.canGoBack() && !TextUtils.equals(mCurrentUrl, getPageUrl())) {
            mWebView.goBack();
        } else {
            activity.removeFragment(this);
        }
        return true;
    }

}
