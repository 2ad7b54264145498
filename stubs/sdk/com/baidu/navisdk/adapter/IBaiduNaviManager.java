package com.baidu.navisdk.adapter;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Baidu navigation SDK's navigation manager (not served by any registry): start-up; routes can be planned once it is done. */
public class IBaiduNaviManager {

    private boolean mInited;

    public interface INaviInitListener {
        void initStart();

        void initSuccess();
    }

    /** Starts the navigation engine; the listener hears about it on the main thread. */
    public void init(INaviInitListener listener) {
        // Here init always succeeds on the next turn of the main loop, with no engine loading or
        // authorization; the Baidu SDK's own init can report failure instead.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.initStart();
            }
            mInited = true;
            if (listener != null) {
                listener.initSuccess();
            }
        });
    }

    public boolean isInited() {
        return mInited;
    }
}
