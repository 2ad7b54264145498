/*
 * Shows the signed-in user's profile page: name, role names and a gender-based avatar read from
 * the shared token payload, plus rows for password change, organization switching, message
 * settings, cache clearing, about and logout. Setup is split across the overridden hooks: initView
 * pads the top bar, initEvent binds views and listeners and picks the external-user layout from
 * the arguments, and initData fills the labels. refreshData re-runs initData to reload the labels.
 * Row taps arrive through onNonFastDoubleClick and either open other screens, call the host
 * MainActivity, or run the logout and cache-clearing flows. Cache clearing has two steps:
 * confirmClearCache measures the IM SDK and Glide caches asynchronously, and clearCache runs only
 * from its confirm dialog.
 */
package com.cydalio.erp.hdsh.erp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.activity.ChangePasswordActivity;
import com.cydalio.erp.hdsh.erp.activity.LoginActivity;
import com.cydalio.erp.hdsh.erp.activity.MsgSettingsActivity;
import com.cydalio.erp.hdsh.erp.activity.SwitchOrganizationActivity;
import com.cydalio.erp.hdsh.erp.constants.ErpConstants;
import com.cydalio.erp.hdsh.erp.glide.GlideCacheUtil;
import com.cydalio.erp.hdsh.erp.util.ActivityStackUtil;
import com.cydalio.erp.hdsh.erp.util.DoubleClickHelper;
import com.cydalio.erp.hdsh.erp.util.SPUtils;
import com.cydalio.erp.hdsh.erp.widget.dialog.ErpCommonDialog;
import com.cydalio.erp.hdsh.im.config.preference.Preferences;
import com.cydalio.erp.hdsh.im.login.LogoutHelper;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.misc.DirCacheFileType;
import com.netease.nimlib.sdk.misc.MiscService;
import com.tencent.smtt.sdk.WebView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 「我的」页面
 */
public class MyFragment extends BaseFragment {

    private static final String TAG = "MyFragment";
    private CircleImageView mAvatar;
    private TextView mTvUserName;
    private TextView mTvPosition;
    private LinearLayout mLlUserAgreement;
    private LinearLayout mLlSwitchOrganization;
    private LinearLayout mLlMsgSettings;
    private View mDividerUserAgreement;
    private View mDividerNewMsgNotification;
    private View mDividerSwitchOrganization;
    private ImageView mIvBack;
    private FrameLayout mFlBackClickArea;
    /**
     * Argument key whose true value switches the page into external-user mode: the back area and
     * organization switching are shown, message settings are hidden, and back presses remove the
     * fragment.
     */
    public static final String BUNDLE_KEY_SHOW_BACK_BUTTON_ON_TOP_BAR = "SHOW_BACK_KEY_ON_TOP_BAR";
    /**
     * Set only from the arguments in initEvent; read by onBackPressed and exposed to callers
     * through isOuterUser().
     */
    private boolean isOuterUser = false;
    /**
     * Counts taps on the user name that DoubleClickHelper reports as double clicks; it goes back
     * to 0 when it reaches six.
     */
    private int clickCount = 0;
    /**
     * Kept on the fragment instance rather than the view, so the padding guard outlives a
     * recreated view while this object lives.
     */
    private boolean mTopBarPaddingAdded;

    public boolean isOuterUser() {
        return isOuterUser;
    }

    /**
     * Bound and made visible only when ErpConstants.X5_WEB_VIEW_DEBUG_MODE_ENABLED is already true
     * at initEvent time; otherwise it stays null.
     */
    private LinearLayout mLlDebugX5WebView;

