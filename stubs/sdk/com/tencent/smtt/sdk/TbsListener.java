package com.tencent.smtt.sdk;

/** Stand-in for the X5 web view SDK's TbsListener (not served by any registry): core download / install progress callbacks. */
public interface TbsListener {
    void onDownloadFinish(int errCode);

    void onInstallFinish(int errCode);

    void onDownloadProgress(int progress);
}
