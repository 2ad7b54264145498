package com.netease.nim.uikit.common.activity;

/** Stand-in for the NIM UI kit's ToolBarOptions (not served by any registry): title (resource or text) and navigation icon of a screen's toolbar. */
public class ToolBarOptions {
    public int titleId = 0;
    public String titleString;
    public int navigateId = 0;
    public boolean isNeedNavigate = true;
}
