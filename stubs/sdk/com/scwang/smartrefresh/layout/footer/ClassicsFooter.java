package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/** Stand-in for SmartRefreshLayout's ClassicsFooter (not served by any registry): a "loading" bar the layout shows at its bottom while more is loading. */
public class ClassicsFooter extends TextView implements RefreshFooter {

    private SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;

    public ClassicsFooter(Context context) {
        super(context);
        // The text is fixed in this stub, unlike the library's ClassicsFooter, whose text follows
        // the pull, loading and no-more-data states.
        setText("正在加载...");
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.argb(0xE6, 0xFF, 0xFF, 0xFF));
    }

    /** How the bar appears: Scale grows it in, the others show it as is. */
    public ClassicsFooter setSpinnerStyle(SpinnerStyle style) {
        mSpinnerStyle = style;
        return this;
    }

    /** The classic footer's "pull up" arrow size, ignored: this bar shows only while loading, with no arrow. */
    public ClassicsFooter setDrawableArrowSize(float size) {
        return this;
    }

    /** Shows or hides the bar (Scale: grows in from the bottom edge). */
    public void show(boolean visible) {
        if (visible && getVisibility() != VISIBLE && mSpinnerStyle == SpinnerStyle.Scale) {
            setPivotY(getHeight());
            setScaleY(0f);
            animate().scaleY(1f).setDuration(200).start();
        }
        setVisibility(visible ? VISIBLE : GONE);
    }
}
