package com.cydalio.erp.hdsh.erp.util;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * 让WebView跟随所在页面的生命周期：暂停/恢复其内容(动画、插件、JS回调)，页面销毁时释放。
 */
public final class WebViewLifecycleUtils {

    private WebViewLifecycleUtils() {
    }

    public static void onResume(WebView webView) {
        if (webView != null) {
            webView.onResume();
        }
    }

    public static void onPause(WebView webView) {
        if (webView != null) {
            webView.onPause();
        }
    }

    public static void onDestroy(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }
}
