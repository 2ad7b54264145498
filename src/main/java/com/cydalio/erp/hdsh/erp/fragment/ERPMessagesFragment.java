package com.cydalio.erp.hdsh.erp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.ERPCommonUtil;
import com.cydalio.erp.hdsh.erp.ERPMessageCallback;
import com.cydalio.erp.hdsh.erp.activity.myinterface.OnErpMessageFragmentEventListener;
import com.cydalio.erp.hdsh.erp.adapter.ERPMessageListAdapter;
import com.cydalio.erp.hdsh.erp.entity.ERPMessage;
import com.cydalio.erp.hdsh.erp.entity.ErpCustomNotificationContent;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.contact.ContactChangedObserver;
import com.netease.nim.uikit.api.model.main.OnlineStateChangeObserver;
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver;
import com.netease.nim.uikit.api.model.team.TeamMemberDataChangedObserver;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.recent.TeamMemberAitHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.badger.BadgeUtils;
import com.netease.nim.uikit.common.badger.Badger;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.ui.drop.DropCover;
import com.netease.nim.uikit.common.ui.drop.DropFake;
import com.netease.nim.uikit.common.ui.drop.DropManager;
import com.netease.nim.uikit.common.ui.recyclerview.listener.SimpleClickListener;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息列表页面
 */
public class ERPMessagesFragment extends BaseFragment {
    private static final String TAG = "ERPMessagesFragment";

    public static final String BUNDLE_KEY_SHOW_TOP_BAR = "SHOW_TOP_BAR";

    private Context mContext;
    private OnErpMessageFragmentEventListener mOnErpMessageFragmentEventListener;

    private LinearLayout mLlTopBar;
    private FrameLayout mFlBackClickArea;
    private LinearLayout mLlRemindMsg;
    private View mRemindMsgBottomLine;
    private TextView mTvRemindContent;
    private RecyclerView mRecyclerView;
    private RefreshLayout mRefreshLayout;
    private View emptyBg;
    private View netBrokenBg;

    private ERPMessageListAdapter adapter;
    private UserInfoObserver userInfoObserver;
    private boolean showTopBar = false;
    // 消息列表展示类型
    public static final int LIST_DISPLAY_TYPE_IM_RECENT_CONTACTS_COMMUNICATION = 4;//聊天
    public static final int LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_REMIND_SYSTEM_MSG = 1;//发送给我的提醒
    public static final int LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_CC = 2;//抄送我的
    public static final int LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_TO_DO = 3;//待办事项
    public static final int LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_ALL = 80;//消息列表管理
    public static final int LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_REMIND_REMIND_MSG = 99;//提醒消息
    private int mListDisplayTypeCurrent = LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_ALL;
    private boolean msgLoaded = false; // 聊天业务数据是否已经加载完毕
    private boolean msgTeamLoaded = false;
    private int flog = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // 通过接口向上转型
        try {
            mOnErpMessageFragmentEventListener = (OnErpMessageFragmentEventListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnErpMessageFragmentEventListener");
        }
    }

    //===========================================================用于setNewData的===============================================================================================//
    private List<ERPMessage> mCommunicationMessages;
    private List<ERPMessage> mTeamsMessages;
    private List<ERPMessage> mTeamsMessagesList;
    private List<ERPMessage> mRemindMessages;
    private List<ERPMessage> mTodoMessages;
    private List<ERPMessage> mCCMessages;
    private List<ERPMessage> mCurrentMessagesDisplayed;

    //===========================================================数据懒加载控制相关===============================================================================================//
    private Handler mHandler;
    private final int SIZE_PER_PAGE = 20;

    /**
     * 保存各个listType已加载到的页码，用于加载更多时续加载
     */
    private SparseIntArray mListTypeAndCurrentPageIndexMap = new SparseIntArray();
    private int pageIndexRequest;
    private String mMessageIdNeedMakeNotification = "";
    /**
     * 最近一次统计的未读数，未读数不变的刷新沿用它
     */
    private int mUnreadCount;

