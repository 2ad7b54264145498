/*
 * The message home page: a title showing the current organization name with a drop-down to switch
 * organizations, five radio tabs that pick the message list type, and a child ERPMessagesFragment
 * that shows the list. The base class runs initView, which adds the child fragment, then
 * initEvent, which wires the drop-down and tabs, then initData, which fills the title. A
 * successful switch in the popup refreshes the title and tells the host, which must implement
 * OnMessageFragmentEventListener. refreshData lets the host update the title and list from
 * outside.
 */
package com.cydalio.erp.hdsh.erp.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.activity.MainActivity;
import com.cydalio.erp.hdsh.erp.popupwindow.SwitchOrganizationPopupWindow;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

/**
 * 消息主页。
 * 在此显示最近的联系人（最近的会话）列表，并可切换机构。
 */
public class MessageFragment extends BaseFragment {
    private static final String TAG = "MessageFragment";

    private LinearLayout mLlTitleSwitch;
    private TextView mTvTitleCurrentOrg;
    private CheckBox mCheckSwitchOrg;
    private RadioGroup mRadioGroupSwitchMsgType;
    private CardView mCardViewRecentContactsContainer;
    private RadioButton rbAllMsg;
    private RadioButton rbCommunicationMsg;
    private RadioButton rbCcMsg;
    private RadioButton rbUpcomingMsg;
    private RadioButton rbRemindMsg;

    private SwitchOrganizationPopupWindow mSwitchOrganizationPopupWindow = null;
    private ERPMessagesFragment mErpMessagesFragment;

    /**
     * 切换机构的popup窗口显示时的水平偏移量。
     */
    private int mPopupWindowXOff = 0;
    /**
     * Zero means not yet computed. The value is 120dp converted to pixels, scaled by the factor,
     * then negated and truncated. At density 2 this gives 240px × 0.15873 ≈ 38.1, which yields
     * -38, shifting the popup left. If the result is 0, it is recomputed on each call.
     */
    private int getPopupWindowXOff() {
        if(mPopupWindowXOff == 0) {
            //像素单位转换：dp to px
            mPopupWindowXOff = (int) -(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60F * 2, getResources().getDisplayMetrics()) * 0.158730158730159F);
        }
        return mPopupWindowXOff;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected @IdRes int getTitleBarContainerId() {
        return R.id.ll_title_bar_container;
    }

    @Override
    protected String getFragmentTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected void initView() {
        //动态设置顶部布局的上padding，增加状态栏的高度。
        View contentView = findViewById(R.id.ll_content);
        // Adds the status bar height to the content's top padding, separate from the title-bar
        // padding that the base class may add.
        contentView.setPadding(contentView.getPaddingLeft(),
                contentView.getPaddingTop()+ ScreenUtil.getStatusBarHeight(activity),
                contentView.getPaddingRight(),
                contentView.getPaddingBottom());

        mLlTitleSwitch = findViewById(R.id.ll_title_switch);
        mTvTitleCurrentOrg = findViewById(R.id.tv_current_org);
        mCheckSwitchOrg = findViewById(R.id.checkbox_drop_down);

        mRadioGroupSwitchMsgType = findViewById(R.id.radio_group_switch_msg_type);
        mCardViewRecentContactsContainer = findViewById(R.id.cardview_recent_contacts);

        rbAllMsg = findViewById(R.id.rb_all_msg);
        rbCommunicationMsg = findViewById(R.id.rb_communication_msg);
        rbCcMsg = findViewById(R.id.rb_cc_msg);
        rbUpcomingMsg = findViewById(R.id.rb_upcoming_msg);
        rbRemindMsg = findViewById(R.id.rb_remind_msg);

        // This runs before initEvent attaches the group listener, so the initial selection calls
        // neither changeTabBg nor changeListDisplayType.
        mRadioGroupSwitchMsgType.check(R.id.rb_all_msg);

        addRecentContactsFragment();
    }

    private void initCurrentOrgTitleName() {
        LogUtil.i(TAG, "initCurrentOrgTitleName: ");
        // Clearing first keeps an old organization name from staying visible when the payload or
        // tenant name is missing.
        mTvTitleCurrentOrg.setText("");
        TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
        if(tokenPayload != null) {
            String tenantName = tokenPayload.getTenantName();
            if (!TextUtils.isEmpty(tenantName)) {
                mTvTitleCurrentOrg.setText(tenantName);
            }
        }
    }

