package com.tencent.smtt.sdk;

import android.content.Context;

/** Stand-in for the X5 web view SDK's CookieSyncManager (not served by any registry): forwards to the platform one. */
public class CookieSyncManager {

    private static CookieSyncManager sInstance;

    private final android.webkit.CookieSyncManager mPlatform;

    private CookieSyncManager(android.webkit.CookieSyncManager platform) {
        mPlatform = platform;
    }

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieSyncManager(android.webkit.CookieSyncManager.createInstance(context));
        }
        return sInstance;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("CookieSyncManager::createInstance() needs to be called before CookieSyncManager::getInstance()");
        }
        return sInstance;
    }

    public void sync() {
        mPlatform.sync();
    }

    public void startSync() {
        mPlatform.startSync();
    }
}
