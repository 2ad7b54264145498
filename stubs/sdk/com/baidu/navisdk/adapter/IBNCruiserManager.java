package com.baidu.navisdk.adapter;

/** Stand-in for the Baidu navigation SDK's cruiser (free-drive) manager (not served by any registry): nothing here starts cruising, so it only answers and stops. */
public class IBNCruiserManager {

    public boolean isCruiserStarted() {
        return false;
    }

    public void stopCruise() {
    }
}
