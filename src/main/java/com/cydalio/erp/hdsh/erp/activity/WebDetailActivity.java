/*
 * Shows one web page in a full-screen WebView, opened through actionStart with a URL and a title
 * as extras. onCreate sets the layout, initView sets up the WebView and a default toolbar, and
 * initData replaces the toolbar with the passed title and loads the URL. The inner clients drive
 * the progress bar, cancel loads that have certificate errors, and keep http and https navigation
 * inside this WebView. Back walks the page history before the screen closes, and the WebView
 * follows the activity's lifecycle through WebViewLifecycleUtils.
 */
package com.cydalio.erp.hdsh.erp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.util.WebViewLifecycleUtils;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

public class WebDetailActivity extends UI {

    public static void actionStart(Context context, String url, String title) {
        // An empty or null URL opens nothing.
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(context, WebDetailActivity.class);
        intent.putExtra("WebViewUrl", url);
        intent.putExtra("Title", title);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, because there is no task to place it in.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    ProgressBar mProgressBar;

    WebView mWebView;

    Toolbar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_detail);
        initView();
        initData();
    }

    private void initView() {
        mProgressBar = findViewById(R.id.pb_web_progress);
        mWebView = findViewById(R.id.wv_web_view);
        titleBar = findViewById(R.id.toolbar);

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setSavePassword(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http resources inside https pages. The setting exists only from API 21.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Images load automatically only on API 19 and above; older versions do not load them
            // automatically.
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        // initData runs right after and sets a second toolbar. That one has no title resource and
        // takes its title only from the Title extra.
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.report;
        options.navigateId = R.drawable.white_back_icon;
        setToolBar(R.id.toolbar, options);
    }

    private void initData() {
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        Intent intent = getIntent();

        ToolBarOptions options = new NimToolBarOptions();
        if (intent.hasExtra("Title")) {
            options.titleString = intent.getStringExtra("Title");
        }
        options.navigateId = R.drawable.white_back_icon;
        setToolBar(R.id.toolbar, options);

        String url = intent.getStringExtra("WebViewUrl");
        // The literal text "null" is handled like a missing URL, so loadUrl gets an empty string.
        if (TextUtils.isEmpty(url) ||
                "null".equals(url) ||
                url == null) {
            url = "";
        }

        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果按下的是回退键且历史记录里确实还有页面
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            // Returning true keeps the activity open while the page history is walked back one
            // step per press.
            mWebView.goBack();
            return true;
        }
        //返回true表明消耗了这个按键，当onKeyDown()事件处理完后，looper会回收key事件。
        //如果return false，表明没有消耗，那么在整个window层面，回退事件没停止，那么当前window其实还是回退到上一个window去了
        //只是在新window内，回退事件停止了

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Each lifecycle callback passes the WebView to WebViewLifecycleUtils before calling super.
     */
    @Override
    protected void onResume() {
        WebViewLifecycleUtils.onResume(mWebView);
        super.onResume();
    }

    @Override
    protected void onPause() {
        WebViewLifecycleUtils.onPause(mWebView);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        WebViewLifecycleUtils.onDestroy(mWebView);
        super.onDestroy();
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports progress from 0 to 100, and the value is passed to the bar
            // unchanged.
            mProgressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown when a page starts loading and hidden in onPageFinished.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时不继续加载
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String scheme = Uri.parse(url).getScheme();
            if (scheme != null) {
                scheme = scheme.toLowerCase();
            }
            // 只在本页面加载 http/https 链接，其他协议一律拦截
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                // Both branches return true. http and https links load again in this same WebView,
                // and any other scheme is not loaded at all, with no other app opened.
                mWebView.loadUrl(url);
                return true;
            }
            return true;
        }
    }

}
