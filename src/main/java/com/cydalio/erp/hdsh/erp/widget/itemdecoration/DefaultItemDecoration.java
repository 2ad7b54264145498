/*
 * Adds a fixed bottom gap under every item of a RecyclerView except the last. The factory converts
 * a dp height to pixels once, and getItemOffsets returns that value. Nothing is drawn, so the gap
 * shows the background.
 */
package com.cydalio.erp.hdsh.erp.widget.itemdecoration;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 竖向列表的分隔：每项下方留出指定高度的透明间隔(最后一项除外)。
 */
public class DefaultItemDecoration extends RecyclerView.ItemDecoration {

    private final int mDividerHeight;

    private DefaultItemDecoration(int dividerHeightPx) {
        mDividerHeight = dividerHeightPx;
    }

    /**
     * @param color           未使用(调用方都传 0，即透明间距)
     * @param dividerHeightDp 分隔高度(dp)
     */
    public static DefaultItemDecoration getDefaultItemDecoration(Context context, @ColorInt int color, float dividerHeightDp) {
        // Converted with the current display density and rounded; for example, 10dp at density 3.0
        // gives 30px.
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerHeightDp,
                context.getResources().getDisplayMetrics()));
        return new DefaultItemDecoration(px);
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // A view is also treated as last when there is no adapter or it has no adapter position,
        // so such views get no gap.
        return adapter == null || position == RecyclerView.NO_POSITION || position == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : mDividerHeight);
    }
}
