package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 web view SDK's WebViewClient (not served by any registry): the page
 * callbacks the app overrides; {@link WebView} forwards the platform client's calls here.
 */
public class WebViewClient {

    /** Returns true when the app handled the URL itself; false lets the web view load it. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /** Main-frame load error; nothing to do by default. */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
