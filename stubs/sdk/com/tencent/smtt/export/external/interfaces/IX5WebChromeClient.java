package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 web view SDK's IX5WebChromeClient (not served by any registry): only its full-screen view callback. */
public interface IX5WebChromeClient {

    /** Tells the page that the full-screen (custom) view was closed. */
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
