package com.netease.nim.uikit.api.model.user;

/** Stand-in for the NIM UI kit's UserInfoObserver (not served by any registry): user profiles changed. */
public interface UserInfoObserver {
    void onUserInfoChanged(java.util.List<String> accounts);
}
