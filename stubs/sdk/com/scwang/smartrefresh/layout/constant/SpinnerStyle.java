package com.scwang.smartrefresh.layout.constant;

/** Stand-in for SmartRefreshLayout's SpinnerStyle (not served by any registry): how a header/footer moves while shown. */
public enum SpinnerStyle {
    /**
     * The library's SpinnerStyle also has FixedBehind, FixedFront and MatchLayout.
     */
    Translate, Scale
}
