/*
 * Lists the user's organizations and switches to the one the user taps, reporting the outcome to
 * the caller through the activity result. initView finds the views and builds the layout manager
 * and item decoration. initData calls init on SwitchOrganizationUtil before reading the list.
 * After each successful switch, initData runs again to rebuild the list, so every step in it must
 * be safe to repeat. An empty list sets a cancelled result and closes the screen.
 */
package com.cydalio.erp.hdsh.erp.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.animation.SlideInBottomAnimation;
import com.cydalio.cucc.httprequestlib.temp.entity.Organization;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.adapter.OrganizationListAdapter;
import com.cydalio.erp.hdsh.erp.util.organization.SwitchOrganizationUtil;
import com.cydalio.erp.hdsh.erp.widget.itemdecoration.DefaultItemDecoration;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.ArrayList;

public class SwitchOrganizationActivity extends BaseActivity {

    private static final String TAG = "SwitchOrganizationActiv";

    private FrameLayout mFlBackClickArea;

    private RecyclerView mRVOrganizations;
    private RecyclerView.LayoutManager mRVLayoutManager;
    private DefaultItemDecoration mDefaultItemDecoration;

    private OrganizationListAdapter mOrganizationListAdapter;

    private SwitchOrganizationUtil mSwitchOrganizationUtil;

    @Override
    protected void initView() {

        mFlBackClickArea = findViewById(R.id.fl_back_click_area);

        mRVOrganizations = findViewById(R.id.recycler_view_organizations);
        mRVLayoutManager = new LinearLayoutManager(getApplicationContext());
        // Built once here; initData only attaches it, so reloads reuse the same instance.
        mDefaultItemDecoration = DefaultItemDecoration.getDefaultItemDecoration(getApplicationContext(), 0, 11f);
        mSwitchOrganizationUtil = SwitchOrganizationUtil.getInstance();
    }

    @Override
    protected void initEvent() {
        mFlBackClickArea.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // init must run before getAllOrganizations; it runs again on every reload.
        mSwitchOrganizationUtil.init(mContext);
        ArrayList<Organization> organizations = mSwitchOrganizationUtil.getAllOrganizations();
        if (organizations.isEmpty()) {
            onNoOrganizationsFound();
            return;
        }
        // A new adapter is built on each reload over this call's list, so click positions index
        // the current list.
        mOrganizationListAdapter = new OrganizationListAdapter(R.layout.item_organization, organizations);
        mOrganizationListAdapter.setAnimationEnable(true);
        // false replays the slide-in animation whenever an item is bound, not only the first time
        // it appears.
        mOrganizationListAdapter.setAnimationFirstOnly(false);
        mOrganizationListAdapter.setAdapterAnimation(new SlideInBottomAnimation());
        mOrganizationListAdapter.setOnItemClickListener((adapter, view, position) -> {
            Organization clickedOrganization = organizations.get(position);
            LogUtil.i(TAG, "initData: clickedOrganization--> " + clickedOrganization);
            mSwitchOrganizationUtil.switchOrganization(clickedOrganization, new SwitchOrganizationUtil.OnSwitchOrganizationListener() {
                @Override
                public void onSuccess() {
                    // The last outcome set is what the caller receives: a later failed switch
                    // replaces this with RESULT_CANCELED.
                    setResult(RESULT_OK);
                    initData();
                    showShortToast("切换组织成功！");
                }

                @Override
                public void onFailed(String msg) {
                    setResult(RESULT_CANCELED);
                    showLongToast(msg);
                }
            });
        });
        mRVOrganizations.setLayoutManager(mRVLayoutManager);
        // initData runs again after each successful switch; this check keeps the decoration from
        // being added twice.
        if(mRVOrganizations.getItemDecorationCount() == 0){
            mRVOrganizations.addItemDecoration(mDefaultItemDecoration);
        }
        mRVOrganizations.setAdapter(mOrganizationListAdapter);
    }

    private void onNoOrganizationsFound() {
        setResult(RESULT_CANCELED);
        showShortToast("无法获取到您的组织列表,请稍后再试");
        // onBackPressed here only finishes, so the cancelled result reaches the caller.
        onBackPressed();
    }

    @Override
    protected void onNonFastDoubleClick(View v, int id) {
        if (id == R.id.fl_back_click_area) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_switch_organization;
    }
}
