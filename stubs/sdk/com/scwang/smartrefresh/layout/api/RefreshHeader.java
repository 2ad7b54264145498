package com.scwang.smartrefresh.layout.api;

/** Stand-in for SmartRefreshLayout's RefreshHeader (not served by any registry): the refresh header type (the layout's own spinner shows refreshing). */
public interface RefreshHeader {
}