    @Override
    protected void initEvent() {
        mLlTitleSwitch.setOnClickListener(this);

        // Only checking opens the popup. The popup is built once, and later openings call initData
        // on the existing instance instead. Its dismiss listener unchecks the box, so the next tap
        // checks it again and reopens the popup.
        mCheckSwitchOrg.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                if(mSwitchOrganizationPopupWindow == null) {
                    mSwitchOrganizationPopupWindow = new SwitchOrganizationPopupWindow(activity);
                    mSwitchOrganizationPopupWindow.setOnSwitchOrganizationSuccessListener(() -> {
                        initCurrentOrgTitleName();
                        //同时通知监听者机构已切换
                        if(mOnMessageFragmentEventListener != null) {
                            mOnMessageFragmentEventListener.onSwitchOrganizationSuccess();
                        }
                    });
                    mSwitchOrganizationPopupWindow.setOnDismissListener(() -> {
                        if(buttonView.isChecked()) {
                            buttonView.setChecked(false);
                        }
                    });
                } else {
                    mSwitchOrganizationPopupWindow.initData();
                }
                mSwitchOrganizationPopupWindow.showAsDropDown(mCheckSwitchOrg, getPopupWindowXOff(), 0);
            }
        });

        // Each tab maps to an index for changeTabBg and a list type for the child fragment. This
        // needs mErpMessagesFragment to have been set by addRecentContactsFragment.
        mRadioGroupSwitchMsgType.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_all_msg:
                    changeTabBg(0);
                    mErpMessagesFragment.changeListDisplayType(ERPMessagesFragment.LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_ALL, 0);
                    break;
                case R.id.rb_communication_msg:
                    changeTabBg(1);
                    mErpMessagesFragment.changeListDisplayType(ERPMessagesFragment.LIST_DISPLAY_TYPE_IM_RECENT_CONTACTS_COMMUNICATION, 0);
                    break;
                case R.id.rb_cc_msg:
                    changeTabBg(2);
                    mErpMessagesFragment.changeListDisplayType(ERPMessagesFragment.LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_CC, 0);
                    break;
                case R.id.rb_upcoming_msg:
                    changeTabBg(3);
                    mErpMessagesFragment.changeListDisplayType(ERPMessagesFragment.LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_TO_DO, 0);
                    break;
                case R.id.rb_remind_msg:
                    changeTabBg(4);
                    mErpMessagesFragment.changeListDisplayType(ERPMessagesFragment.LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_REMIND_SYSTEM_MSG, 0);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Exactly one tab gets its selected background when the index is 0 to 4; any other index
     * leaves all five unselected.
     */
    private void changeTabBg(int index){
        //设置选中tab的背景，其余tab设为未选中背景
        rbAllMsg.setBackgroundResource(index==0? R.drawable.tab_all_sel : R.drawable.tab_all_nor);
        rbCommunicationMsg.setBackgroundResource(index==1? R.drawable.tab_communicate_sel : R.drawable.tab_communicate_nor);
        rbCcMsg.setBackgroundResource(index==2? R.drawable.tab_group_sel : R.drawable.tab_group_nor);
        rbUpcomingMsg.setBackgroundResource(index==3? R.drawable.tab_todo_sel : R.drawable.tab_todo_nor);
        rbRemindMsg.setBackgroundResource(index==4? R.drawable.tab_remind_sel : R.drawable.tab_remind_nor);
    }

    @Override
    protected void initData() {
        initCurrentOrgTitleName();
    }

    @Override
    protected void onNonFastDoubleClick(View viewInstance, int viewId) {
        // Toggling the checkbox fires its change listener, so a tap on the title row opens the
        // popup the same way a tap on the checkbox does.
        if(viewId == R.id.ll_title_switch) {
            mCheckSwitchOrg.setChecked(!mCheckSwitchOrg.isChecked());
        }
    }

    /**
     * 动态添加最近联系人的fragment
     */
    private void addRecentContactsFragment(){
        // The host must be a MainActivity, or this cast throws. A null activity only logs, which
        // leaves mErpMessagesFragment unset.
        MainActivity activity = (MainActivity) getActivity();
        if(activity != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Looking up the existing child by tag avoids adding a second copy when the child
            // fragment manager already holds one, for example after a restore.
            // commitAllowingStateLoss lets the commit go ahead even after state has been saved.
            Fragment findFragment = getChildFragmentManager().findFragmentByTag("ERPMessagesFragment");
            if (findFragment != null) {
                mErpMessagesFragment = (ERPMessagesFragment) findFragment;
                fragmentTransaction.show(mErpMessagesFragment);
            } else {
                mErpMessagesFragment = new ERPMessagesFragment();
                fragmentTransaction.add(R.id.cardview_recent_contacts, mErpMessagesFragment, "ERPMessagesFragment");
            }
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            LogUtil.e(TAG, "addRecentContactsFragment: Can't add fragment,activity is null");
        }
    }

    /**
     * 刷新界面
     */
    public void refreshData() {
        // Must be called only after initView has run, because both the title view and the child
        // fragment are dereferenced.
        initCurrentOrgTitleName();
        mErpMessagesFragment.refreshMessageList();
    }

    private OnMessageFragmentEventListener mOnMessageFragmentEventListener;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener makes attach fail with a message naming
            // that host.
            mOnMessageFragmentEventListener = (OnMessageFragmentEventListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnMessageFragmentEventListener");
        }
    }

    @Override
    public void onDestroy() {
        // The popup is torn down before the listener reference is cleared and the base cleanup
        // runs.
        if(mSwitchOrganizationPopupWindow != null) {
            mSwitchOrganizationPopupWindow.onDestroy();
        }
        mOnMessageFragmentEventListener = null;
        super.onDestroy();
    }

    @Override
    public boolean shouldShowBottomTab() {
        return !activity.isOuterUser();
    }

    /**
     * Implemented by the host activity; its single callback is invoked after the popup reports a
     * successful organization switch and the title has been refreshed.
     */
    public interface OnMessageFragmentEventListener {
        void onSwitchOrganizationSuccess();
    }
}
