package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** Stand-in for SmartRefreshLayout's ScrollBoundaryDecider (not served by any registry): decides, instead of the content's scroll position, whether a pull may refresh (canLoadMore is not asked: the app sets a decider only on the web page's layout, which never loads more). */
public interface ScrollBoundaryDecider {
    boolean canRefresh(View content);

    boolean canLoadMore(View content);
}