    /**
     * Fetches the shared user-info holder and the private preferences store that initData and
     * onLogout use.
     */
    public MyFragment() {
        mErpUserInfoTemp = ErpUserInfoTemp.getInstance();
        mSPUtils = SPUtils.getInstance(ErpConstants.SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the arguments that initEvent later reads for BUNDLE_KEY_SHOW_BACK_BUTTON_ON_TOP_BAR.
     */
    public MyFragment(Bundle bundle) {
        setArguments(bundle);
    }

    @Override
    protected String getFragmentTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected int getTitleBarContainerId() {
        return R.id.ll_title_bar_container;
    }

    @Override
    protected void initView() {
        View myTopBar = findViewById(R.id.ll_title_bar);
        int paddingLeft = myTopBar.getPaddingLeft();
        int paddingTop = myTopBar.getPaddingTop();
        int paddingRight = myTopBar.getPaddingRight();
        int paddingBottom = myTopBar.getPaddingBottom();
        // Adds the status bar height to the top padding so the title bar content sits below the
        // status bar, once: a recreated view reuses the padded one. The other paddings stay as laid out.
        if (!mTopBarPaddingAdded) {
            mTopBarPaddingAdded = true;
            myTopBar.setPadding(paddingLeft, paddingTop + ScreenUtil.getStatusBarHeight(activity), paddingRight, paddingBottom);
        }
    }

    @Override
    protected void initEvent() {
        // The user info block and the avatar are registered here but have no case in
        // onNonFastDoubleClick, so their taps reach the default branch.
        findViewById(R.id.ll_user_simple_info).setOnClickListener(this);
        findViewById(R.id.civ_avator).setOnClickListener(this);
        findViewById(R.id.ll_change_pwd).setOnClickListener(this);
        findViewById(R.id.ll_user_agreement).setOnClickListener(this);
        findViewById(R.id.ll_clear_cache).setOnClickListener(this);
        findViewById(R.id.ll_about_us).setOnClickListener(this);
        mLlSwitchOrganization = findViewById(R.id.ll_switch_organization);
        mLlSwitchOrganization.setOnClickListener(this);
        mLlUserAgreement = findViewById(R.id.ll_user_agreement);
        mLlMsgSettings = findViewById(R.id.ll_msg_settings);
        mLlMsgSettings.setOnClickListener(this);
        findViewById(R.id.ll_logout).setOnClickListener(this);
        mAvatar = findViewById(R.id.civ_avator);
        mTvUserName = findViewById(R.id.tv_username);
        mTvPosition = findViewById(R.id.tv_position);
        mFlBackClickArea = findViewById(R.id.fl_back_click_area);
        mIvBack = findViewById(R.id.iv_back);
        mFlBackClickArea.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mDividerUserAgreement = findViewById(R.id.divider_user_agreement);
        mDividerNewMsgNotification = findViewById(R.id.divider_new_msg_notification);
        mDividerSwitchOrganization = findViewById(R.id.divider_switch_organization);
        if (ErpConstants.X5_WEB_VIEW_DEBUG_MODE_ENABLED) {
            mLlDebugX5WebView = findViewById(R.id.ll_debug_x5_web_view);
            mLlDebugX5WebView.setVisibility(View.VISIBLE);
            mLlDebugX5WebView.setOnClickListener(this);
        }
        // The user agreement row and its divider are hidden for every user, in both the internal
        // and external layouts.
        mLlUserAgreement.setVisibility(View.GONE);
        mDividerUserAgreement.setVisibility(View.GONE);
        // Missing arguments leave isOuterUser false, which keeps the internal-user layout.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isOuterUser = bundle.getBoolean(BUNDLE_KEY_SHOW_BACK_BUTTON_ON_TOP_BAR, false);
        }
        if (isOuterUser) {
            changeUIForExternalUser();
        }
        // Hidden debug entry: on the sixth tap for which DoubleClickHelper.isOnDoubleClick()
        // returns true, the counter resets. If the global X5 debug flag was off, it is turned on
        // and WebView contents debugging is enabled; then the debug fragment opens. Taps that are
        // not reported as double clicks leave the count unchanged.
        mTvUserName.setOnClickListener(view -> {
            if (DoubleClickHelper.isOnDoubleClick()) {
                if (++clickCount == 6) {
                    clickCount = 0;
                    if (!ErpConstants.X5_WEB_VIEW_DEBUG_MODE_ENABLED) {
                        ErpConstants.X5_WEB_VIEW_DEBUG_MODE_ENABLED = true;
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // Enabling WebView debugging is posted to the UI thread and is skipped
                            // when getActivity() returns null.
                            activity.runOnUiThread(() -> WebView.setWebContentsDebuggingEnabled(true));
                        }
                    }
                    // Reached on every sixth counted tap, so once the flag is on, the debug page
                    // opens again every six counted taps.
                    getMainActivity().showDebugX5WebViewFragment();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // With no token payload, nothing is updated and the earlier labels and avatar stay.
        TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
        if (tokenPayload != null) {
            // Labels are blanked first, so a payload with an empty name or role does not keep the
            // previous user's text.
            mTvUserName.setText("");
            mTvPosition.setText("");
            String name = tokenPayload.getName();
            if (!TextUtils.isEmpty(name)) {
                mTvUserName.setText(name);
            }
            String roleNames = tokenPayload.getRoleNames();
            if (!TextUtils.isEmpty(roleNames)) {
                mTvPosition.setText(roleNames);
            }
            // Gender code "0" picks the woman portrait and "1" the man portrait; any other value,
            // or an empty one, keeps the default portrait.
            String gender = tokenPayload.getUser_Gender();
            int avatarResId = R.drawable.head_portrait_default;
            if (!TextUtils.isEmpty(gender)) {
                if ("0".equals(gender)) {
                    avatarResId = R.drawable.head_portrait_woman;
                }
                if ("1".equals(gender)) {
                    avatarResId = R.drawable.head_portrait_man;
                }
            }
            mAvatar.setImageResource(avatarResId);
        }
    }

    @Override
    protected void onNonFastDoubleClick(View v, int viewId) {
        switch (viewId) {
            case R.id.fl_back_click_area:
            case R.id.iv_back:
                // For an internal user, onBackPressed removes nothing and returns false.
                onBackPressed();
                break;
            case R.id.ll_msg_settings:
                goToMsgSettingsPage();
                break;
            case R.id.ll_switch_organization:
                switchOrganization();
                break;
            case R.id.ll_about_us:
                getMainActivity().showAboutUsFragment();
                break;
            case R.id.ll_change_pwd:
                startActivity(new Intent(activity, ChangePasswordActivity.class));
                break;
            case R.id.ll_logout:
                // Logout runs only from the dialog's right-hand confirm button.
                new ErpCommonDialog.Builder(activity)
                        .setRightBtnText("确定")
                        .setMessage("确定要退出登录吗？")
                        .setRightBtnClickListener(view -> onLogout())
                        .setLeftBtnText("取消")
                        .create().show();
                break;
            case R.id.ll_clear_cache:
                confirmClearCache();
                break;
            case R.id.ll_debug_x5_web_view:
                getMainActivity().showDebugX5WebViewFragment();
                break;
            default:
                break;
        }
    }

    private void goToMsgSettingsPage() {
        startActivity(new Intent(activity, MsgSettingsActivity.class));
    }

    private void switchOrganization() {
        Intent intent = new Intent(activity, SwitchOrganizationActivity.class);
        // Started from the activity rather than this fragment, so the result for
        // REQUEST_CODE_SWITCH_ORGANIZATION goes to the activity's onActivityResult.
        activity.startActivityForResult(intent, ErpConstants.REQUEST_CODE_SWITCH_ORGANIZATION);
    }

    private void onLogout() {
        // Persisted user info, both in-memory tokens and the IM token are blanked first; then the
        // IM session is ended.
        mSPUtils.put(ErpConstants.SP_KEY_ERP_USER_INFO_TEMP, "");
        mErpUserInfoTemp.setAccessToken("");
        mErpUserInfoTemp.setRefreshToken("");
        Preferences.saveUserToken("");
        LogoutHelper.logout();
        // The login screen is started before the rest are finished, so the class-based exclusion
        // keeps it as the screen that remains.
        LoginActivity.start(activity);
        ActivityStackUtil.getInstance().finishAllActivitiesExceptByClass(LoginActivity.class);
    }

    private void confirmClearCache() {
        // Measures the same five IM cache types that clearCache later clears.
        List<DirCacheFileType> typeList = new ArrayList<>();
        typeList.add(DirCacheFileType.AUDIO);
        typeList.add(DirCacheFileType.THUMB);
        typeList.add(DirCacheFileType.IMAGE);
        typeList.add(DirCacheFileType.VIDEO);
        typeList.add(DirCacheFileType.OTHER);
        // The size query is asynchronous, and onResult runs whatever the result code is, so a
        // failed query with a null size counts as zero IM cache.
        NIMClient.getService(MiscService.class).getSizeOfDirCache(typeList, 0, 0)
                .setCallback(new RequestCallbackWrapper<Long>() {
                    @Override
                    public void onResult(int code, Long cacheSize, Throwable exception) {
                        long glideDiskCache = 0;
                        // Glide's folder is sized inside the callback; an exception while sizing
                        // is logged and the Glide part stays 0.
                        File glideCacheDir = Glide.getPhotoCacheDir(activity, ErpConstants.DEFAULT_GLIDE_IMAGE_CACHE_DIR_NAME);
                        if (glideCacheDir != null && glideCacheDir.exists()) {
                            try {
                                glideDiskCache = GlideCacheUtil.getInstance().getFolderSize(glideCacheDir);
                            } catch (Exception e) {
                                LogUtil.e(TAG, "onResult: ", e);
                            }
                        }
                        LogUtil.i(TAG, "onResult: glideDiskCache--> " + glideDiskCache);
                        long totalCacheSize = (cacheSize == null ? 0 : cacheSize) + glideDiskCache;
                        LogUtil.i(TAG, "onResult: totalCaCheInLong--> " + totalCacheSize);
                        // Under 0.01 MB counts as nothing to clear.
                        if (totalCacheSize >= 10485.76) {
                            // Bytes become megabytes with two decimals; for example, 5,242,880
                            // bytes shows as "5.00 M". The threshold above is 0.01 × 1024 × 1024 =
                            // 10485.76 bytes.
                            String msgCacheSizeText = String.format("%.2f M", (float) totalCacheSize / (1024 * 1024));
                            new ErpCommonDialog.Builder(getActivity())
                                    .setMessage("(" + msgCacheSizeText + ")确认清除吗?")
                                    .setLeftBtnText("取消")
                                    .setRightBtnText("确认")
                                    .setRightBtnClickListener(view -> clearCache())
                                    .create().show();
                        } else {
                            showShortToast("很干净无需清理(*^▽^*)");
                        }
                    }
                });
    }

    /**
     * Clears the same five IM cache types that confirmClearCache measures.
     */
    private void clearCache() {
        List<DirCacheFileType> typeList = new ArrayList<>();
        typeList.add(DirCacheFileType.AUDIO);
        typeList.add(DirCacheFileType.THUMB);
        typeList.add(DirCacheFileType.IMAGE);
        typeList.add(DirCacheFileType.VIDEO);
        typeList.add(DirCacheFileType.OTHER);
        // The callback clears Glide's cache and shows the toast whatever the IM result code is, so
        // both happen even when the IM clear reports a failure.
        NIMClient.getService(MiscService.class).clearDirCache(typeList, 0, 0)
                .setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        GlideCacheUtil.getInstance().clearImageAllCache(activity);
                        showShortToast("所有缓存已清除");
                    }
                });
    }

    /**
     * Re-reads the current token payload into the name, role and avatar views; initEvent must
     * already have bound those views.
     */
    public void refreshData() {
        initData();
    }

    /**
     * 外部人员切换当前页面显示样式为可以退回上一页
     */
    private void changeUIForExternalUser() {
        mFlBackClickArea.setVisibility(View.VISIBLE);
        // External users get the organization switch row and its divider, but lose message
        // settings and its divider.
        mLlSwitchOrganization.setVisibility(View.VISIBLE);
        mLlMsgSettings.setVisibility(View.GONE);
        mDividerNewMsgNotification.setVisibility(View.GONE);
        mDividerSwitchOrganization.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true (press handled) only in external-user mode, after removing this fragment;
        // otherwise false leaves the press to the host.
        if (isOuterUser) {
            activity.removeFragment(this);
        }
        return isOuterUser;
    }

    @Override
    public boolean shouldShowBottomTab() {
        // Decided by the activity's own outer-user state, not by this fragment's argument.
        return !activity.isOuterUser();
    }
}
