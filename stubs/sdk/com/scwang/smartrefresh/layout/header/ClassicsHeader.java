package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/** Stand-in for SmartRefreshLayout's ClassicsHeader (not served by any registry): the classic header, which the layout takes and does not show; the SwipeRefreshLayout spinner is what shows while refreshing. */
public class ClassicsHeader extends TextView implements RefreshHeader {

    public ClassicsHeader(Context context) {
        super(context);
    }
}
