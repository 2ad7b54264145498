package com.cydalio.erp.hdsh.erp.popupwindow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.cucc.httprequestlib.temp.entity.Organization;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.activity.BaseActivity;
import com.cydalio.erp.hdsh.erp.adapter.OrganizationListInPopupAdapter;
import com.cydalio.erp.hdsh.erp.util.organization.SwitchOrganizationUtil;
import com.netease.nim.uikit.common.util.log.LogUtil;

/**
 * 消息页标题下拉的机构列表，点击某个机构即切换到该机构，成功后关闭并通知监听者。
 */
public class SwitchOrganizationPopupWindow extends PopupWindow {

    private static final String TAG = "SwitchOrgPopupWindow";

    private final BaseActivity mActivity;
    private final OrganizationListInPopupAdapter mAdapter;
    private final SwitchOrganizationUtil mSwitchOrganizationUtil;
    private OnSwitchOrganizationSuccessListener mOnSwitchOrganizationSuccessListener;

    public interface OnSwitchOrganizationSuccessListener {
        void onSwitchOrganizationSuccess();
    }

    public SwitchOrganizationPopupWindow(BaseActivity activity) {
        super(activity);
        mActivity = activity;
        mSwitchOrganizationUtil = SwitchOrganizationUtil.getInstance();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_switch_organization, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 点击外部关闭
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view_organizations);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new OrganizationListInPopupAdapter(R.layout.item_organization_popup);
        mAdapter.setOnItemClickListener((adapter, view, position) -> switchTo(mAdapter.getItem(position)));
        recyclerView.setAdapter(mAdapter);
        initData();
    }

    public void setOnSwitchOrganizationSuccessListener(OnSwitchOrganizationSuccessListener listener) {
        mOnSwitchOrganizationSuccessListener = listener;
    }

    /**
     * 从当前的登录信息重新读取机构列表(当前机构在首位)。
     */
    public void initData() {
        mSwitchOrganizationUtil.init(mActivity);
        mAdapter.setList(mSwitchOrganizationUtil.getAllOrganizations());
    }

    private void switchTo(Organization organization) {
        LogUtil.i(TAG, "switchTo: " + organization);
        mSwitchOrganizationUtil.switchOrganization(organization, new SwitchOrganizationUtil.OnSwitchOrganizationListener() {
            @Override
            public void onSuccess() {
                dismiss();
                if (mOnSwitchOrganizationSuccessListener != null) {
                    mOnSwitchOrganizationSuccessListener.onSwitchOrganizationSuccess();
                }
                Toast.makeText(mActivity, "切换组织成功！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(String msg) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void onDestroy() {
        if (isShowing()) {
            dismiss();
        }
        mOnSwitchOrganizationSuccessListener = null;
        mSwitchOrganizationUtil.onDestroy();
    }
}
