package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 web view SDK's ValueCallback (not served by any registry): the platform
 * callback under the X5 name, so it can be handed to android.webkit.WebView methods as is.
 */
public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
