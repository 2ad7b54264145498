package com.tencent.smtt.sdk;

import android.net.Uri;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

/**
 * Stand-in for the X5 web view SDK's WebChromeClient (not served by any registry): the browser
 * chrome callbacks the app overrides; {@link WebView} forwards the platform client's calls here.
 * The defaults do what the platform does when nobody handles them.
 */
public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    /**
     * Old-style page file input (one file); unhandled means no file. WebView never calls it: the
     * platform engine asks onShowFileChooser.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadFile.onReceiveValue(null);
    }

    /** Page file input; returning false lets the web view cancel the input. */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return false;
    }

    /** A page element (e.g. a video) asks for full screen; unhandled means it is closed at once. */
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        callback.onCustomViewHidden();
    }

    public void onHideCustomView() {
    }

    /** The page's file input parameters; the app reads none of them, so none are carried. */
    public static class FileChooserParams {
    }
}