    private void notifyDataSetChanged() {
        if (mListDisplayTypeCurrent == LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_CC) {
            List<ERPMessage> teamERPMessages = new ArrayList<>();
            for (int i = 0; i < mCurrentMessagesDisplayed.size(); i++) {
                ERPMessage erpMessage = mCurrentMessagesDisplayed.get(i);
                if (erpMessage.getSessionTypeEnum() == SessionTypeEnum.Team) {
                    teamERPMessages.add(erpMessage);
                }
            }
            adapter.setNewData(teamERPMessages);
        } else {
            adapter.setNewData(mCurrentMessagesDisplayed);
        }
        mRemindMsgBottomLine.setVisibility(mCurrentMessagesDisplayed.isEmpty() ? View.GONE : View.VISIBLE);
        boolean empty = mCurrentMessagesDisplayed.isEmpty() && msgLoaded && mLlRemindMsg.getVisibility() != View.VISIBLE;
        emptyBg.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getTitleBarContainerId() {
        return R.id.ll_top_bar_erp_msg_fragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_erpmessages;
    }

    @Override
    protected String getFragmentTag() {
        return this.getClass().getSimpleName();
    }

    public ERPMessagesFragment() {
    }

    public ERPMessagesFragment(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mHandler = new Handler();

        findViews();

        initMessageList();

        requestMessages(true);

        registerObservers(true);
        registerDropCompletedListener(true);
        registerOnlineStateChangeListener(true);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onDestroy() {
        registerObservers(false);
        registerDropCompletedListener(false);
        registerOnlineStateChangeListener(false);
        DropManager.getInstance().setDropListener(null);

        if (mDisposables.size() > 0 && !mDisposables.isDisposed()) {
            mDisposables.dispose();
        }

        mOnErpMessageFragmentEventListener = null;
        super.onDestroy();
    }

    private void findViews() {
        final Bundle bundle = getArguments();
        if (null != bundle) {
            showTopBar = bundle.getBoolean(BUNDLE_KEY_SHOW_TOP_BAR, false);
        }
        if (showTopBar) {
            mLlTopBar = findViewById(R.id.ll_top_bar_erp_msg_fragment);
            mLlTopBar.setVisibility(View.VISIBLE);
            mFlBackClickArea = findViewById(R.id.fl_back_click_area);
            mFlBackClickArea.setOnClickListener(v -> onBackPressed());
        }
        mLlRemindMsg = findViewById(R.id.ll_remind_msg);
        mRemindMsgBottomLine = findViewById(R.id.bottom_line);
        mTvRemindContent = findViewById(R.id.tv_remind_content);
        mLlRemindMsg.setOnClickListener(v -> getMainActivity().showRemindMessageFragment());
        mRemindMsgUnReadNumberTip = findViewById(R.id.unread_number_tip);

        mRecyclerView = findViewById(R.id.recycler_view);
        emptyBg = findViewById(R.id.emptyBg);
        netBrokenBg = findViewById(R.id.netBrokenBg);
        mRefreshLayout = findViewById(R.id.refreshLayout);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext)
                .setSpinnerStyle(SpinnerStyle.Scale).setDrawableArrowSize(0));
        mRefreshLayout.setOnRefreshListener(refreshLayout -> changeListDisplayType(mListDisplayTypeCurrent, 0));
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> changeListDisplayType(mListDisplayTypeCurrent, 1));
    }

    private void initMessageList() {
        mCommunicationMessages = new ArrayList<>();
        mRemindMessages = new ArrayList<>();
        mTodoMessages = new ArrayList<>();
        mCCMessages = new ArrayList<>();
        mTeamsMessages = new ArrayList<>();
        mTeamsMessagesList = new ArrayList<>();
        mCurrentMessagesDisplayed = new ArrayList<>();
        cached = new HashMap<>(3);
        adapter = new ERPMessageListAdapter(mRecyclerView, mCurrentMessagesDisplayed);

        initCallBack();
        adapter.setCallback(callback);
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addOnItemTouchListener(touchListener);

        // 拖拽消息Item期间停止列表的手势检测
        DropManager.getInstance().setDropListener(new DropManager.IDropListener() {
            @Override
            public void onDropBegin() {
                LogUtil.i(TAG, "onDropBegin: ");
                touchListener.setShouldDetectGesture(false);
            }

            @Override
            public void onDropEnd() {
                LogUtil.i(TAG, "onDropEnd: ");
                touchListener.setShouldDetectGesture(true);
            }
        });
    }

    private void initCallBack() {
        if (callback != null) {
            return;
        }

        callback = new ERPMessageCallback() {
            @Override
            public void onUnreadCountChange(int unreadCount) {
                if (mOnErpMessageFragmentEventListener != null) {
                    Log.d("zhonglian", "mOnErpMessageFragmentEventListener" + unreadCount);
                    mOnErpMessageFragmentEventListener.onUnreadCountChanged(unreadCount);
                }
            }

            @Override
            public void onItemClick(ERPMessage erpMessage) {
                if (erpMessage == null) {
                    return;
                }
                if (erpMessage.getSessionType() == SessionTypeEnum.SUPER_TEAM) {
                    // 超级群需要自行实现
                    ToastHelper.showToast(getActivity(), getString(R.string.super_team_impl_by_self));
                } else if (erpMessage.getSessionType() == SessionTypeEnum.Team) {
                    NimUIKit.startTeamSession(getActivity(), erpMessage.getId());
                } else if (erpMessage.getSessionType() == SessionTypeEnum.P2P) {
                    NimUIKit.startP2PSession(getActivity(), erpMessage.getId());
                } else if (erpMessage.getMessage() instanceof CustomNotificationResultDataContext.RowsBean) {
                    // 自定义消息消息点击
                    CustomNotificationResultDataContext.RowsBean customNotification = (CustomNotificationResultDataContext.RowsBean) erpMessage.getMessage();
                    if (customNotification == null) {
                        return;
                    }
                    if (mOnErpMessageFragmentEventListener != null) {
                        mOnErpMessageFragmentEventListener.onCustomNotificationClick(customNotification);
                        // 消息已读消息
                        String messageId = customNotification.getId();
                        if (TextUtils.isEmpty(messageId)) {
                            LogUtil.e(TAG, "onCustomNotificationClick: messageId is empty!!!" + customNotification);
                        } else {
                            Disposable disposable = mNetWorkRequestManager.getJsonRequest().messageRead(mErpUserInfoTemp.getAccessToken(), messageId)
                                    .compose(ResponseTransformer.handleResult())
                                    .compose(SchedulerProvider.getInstance().applySchedulers())
                                    .subscribe(resultMessage -> {
                                        LogUtil.i(TAG, "onCustomNotificationClick: unread msg result--> " + resultMessage);
                                        if ("操作成功".equals(resultMessage)) {
                                            customNotification.setIs_read(true);
                                            notifyDataSetChanged();
                                        }
                                    }, new HttpHelper.HttpErrorConsumer(errorMessage -> LogUtil.e(TAG, "onCustomNotificationClick: " + errorMessage)));
                            mDisposables.add(disposable);
                            mOnErpMessageFragmentEventListener.cancelNotification(customNotification);
                        }
                    }
                }
            }

            @Override
            public String getDigestOfAttachment(ERPMessage erpMessage, MsgAttachment msgAttachment) {
                return null;
            }

            @Override
            public String getDigestOfTipMsg(ERPMessage erpMessage) {
                return null;
            }

            @Override
            public void onERPMessagesLoaded() {
            }
        };
    }

    private SimpleClickListener<ERPMessageListAdapter> touchListener = new SimpleClickListener<ERPMessageListAdapter>() {
        @Override
        public void onItemClick(ERPMessageListAdapter adapter, View view, int position) {
            if (callback != null) {
                ERPMessage item = adapter.getItem(position);
                callback.onItemClick(item);
            }
        }

        @Override
        public void onItemLongClick(ERPMessageListAdapter adapter, View view, int position) {
            ERPMessage item = adapter.getItem(position);
            showLongClickMenu(item, position);
        }

        @Override
        public void onItemChildClick(ERPMessageListAdapter adapter, View view, int position) {

        }

        @Override
        public void onItemChildLongClick(ERPMessageListAdapter adapter, View view, int position) {

        }
    };

    OnlineStateChangeObserver onlineStateChangeObserver = accounts -> notifyDataSetChanged();

    private void registerOnlineStateChangeListener(boolean register) {
        if (!NimUIKitImpl.enableOnlineState()) {
            return;
        }

        NimUIKitImpl.getOnlineStateChangeObservable().registerOnlineStateChangeListeners(onlineStateChangeObserver, register);
    }

    private void showLongClickMenu(ERPMessage erpMessage, int position) {
        Object item = erpMessage.getMessage();
        if (!(item instanceof RecentContact)) {
            return;
        }
        final RecentContact recent = (RecentContact) item;

        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
        alertDialog.setTitle(UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()));

        alertDialog.addItem(getString(R.string.main_msg_list_delete_chatting), () -> {
            NIMClient.getService(MsgService.class).deleteRecentContact(recent);
            NIMClient.getService(MsgService.class).clearChattingHistory(recent.getContactId(), recent.getSessionType());
            for (ERPMessage communicationMessage : mCommunicationMessages) {
                if (TextUtils.equals(recent.getContactId(), communicationMessage.getId()) && recent.getSessionType() == communicationMessage.getSessionType()) {
                    mCommunicationMessages.remove(communicationMessage);
                    break;
                }
            }
            for (ERPMessage teamMessage : mTeamsMessages) {
                if (TextUtils.equals(recent.getContactId(), teamMessage.getId()) && recent.getSessionType() == teamMessage.getSessionType()) {
                    mTeamsMessages.remove(teamMessage);
                    break;
                }
            }
            adapter.remove(position);

            // update
            mHandler.post(() -> refreshMessages(true));

        });
        alertDialog.addItem(ERPCommonUtil.isStickyTagSet(erpMessage) ? getString(R.string.main_msg_list_clear_sticky_on_top) : getString(R.string.main_msg_list_sticky_on_top), () -> {
            if (ERPCommonUtil.isStickyTagSet(erpMessage)) {
                ERPCommonUtil.removeStickTag(erpMessage);
            } else {
                ERPCommonUtil.addStickyTag(erpMessage);
            }
            NIMClient.getService(MsgService.class).updateRecent(recent);

            refreshMessages(false);
        });

        alertDialog.addItem(getString(R.string.delete_chat_only_server),
                () -> NIMClient.getService(MsgService.class).deleteRoamingRecentContact(recent.getContactId(), recent.getSessionType()).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        ToastHelper.showToast(getActivity(), "delete success");
                    }

                    @Override
                    public void onFailed(int code) {
                        ToastHelper.showToast(getActivity(), "delete failed, code:" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                }));

        alertDialog.show();
    }

    /**
     * 查询最近联系人列表数据
     */
    private void requestMessages(boolean delay) {
        if (msgLoaded) {
            return;
        }

        mHandler.postDelayed(() -> {
            if (msgLoaded) {
                return;
            }

            NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                @Override
                public void onResult(int code, List<RecentContact> recents, Throwable e) {
                    if (code == 200 && recents != null) {
                        loadedRecents = recents;
                        for (RecentContact r : loadedRecents) {
                            if (r.getSessionType() == SessionTypeEnum.Team) {
                                updateOfflineContactAited(r);
                            }
                        }

                        msgLoaded = true;
                        if (isAdded()) {
                            onERPMessagesLoaded();
                        }
                    }
                }
            });
        }, delay ? 250 : 0);
    }

    private List<RecentContact> loadedRecents;

    /**
     * 生成ERPMessage，添加到适配器中
     */
    private void onERPMessagesLoaded() {
        mCurrentMessagesDisplayed.clear();
        if (loadedRecents != null) {
            mCommunicationMessages = getERPMessages(loadedRecents); // 获取所有IM Recent Contacts
            mCurrentMessagesDisplayed.addAll(mCommunicationMessages);
            mTeamsMessages = getERPTeamMessages(loadedRecents);

            loadedRecents = null;
        }

        mRefreshLayout.autoRefresh();

        if (callback != null) {
            callback.onERPMessagesLoaded();
        }
    }

    public int getListDisplayTypeCurrent() {
        return mListDisplayTypeCurrent;
    }

    /**
     * 改变列表展示类型
     *
     * @param type      列表展示类型
     * @param loadMode  等于0时从第一页开始加载，等于1时加载下一页
     */
    public void changeListDisplayType(int type, int loadMode) {
        mListDisplayTypeCurrent = type;
        if (type == LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_ALL || type == LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_REMIND_SYSTEM_MSG) {
            mLlRemindMsg.setVisibility(View.VISIBLE);
            if (loadMode == 0) {
                handleRemindMsgTipBar();
            }
        } else {
            mLlRemindMsg.setVisibility(View.GONE);
        }
        if (mListDisplayTypeCurrent == LIST_DISPLAY_TYPE_IM_RECENT_CONTACTS_COMMUNICATION) {
            mCurrentMessagesDisplayed.clear();
            mCurrentMessagesDisplayed.addAll(mCommunicationMessages);
            refreshMessages(true);
            Log.d("ZG", "OOOOOOOOO");
            mRefreshLayout.finishRefresh(true);
            mRefreshLayout.finishLoadMore(true);
            LogUtil.i(TAG, "changeListDisplayType: show communication list");
            return;
        }
        if (mListDisplayTypeCurrent == LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_CC) {
            mCurrentMessagesDisplayed.clear();
            mTeamsMessagesList.clear();
            mTeamsMessagesList.addAll(mTeamsMessages);
            mCurrentMessagesDisplayed.addAll(mTeamsMessagesList);
            refreshMessages(true);
            Log.d("ZG", "XXXXXXXXX");
            mRefreshLayout.finishRefresh(true);
            mRefreshLayout.finishLoadMore(true);
            LogUtil.i(TAG, "changeListDisplayType: show communication list");
            return;
        }
        boolean isLoadMore = loadMode == 1;

        if (isLoadMore) { // 加载更多，从上次记住的页码继续请求下一页
            int lastLoadedPageIndex = mListTypeAndCurrentPageIndexMap.get(type);
            LogUtil.i(TAG, "changeListDisplayType: currentTotalPages--> " + lastLoadedPageIndex);
            pageIndexRequest = lastLoadedPageIndex + 1;
            LogUtil.i(TAG, "changeListDisplayType: pageIndexRequest--> " + pageIndexRequest);
        } else { // 刷新，从第一页开始请求
            pageIndexRequest = 1;
        }

        // 请求自定义消息
        Disposable disposable = mNetWorkRequestManager.getJsonRequest().getPage(ErpUserInfoTemp.getInstance().getAccessToken(),
                type,
                "",
                0,
                0,
                pageIndexRequest,
                SIZE_PER_PAGE,
                false)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(customNotificationResultDataContext -> {
                    // A page of a list that is no longer displayed is dropped.
                    if (type != mListDisplayTypeCurrent) {
                        return;
                    }
                    List<CustomNotificationResultDataContext.RowsBean> rowsBeans = customNotificationResultDataContext.getRows();
                    if (rowsBeans == null) {
                        rowsBeans = new ArrayList<>();
                        LogUtil.e(TAG, "changeListDisplayType: RowsBeans From server is null");
                    }
                    if (!rowsBeans.isEmpty()) {
                        mListTypeAndCurrentPageIndexMap.put(mListDisplayTypeCurrent, pageIndexRequest);
                    }
                    if (!isLoadMore) {
                        // 重置标记数据
                        mRemindMessages.clear();
                        mTodoMessages.clear();
                        mCCMessages.clear();
                    }
                    mCurrentMessagesDisplayed.clear();
                    switch (type) {
                        case LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_REMIND_SYSTEM_MSG:
                            mRemindMessages.addAll(getERPMessages(rowsBeans));
                            mCurrentMessagesDisplayed.addAll(mRemindMessages);
                            LogUtil.i(TAG, "changeListDisplayType: show remind list");
                            break;
                        case LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_TO_DO:
                            mTodoMessages.addAll(getERPMessages(rowsBeans));
                            mCurrentMessagesDisplayed.addAll(mTodoMessages);
                            LogUtil.i(TAG, "changeListDisplayType: show to-do list");
                            break;
                        case LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_ALL:
                            mCurrentMessagesDisplayed.addAll(mCommunicationMessages);
                            mRemindMessages.addAll(getWantedTypeErpMsgList(rowsBeans, LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_REMIND_SYSTEM_MSG));
                            mCurrentMessagesDisplayed.addAll(mRemindMessages);
                            mTodoMessages.addAll(getWantedTypeErpMsgList(rowsBeans, LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_TO_DO));
                            mCurrentMessagesDisplayed.addAll(mTodoMessages);
                            LogUtil.i(TAG, "changeListDisplayType: show all list");
                            break;
                        default:
                            LogUtil.e(TAG, "changeListDisplayType: unknown listDisplayType--> " + type);
                            break;
                    }

                    refreshMessages(false);
                    Log.d("ZG", "NNNNNNNN");
                    if (rowsBeans.isEmpty()) {
                        mRefreshLayout.finishRefreshWithNoMoreData();
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                        LogUtil.i(TAG, "changeListDisplayType: RowsBeans From server is empty");
                    } else {
                        mRefreshLayout.finishRefresh(true);
                        mRefreshLayout.finishLoadMore(true);
                    }
                }, new HttpHelper.HttpErrorConsumer(errorMessage -> {
                    ToastHelper.showToast(getContext(), errorMessage);
                    mRefreshLayout.finishLoadMore(false);
                    mRefreshLayout.finishRefresh(false);
                }));
        mDisposables.add(disposable);
    }

    private DropFake mRemindMsgUnReadNumberTip;

    /**
     * 首页显示[提醒消息]菜单栏
     */
    private void handleRemindMsgTipBar() {
        Disposable disposable = mNetWorkRequestManager.getJsonRequest().getPage(ErpUserInfoTemp.getInstance().getAccessToken(),
                LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_REMIND_REMIND_MSG,
                "",
                0,
                0,
                1,
                SIZE_PER_PAGE,
                false)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(customNotificationResultDataContext -> {
                    if (customNotificationResultDataContext == null) {
                        LogUtil.e(TAG, "handleRemindMsgTipBar: data from server is null");
                        return;
                    }
                    List<CustomNotificationResultDataContext.RowsBean> rowsBeans = customNotificationResultDataContext.getRows();
                    if (rowsBeans == null) {
                        rowsBeans = new ArrayList<>();
                        LogUtil.e(TAG, "handleRemindMsgTipBar: RowsBeans From server is null");
                    }
                    int totalUnreadCount = 0;
                    for (CustomNotificationResultDataContext.RowsBean rowsBean : rowsBeans) {
                        if (!rowsBean.isIs_read()) {
                            totalUnreadCount += 1;
                            if (mMessageIdNeedMakeNotification.equals(rowsBean.getId())) {
                                if (mOnErpMessageFragmentEventListener != null) {
                                    mOnErpMessageFragmentEventListener.makeNotification(rowsBean);
                                }
                            }
                        }
                    }
                    LogUtil.i(TAG, "handleRemindMsgTipBar: totalUnreadCount--> " + totalUnreadCount);

                    if (totalUnreadCount > 0) {
                        mRemindMsgUnReadNumberTip.setVisibility(View.VISIBLE);
                        String unReadNumberString = totalUnreadCount > 99 ? "+99" : "" + totalUnreadCount;
                        mRemindMsgUnReadNumberTip.setText(unReadNumberString);
                        mTvRemindContent.setText("您有新的提醒消息，请及时查看！");
                    } else if (totalUnreadCount == 0) {
                        mRemindMsgUnReadNumberTip.setText("");
                        mRemindMsgUnReadNumberTip.setVisibility(View.GONE);
                        mTvRemindContent.setText("暂无新的消息");
                    }
                }, new HttpHelper.HttpErrorConsumer(errorMessage -> ToastHelper.showToastLong(activity, errorMessage))
                );
        mDisposables.add(disposable);
    }

    private ArrayList<ERPMessage> getWantedTypeErpMsgList(List<CustomNotificationResultDataContext.RowsBean> rowsBeans, int type) {
        ArrayList<ERPMessage> erpMessages = new ArrayList<>();
        if (rowsBeans != null && !rowsBeans.isEmpty()) {
            for (CustomNotificationResultDataContext.RowsBean rowsBean : rowsBeans) {
                if (rowsBean != null && rowsBean.getType() == type) {
                    erpMessages.add(getERPMessage(rowsBean));
                }
            }
        }

        return erpMessages;
    }

    /**
     * 获取IM消息
     *
     * @param erpMessages 消息列表
     * @return IM消息列表
     */
    private ArrayList<ERPMessage> getIMRecentContacts(List<ERPMessage> erpMessages) {
        ArrayList<ERPMessage> result = new ArrayList<>();
        for (ERPMessage erpMessage : erpMessages) {
            if (erpMessage.getMessage() instanceof RecentContact) {
                result.add(erpMessage);
            }
        }

        return result;
    }

    /**
     * 按当前展示类型重新加载消息列表
     */
    public void refreshMessageList() {
        changeListDisplayType(mListDisplayTypeCurrent, 0);
    }

    private void refreshMessages(boolean unreadChanged) {
        sortERPMessages(mCurrentMessagesDisplayed);
        notifyDataSetChanged();
        //未读消息数据
        if (unreadChanged) {
            int unreadCount = 0;

            // Chats count from every recent contact, whichever list is displayed.
            for (ERPMessage r : mCommunicationMessages) {
                unreadCount += ((RecentContact) r.getMessage()).getUnreadCount();
            }
            for (ERPMessage r : mCurrentMessagesDisplayed) {
                Object object = r.getMessage();
                if (object instanceof CustomNotificationResultDataContext.RowsBean) {
                    CustomNotificationResultDataContext.RowsBean rowsBean = (CustomNotificationResultDataContext.RowsBean) object;
                    if (!rowsBean.isIs_read() && rowsBean.getId().equals(mMessageIdNeedMakeNotification)) {
                        Log.d("ZG", "rowsBean.getId()" + rowsBean.getId());
                        Log.d("ZG", "mMessageIdNeedMakeNotification" + mMessageIdNeedMakeNotification);
                        unreadCount++;
                        if (mOnErpMessageFragmentEventListener != null) {
                            Log.d("ZG", "================");
                            mOnErpMessageFragmentEventListener.makeNotification(rowsBean);
                        }
                    }
                }
            }

            // 通知接口，更新IM 未读消息数
            if (callback != null) {
                Log.d("ZG", "==================" + unreadCount);
                callback.onUnreadCountChange(unreadCount);
            }

            // 更新Launcher 未读消息数
            mUnreadCount = unreadCount;
            Badger.updateBadgerCount(unreadCount);

            BadgeUtils.setCount(unreadCount, NimUIKit.getContext());
        } else {
            LogUtil.d("ZG", "refreshMessage splayed" + mCurrentMessagesDisplayed);
            Badger.updateBadgerCount(mUnreadCount);
        }
    }

    // 置顶的排在前面，其余按时间从新到旧排列
    private static Comparator<ERPMessage> comp = (p1, p2) -> {
        long sticky1 = p1.getTag() & 1L;
        long sticky2 = p2.getTag() & 1L;
        long val = sticky1 - sticky2;
        if (val == 0) {
            val = p1.getTime() - p2.getTime();
            return val == 0 ? 0 : (val > 0 ? -1 : 1);
        } else {
            return val > 0 ? -1 : 1;
        }
    };

    private void sortERPMessages(List<ERPMessage> list) {
        if (list.size() == 0) {
            return;
        }

        Collections.sort(list, comp);
    }

    // ================ 注册消息通知===============================================================================================//
    private Observer<StatusCode> onlineStatusObserver = statusCode -> {
        if (statusCode.wontAutoLogin()) {
            kickOut(statusCode);
        } else {
            netBrokenBg.setVisibility(statusCode == StatusCode.NET_BROKEN ? View.VISIBLE : View.GONE);
            if (statusCode == StatusCode.KICKOUT) {
                onLogout();
            }
        }
    };

    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(messageReceiverObserver, register);
        service.observeRecentContact(recentContactObserver, register);
        service.observeMsgStatus(statusObserver, register);
        service.observeRecentContactDeleted(deleteObserver, register);
        registerTeamUpdateObserver(register);
        registerTeamMemberUpdateObserver(register);
        NimUIKit.getContactChangedObservable().registerObserver(friendDataChangedObserver, register);
        if (register) {
            registerUserInfoObserver();
        } else {
            unregisterUserInfoObserver();
        }

        // 注册自定义通知观察器
        registerCustomNotificationObserver(register);

        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, register);
    }

    private void kickOut(StatusCode code) {
        if (code == StatusCode.PWD_ERROR) {
            LogUtil.e("Auth", "user password error");
            ToastHelper.showToast(getActivity(), "账号或密码错误");
        } else {
            LogUtil.i("Auth", "Kicked!");
        }
        onLogout();
    }

    private void onLogout() {
        Log.e("kickOut", "dsffsdffdsfsddsf");
        if (mOnErpMessageFragmentEventListener != null) {
            mOnErpMessageFragmentEventListener.onLogout();
        }
    }

    /**
     * 注册群信息更新监听
     */
    private void registerTeamUpdateObserver(boolean register) {
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataChangedObserver, register);
    }

    /**
     * 注册群成员更新监听
     */
    private void registerTeamMemberUpdateObserver(boolean register) {
        NimUIKit.getTeamChangedObservable().registerTeamMemberDataChangedObserver(teamMemberDataChangedObserver, register);
    }

    /**
     * 注册/注销消息Item拖拽完成的监听
     */
    private void registerDropCompletedListener(boolean register) {
        if (register) {
            DropManager.getInstance().addDropCompletedListener(dropCompletedListener);
        } else {
            DropManager.getInstance().removeDropCompletedListener(dropCompletedListener);
        }
    }

    private <T> ERPMessage getERPMessage(T t) {
        ERPMessage erpMessage = new ERPMessage<>();
        erpMessage.setMessage(t);
        if (t instanceof RecentContact) {
            RecentContact recentContact = (RecentContact) t;
            erpMessage.setId(recentContact.getContactId());
            erpMessage.setTime(recentContact.getTime());
            erpMessage.setTag(recentContact.getTag());
            erpMessage.setSessionType(recentContact.getSessionType());
            erpMessage.setRecentMessageId(recentContact.getRecentMessageId());
        } else if (t instanceof CustomNotificationResultDataContext.RowsBean) {
            CustomNotificationResultDataContext.RowsBean rowsBean = (CustomNotificationResultDataContext.RowsBean) t;
            erpMessage.setId(rowsBean.getId());
            erpMessage.setTime(ERPCommonUtil.getDateFromFormatString(rowsBean.getCreatetime()).getTime());
        }

        return erpMessage;
    }

    private <T> ArrayList<ERPMessage> getERPMessages(List<T> list) {
        ArrayList<ERPMessage> result = new ArrayList<>();
        if (list != null) {
            for (T t : list) {
                result.add(getERPMessage(t));
            }
        }

        return result;
    }

    private <T> ArrayList<ERPMessage> getERPTeamMessages(List<T> list) {
        ArrayList<ERPMessage> result = new ArrayList<>();
        if (list != null) {
            for (T t : list) {
                ERPMessage erpMessage = getERPMessage(t);
                if (erpMessage.getSessionTypeEnum() == SessionTypeEnum.Team) {
                    result.add(erpMessage);
                }
            }
        }

        return result;
    }

    //按会话ID缓存收到的@消息
    private Map<String, Set<IMMessage>> cacheMessages = new HashMap<>();

    //接受消息的监听
    private Observer<List<IMMessage>> messageReceiverObserver = imMessages -> {
        LogUtil.i(TAG, ": imMessages--> " + imMessages);
        if (imMessages != null) {
            for (IMMessage imMessage : imMessages) {
                if (!TeamMemberAitHelper.isAitMessage(imMessage)) {
                    continue;
                }
                Set<IMMessage> cacheMessageSet = cacheMessages.get(imMessage.getSessionId());
                if (cacheMessageSet == null) {
                    cacheMessageSet = new HashSet<>();
                    cacheMessages.put(imMessage.getSessionId(), cacheMessageSet);
                }
                cacheMessageSet.add(imMessage);
            }
        }
    };

    //最近联系人的监听
    Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            LogUtil.i(TAG, "onEvent: recentContacts--> " + recentContacts);
            if (!DropManager.getInstance().isTouchable()) {
                // isTouchable 为 false ，表示拖拽区域还存在
                // 这里使用临时map保存新消息, 防止在拖拽过程中，数据变乱
                // 拖拽区域消失之后，会把临时的recentContacts刷进去
                for (RecentContact r : recentContacts) {
                    cached.put(r.getContactId(), getERPMessage(r));
                }

                return;
            }
            onERPMessageChanged(getERPMessages(recentContacts));
        }
    };

    DropCover.IDropCompletedListener dropCompletedListener = new DropCover.IDropCompletedListener() {
        @Override
        public void onCompleted(Object o, boolean isAllRead) {
            LogUtil.i(TAG, "onCompleted: id--> " + o);
            if (cached == null || cached.isEmpty()) {
                return;
            }

            if (isAllRead) {
                if (o instanceof ERPMessage) {
                    ERPMessage erpMessage = (ERPMessage) o;
                    cached.remove(erpMessage.getId());
                } else if (o instanceof String && ((String) o).contentEquals("0")) {
                    cached.clear();
                }
            }

            if (cached.isEmpty()) {
                return;
            }

            List<ERPMessage> erpMessages = new ArrayList<>(cached.size());
            erpMessages.addAll(cached.values());
            cached.clear();
            onERPMessageChanged(erpMessages);
        }
    };
    //发送消息与消息状态
    Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            LogUtil.i(TAG, "onEvent: message--> " + message);
            String uuid = message.getUuid();
            for (ERPMessage comm : mCommunicationMessages) {
                if (TextUtils.equals(uuid, comm.getRecentMessageId())) {
                    RecentContact recent = (RecentContact) comm.getMessage();
                    recent.setMsgStatus(message.getStatus());
                    break;
                }
            }

            for (int i = 0; i < mCurrentMessagesDisplayed.size(); i++) {
                ERPMessage erpMessage = mCurrentMessagesDisplayed.get(i);
                if (TextUtils.equals(uuid, erpMessage.getRecentMessageId())) {
                    RecentContact recent = (RecentContact) erpMessage.getMessage();
                    recent.setMsgStatus(message.getStatus());
                    adapter.notifyItemChanged(i);
                    break;
                }
            }

        }
    };
    //删除最近联系人消息
    Observer<RecentContact> deleteObserver = new Observer<RecentContact>() {
        @Override
        public void onEvent(RecentContact recentContact) {
            LogUtil.i(TAG, "onEvent: " + recentContact);
            if (recentContact != null) {
                for (ERPMessage comm : mCommunicationMessages) {
                    if (TextUtils.equals(comm.getId(), recentContact.getContactId()) && comm.getSessionType() == recentContact.getSessionType()) {
                        mCommunicationMessages.remove(comm);
                        mTeamsMessages.remove(comm);
                        LogUtil.i(TAG, "onEvent: mCommunicationMessages.removed " + comm);
                        break;
                    }
                }
                for (ERPMessage comm : mCurrentMessagesDisplayed) {
                    if (TextUtils.equals(comm.getId(), recentContact.getContactId()) && comm.getSessionType() == recentContact.getSessionType()) {
                        mCurrentMessagesDisplayed.remove(comm);
                        LogUtil.i(TAG, "onEvent: mCurrentMessagesDisplayed.removed " + comm);
                        break;
                    }
                }
            } else {
                Iterator<ERPMessage> communicationIterator = mCommunicationMessages.iterator();
                while (communicationIterator.hasNext()) {
                    if (communicationIterator.next().getMessage() instanceof RecentContact) {
                        communicationIterator.remove();
                    }
                }
                Iterator<ERPMessage> displayedIterator = mCurrentMessagesDisplayed.iterator();
                while (displayedIterator.hasNext()) {
                    if (displayedIterator.next().getMessage() instanceof RecentContact) {
                        displayedIterator.remove();
                    }
                }
            }
            refreshMessages(true);
            Log.d("ZG", "BBBBBBBB");
        }
    };
    TeamDataChangedObserver teamDataChangedObserver = new TeamDataChangedObserver() {
        @Override
        public void onUpdateTeams(List<Team> teams) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRemoveTeam(Team team) {
        }
    };
    TeamMemberDataChangedObserver teamMemberDataChangedObserver = new TeamMemberDataChangedObserver() {
        @Override
        public void onUpdateTeamMember(List<TeamMember> members) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRemoveTeamMember(List<TeamMember> member) {
        }
    };
    ContactChangedObserver friendDataChangedObserver = new ContactChangedObserver() {
        @Override
        public void onAddedOrUpdatedFriends(List<String> accounts) {
            refreshMessages(false);
            Log.d("ZG", "DDDDDDDD");
        }

        @Override
        public void onDeletedFriends(List<String> accounts) {
            refreshMessages(false);
            Log.d("ZG", "FFFFFFF");
        }

        @Override
        public void onAddUserToBlackList(List<String> account) {
            refreshMessages(false);
            Log.d("ZG", "AQQQQQQ");
        }

        @Override
        public void onRemoveUserFromBlackList(List<String> account) {
            refreshMessages(false);
            Log.d("ZG", "LLLLLLLLL");
        }
    };

    private Map<String, ERPMessage> cached;

    private void onERPMessageChanged(List<ERPMessage> erpMessages) {
        updateRecentContactsInDataList(erpMessages, mCommunicationMessages);
        updateRecentContactsInDataList(erpMessages, mTeamsMessages);
        // Only the lists that show chats (all, chats, groups) take the changed contacts.
        if (mListDisplayTypeCurrent != LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_REMIND_SYSTEM_MSG && mListDisplayTypeCurrent != LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_TO_DO) {
            updateRecentContactsInDataList(erpMessages, mCurrentMessagesDisplayed);
        }
        cacheMessages.clear();
        refreshMessages(true);
        Log.d("ZG", "AAAAAAAAA");
    }

    private void updateRecentContactsInDataList(List<ERPMessage> erpMessages, List<ERPMessage> destList) {
        // update
        for (ERPMessage erpMessage : erpMessages) {
            int index = -1;
            for (int i = 0; i < destList.size(); i++) {
                ERPMessage d = destList.get(i);
                if (TextUtils.equals(d.getId(), erpMessage.getId()) && erpMessage.getSessionType() == d.getSessionType()) {
                    //此联系人从列表中移除，再插入
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                destList.remove(index);
            }
            destList.add(erpMessage);
            //处理@逻辑
            if (erpMessage.getSessionType() == SessionTypeEnum.Team && cacheMessages.get(erpMessage.getId()) != null) {
                TeamMemberAitHelper.setRecentContactAited((RecentContact) erpMessage.getMessage(), cacheMessages.get(erpMessage.getId()));
            }
        }
    }

    /**
     * 查找消息在列表中的位置(聊天消息)
     */
    private int getItemIndex(String uuid) {
        for (int i = 0; i < mCurrentMessagesDisplayed.size(); i++) {
            ERPMessage erpMessage = mCurrentMessagesDisplayed.get(i);
            if (TextUtils.equals(erpMessage.getRecentMessageId(), uuid)) {
                return i;
            }
        }

        return -1;
    }

    protected void refreshViewHolderByIndex(final int index) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(() -> adapter.notifyItemChanged(index));
    }

    public void setCallback(ERPMessageCallback callback) {
        this.callback = callback;
    }

    private ERPMessageCallback callback;

    private void registerUserInfoObserver() {
        if (userInfoObserver == null) {
            userInfoObserver = accounts -> refreshMessages(false);
            Log.d("ZG", "CCCCCCCC");
        }
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, true);
    }

    private void unregisterUserInfoObserver() {
        if (userInfoObserver != null) {
            NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, false);
        }
    }

    private void updateOfflineContactAited(final RecentContact r) {
        if (r == null) {
            return;
        }
        if (r.getSessionType() != SessionTypeEnum.Team || r.getUnreadCount() <= 0) {
            return;
        }
        List<String> uuid = new ArrayList<>(1);
        uuid.add(r.getRecentMessageId());
        List<IMMessage> messages = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuid);
        if (messages == null || messages.size() < 1) {
            return;
        }
        final IMMessage anchor = messages.get(0);
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD,
                r.getUnreadCount() - 1, false).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> messages, Throwable e) {
                if (code != 200 || messages == null) {
                    return;
                }
                messages.add(0, anchor);
                Set<IMMessage> cacheMessageSet = null;
                for (IMMessage msg : messages) {
                    if (TeamMemberAitHelper.isAitMessage(msg)) {
                        if (cacheMessageSet == null) {
                            cacheMessageSet = new HashSet<>();
                        }
                        cacheMessageSet.add(msg);
                    }
                }
                if (cacheMessageSet == null) {
                    return;
                }
                TeamMemberAitHelper.setRecentContactAited(r, cacheMessageSet);

                // refresh
                if (mCommunicationMessages != null && !mCommunicationMessages.isEmpty()) {
                    for (ERPMessage comm : mCommunicationMessages) {
                        if (TextUtils.equals(comm.getId(), r.getContactId()) && comm.getSessionType() == r.getSessionType()) {
                            comm.setMessage(r);
                            break;
                        }
                    }
                }
                for (ERPMessage comm : mCurrentMessagesDisplayed) {
                    if (TextUtils.equals(comm.getId(), r.getContactId()) && comm.getSessionType() == r.getSessionType()) {
                        comm.setMessage(r);
                        break;
                    }
                }

                notifyDataSetChanged();
            }
        });
    }

    private Observer<CustomNotification> customNotificationObserver = notification -> {
        LogUtil.i(TAG, "unread=" + notification.getConfig().enableUnreadCount + " push=" + notification.getConfig().enablePush + " nick=" + notification.getConfig().enablePushNick);
        Log.d("ZG", "customNotificationObservercustomNotificationObservercustomNotificationObservercustomNotificationObservercustomNotificationObserver");
        try {
            ErpCustomNotificationContent content = JSON.parseObject(notification.getContent(), ErpCustomNotificationContent.class);
            if (content != null) {//message_id为收到自定义消息时返回的
                mMessageIdNeedMakeNotification = content.getMessage_id();
                if (content.getType() == mListDisplayTypeCurrent || mListDisplayTypeCurrent == LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_ALL || content.getType() == LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_REMIND_REMIND_MSG) {
                    changeListDisplayType(mListDisplayTypeCurrent,0);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        LogUtil.i(TAG, "receive custom notification: " + notification.getContent() + " from :"
                + notification.getSessionId() + "/" + notification.getSessionType());
    };

    /**
     * 注册/注销自定义通知消息的接收观察者
     */
    private void registerCustomNotificationObserver(boolean enable) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, enable);
    }

    @Override
    public boolean onBackPressed() {
        LogUtil.i(TAG, "onBackPressed: ");
        if (showTopBar) {
            activity.removeFragment(this);
        }
        return showTopBar;
    }
}
