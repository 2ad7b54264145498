package com.scwang.smartrefresh.layout.api;

/** Stand-in for SmartRefreshLayout's RefreshFooter (not served by any registry): a view shown at the bottom while more is loading. */
public interface RefreshFooter {
}
