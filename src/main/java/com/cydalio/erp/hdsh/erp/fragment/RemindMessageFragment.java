/*
 * Shows a paged, pull-to-refresh list of remind messages fetched from the server, using a
 * SmartRefresh layout around a RecyclerView. initData calls autoRefresh, which leads to
 * requestListData for page 1. Load-more asks for the page after the last non-empty one. Each
 * response replaces or extends mListData, then refreshList builds the adapter on first use or
 * notifies it. Item taps are forwarded to the host activity, which must implement
 * OnErpMessageFragmentEventListener or attaching fails. The back area and the back key both remove
 * the fragment from the activity.
 */
package com.cydalio.erp.hdsh.erp.fragment;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.animation.SlideInBottomAnimation;
import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.activity.myinterface.OnErpMessageFragmentEventListener;
import com.cydalio.erp.hdsh.erp.adapter.RemindMsgListAdapter;
import com.cydalio.erp.hdsh.erp.widget.itemdecoration.DefaultItemDecoration;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class RemindMessageFragment extends BaseFragment {
    private static final String TAG = "RemindMessageFragment";
    private RefreshLayout mRefreshLayout;
    private static final int OPERATION_TYPE_REFRESH = 0;
    private static final int OPERATION_TYPE_LOAD_MORE = 1;
    private View mEmptyView;
    private RecyclerView.LayoutManager mRVLayoutManager;
    private RecyclerView mRecyclerView;
    private DefaultItemDecoration mDefaultItemDecoration;
    /**
     * Page number sent by the latest request: 1 on refresh, lastLoadedPageIndex + 1 on load-more.
     */
    private int pageIndexRequest = 1;
    /**
     * Highest page number that returned rows. It advances only on a non-empty page, so an empty
     * page is asked for again on the next load-more.
     */
    private int lastLoadedPageIndex = 0;
    /**
     * Created in initData. A refresh response clears it and a load-more response appends to it;
     * item clicks index into it by adapter position.
     */
    private List<CustomNotificationResultDataContext.RowsBean> mListData;
    private RemindMsgListAdapter remindMsgListAdapter;
    private FrameLayout mFlBackClickArea;
    private OnErpMessageFragmentEventListener mOnErpMessageFragmentEventListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity supplies click and notification-cancel handling; a host without
            // the interface fails here with a ClassCastException naming it.
            mOnErpMessageFragmentEventListener = (OnErpMessageFragmentEventListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    "activity must implement OnErpMessageFragmentEventListener");
        }
    }

    @Override
    protected String getFragmentTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_remind_message;
    }

    @Override
    protected int getTitleBarContainerId() {
        return R.id.ll_top_bar_container_remind_msg_act;
    }

    @Override
    protected void initView() {
        mEmptyView = findViewById(R.id.emptyBg);
        mFlBackClickArea = findViewById(R.id.fl_back_click_area);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRVLayoutManager = new LinearLayoutManager(activity.getApplicationContext());
        mDefaultItemDecoration = DefaultItemDecoration.getDefaultItemDecoration(activity, 0, 15f);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(activity));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(activity)
                .setSpinnerStyle(SpinnerStyle.Scale)
                .setDrawableArrowSize(0f));
        // Pull-to-refresh and load-more both go through requestListData; only the operation type
        // differs.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
                    requestListData(OPERATION_TYPE_REFRESH);
                }
        );
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            requestListData(OPERATION_TYPE_LOAD_MORE);
        });
    }

    @Override
    protected void initEvent() {
        mFlBackClickArea.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mListData = new ArrayList<>();
        // Shows the header spinner and fires the refresh listener, so the first page loads through
        // the same path as a pull-to-refresh.
        mRefreshLayout.autoRefresh();
    }

    private void requestListData(int operationType) {
        // Worked example: after pages 1 and 2 returned rows, lastLoadedPageIndex is 2, so
        // load-more asks for page 3; if page 3 comes back empty, the index stays 2.
        boolean isLoadMore = operationType == OPERATION_TYPE_LOAD_MORE;
        if (isLoadMore) {
            pageIndexRequest = (lastLoadedPageIndex + 1);
            LogUtil.i(TAG, "changeListDisplayType: pageIndexRequest--> " + pageIndexRequest);
        } else {
            pageIndexRequest = 1;
        }
        // The access token is read from the singleton on each request, so a token replaced
        // elsewhere is used on the next call.
        Disposable disposable = NetWorkRequestManager.getInstance().getJsonRequest()
                .getPage(ErpUserInfoTemp.getInstance().getAccessToken(), ERPMessagesFragment.LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_REMIND_REMIND_MSG, "", 0, 0, pageIndexRequest, 20, true)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(listPageResultDataContext -> {
                    List<CustomNotificationResultDataContext.RowsBean> rowsBeans = listPageResultDataContext.getRows();
                    // A null row list is handled as an empty page.
                    if (rowsBeans == null) {
                        rowsBeans = new ArrayList<>();
                        LogUtil.e(TAG, "requestListData: RowsBeans From server is null");
                    }
                    if (!rowsBeans.isEmpty()) {
                        lastLoadedPageIndex = pageIndexRequest;
                    }
                    // isLoadMore is captured when the request starts, so a refresh response
                    // replaces the list and a load-more response appends to it.
                    if (!isLoadMore) {
                        mListData.clear();
                    }
                    mListData.addAll(rowsBeans);
                    refreshList();
                    if (rowsBeans.isEmpty()) {
                        // An empty page ends both refresh and load-more in the no-more-data state;
                        // a non-empty page ends both as successful.
                        mRefreshLayout.finishRefreshWithNoMoreData();
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                        LogUtil.i(TAG, "requestListData: RowsBeans From server is empty");
                    } else {
                        mRefreshLayout.finishRefresh(true);
                        mRefreshLayout.finishLoadMore(true);
                    }
                }, new HttpHelper.HttpErrorConsumer(message -> {
                    // On error, the message is shown as a long toast and both spinners end as
                    // failed; mListData and lastLoadedPageIndex keep their earlier values.
                    ToastHelper.showToastLong(activity, message);
                    mRefreshLayout.finishLoadMore(false);
                    mRefreshLayout.finishRefresh(false);
                }));
        // Kept in the base class's mDisposables collection instead of being dropped.
        mDisposables.add(disposable);
    }

    private void refreshList() {
        // The adapter is built from the first response, so until then the RecyclerView has no
        // adapter.
        if (remindMsgListAdapter == null) {
            remindMsgListAdapter = new RemindMsgListAdapter(R.layout.item_rv_remind_msg_list, mListData);
            remindMsgListAdapter.setAnimationEnable(true);
            remindMsgListAdapter.setAnimationFirstOnly(false);
            remindMsgListAdapter.setAdapterAnimation(new SlideInBottomAnimation());
            remindMsgListAdapter.setOnItemClickListener((adapter, view, position) -> {
                // The tapped row is looked up in mListData by position; the host is told to open
                // it and then to cancel its notification, in that order.
                CustomNotificationResultDataContext.RowsBean rowsBean = mListData.get(position);
                if (rowsBean != null) {
                    if (mOnErpMessageFragmentEventListener != null) {
                        mOnErpMessageFragmentEventListener.onCustomNotificationClick(rowsBean);
                        mOnErpMessageFragmentEventListener.cancelNotification(rowsBean);
                    }
                } else {
                    LogUtil.e(TAG, "refreshList: rowsBean == null");
                }
            });
            mRecyclerView.setLayoutManager(mRVLayoutManager);
            // Adds the divider decoration only when none is present, so decorations are not
            // stacked.
            if (mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(mDefaultItemDecoration);
            }
            mRecyclerView.setAdapter(remindMsgListAdapter);
        } else {
            remindMsgListAdapter.notifyDataSetChanged();
        }
        // The empty background shows whenever the list holds no rows, including after an empty
        // refresh.
        mEmptyView.setVisibility(mListData.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onNonFastDoubleClick(View v, int viewId) {
        if (viewId == R.id.fl_back_click_area) {
            onBackPressed();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is handled in every case here: the fragment removes itself and returns true.
        activity.removeFragment(this);
        return true;
    }
}
