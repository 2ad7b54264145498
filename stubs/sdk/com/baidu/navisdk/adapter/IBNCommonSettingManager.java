package com.baidu.navisdk.adapter;

/** Stand-in for the Baidu navigation SDK's common settings (not served by any registry). */
public class IBNCommonSettingManager {

    private int mViaPointCount = 3;

    /** Most via points (nodes between start and end) a route may have. */
    public void setViaPointCount(int count) {
        mViaPointCount = count;
    }

    int getViaPointCount() {
        return mViaPointCount;
    }
}
