package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (not served by any registry): an androidx SwipeRefreshLayout
 * (pull down to refresh, with its spinner) around one content view, that also loads more when the
 * content is a RecyclerView scrolled to its end, showing the footer meanwhile, until told there is
 * no more data.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mContent;
    private View mFooter;
    private ScrollBoundaryDecider mDecider;
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mLoading;
    private boolean mNoMoreData;

    private final RecyclerView.OnScrollListener mEndWatcher = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView list, int dx, int dy) {
            // At the end, and got there by scrolling (a list shorter than the screen never loads more).
            if (!list.canScrollVertically(1) && (dy > 0 || list.canScrollVertically(-1))) {
                loadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is the child given in the layout (the spinner view was added first).
        mContent = getChildAt(getChildCount() - 1);
        if (mContent instanceof RecyclerView) {
            ((RecyclerView) mContent).addOnScrollListener(mEndWatcher);
        }
    }

    /** Kept for the API: the SwipeRefreshLayout spinner shows refreshing. */
    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        // The header argument is dropped here, unlike SmartRefreshLayout, which shows the given
        // header while refreshing.
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (mFooter != null) {
            removeView(mFooter);
        }
        mFooter = (View) footer;
        mFooter.setVisibility(GONE);
        addView(mFooter, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setScrollBoundaryDecider(ScrollBoundaryDecider decider) {
        mDecider = decider;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        mRefreshListener = listener;
        super.setOnRefreshListener(listener == null ? null : () -> listener.onRefresh(this));
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (isRefreshing()) {
            return false;
        }
        setRefreshing(true);
        mHandler.post(() -> {
            if (mRefreshListener != null && isRefreshing()) {
                mRefreshListener.onRefresh(this);
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        // The success flag is ignored in this stub, unlike the library, where the header shows a
        // finished or failed state before it closes.
        setRefreshing(false);
        mNoMoreData = false;
        return this;
    }

    @Override
    public RefreshLayout finishRefreshWithNoMoreData() {
        setRefreshing(false);
        mNoMoreData = true;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        endLoading();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        // This stub hides the footer, unlike the library, where a ClassicsFooter stays on screen
        // showing its no-more-data text.
        endLoading();
        mNoMoreData = true;
        return this;
    }

    /** The decider, when set, replaces the content's own "can scroll up" check. */
    @Override
    public boolean canChildScrollUp() {
        if (mDecider != null && mContent != null) {
            return !mDecider.canRefresh(mContent);
        }
        return super.canChildScrollUp();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mFooter != null) {
            mFooter.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mFooter != null) {
            int height = bottom - top;
            mFooter.layout(0, height - mFooter.getMeasuredHeight(), right - left, height);
        }
    }

    private void loadMore() {
        if (mLoadMoreListener == null || mLoading || mNoMoreData || isRefreshing()) {
            return;
        }
        mLoading = true;
        showFooter(true);
        // Posted: this may be reached while the list is laying out.
        mHandler.post(() -> {
            if (mLoading && mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore(this);
            }
        });
    }

    private void endLoading() {
        mLoading = false;
        showFooter(false);
    }

    private void showFooter(boolean visible) {
        if (mFooter instanceof ClassicsFooter) {
            ((ClassicsFooter) mFooter).show(visible);
        } else if (mFooter != null) {
            mFooter.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
