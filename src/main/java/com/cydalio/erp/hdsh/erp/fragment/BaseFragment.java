/*
 * Base for the app's fragments, giving them a fixed setup order and shared services. onAttach
 * keeps the host when it is a BaseActivity. onCreateView inflates the content layout only once and
 * reuses it. onViewCreated then loads the user-info singleton, preferences, network manager and a
 * disposable container before calling initView, initEvent and initData in that order, so
 * subclasses can use these fields in all three. It also provides a status-bar setup, a null-safe
 * view lookup, double-click filtering, toasts, and onDestroy cleanup of requests and the status
 * bar.
 */
package com.cydalio.erp.hdsh.erp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.hdsh.erp.activity.BaseActivity;
import com.cydalio.erp.hdsh.erp.activity.MainActivity;
import com.cydalio.erp.hdsh.erp.util.CheckFastDoubleClickUtil;
import com.cydalio.erp.hdsh.erp.util.SPUtils;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "BaseFragment";

    protected View mContentView = null;
    /**
     * Set only when the host context is a BaseActivity; otherwise it stays null, and code that
     * dereferences it will throw.
     */
    protected BaseActivity activity = null;
    protected ErpUserInfoTemp mErpUserInfoTemp;
    protected SPUtils mSPUtils;
    protected CompositeDisposable mDisposables;
    protected NetWorkRequestManager mNetWorkRequestManager;
    private Handler mHandler;
    private MainActivity mMainActivity;
    private boolean mTitleBarPaddingAdded;

    /**
     * 获取Handler，首次调用时创建。
     */
    protected Handler getHandler() {
        // Lazily created; the no-argument Handler constructor binds to the looper of the calling
        // thread, so the first call should come from the thread that posts are meant for.
        if(mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }

    public BaseFragment() {
    }

    public BaseFragment(Bundle bundle) {
        setArguments(bundle);
    }


    protected abstract @IdRes int getTitleBarContainerId();
    protected abstract int getContentLayoutId();
    protected abstract void initView();
    protected abstract void initEvent();
    protected abstract void initData();
    protected abstract String getFragmentTag();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in a field, so when the fragment's view is recreated the same
        // view object is returned instead of being inflated again.
        if (mContentView == null) {
            mContentView = inflater.inflate(getContentLayoutId(), container, false);
        }
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These fields must be set before the init hooks below run, because subclasses read them
        // there.
        mErpUserInfoTemp = ErpUserInfoTemp.getInstance();
        mSPUtils = SPUtils.getInstance("CydaLioErpSP", Context.MODE_PRIVATE);
        if (mDisposables == null) {
            mDisposables = new CompositeDisposable();
        }
        mNetWorkRequestManager = NetWorkRequestManager.getInstance();
        dealImmersionBar();
        initView();
        initEvent();
        initData();
    }

    private void dealImmersionBar() {
        // Requires activity to be non-null, so the host must be a BaseActivity. The title bar's
        // top padding grows by the status bar height only once per content view, which
        // mTitleBarPaddingAdded ensures.
        if(activity.isImmersionBarEnabled()) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(isStatusBarDarkFontEnabled())
                    .init();


            View titleBarContainerView = findViewById(getTitleBarContainerId());
            // A recreated view reuses mContentView, whose title bar already has the padding.
            if(titleBarContainerView != null && !mTitleBarPaddingAdded) {
                mTitleBarPaddingAdded = true;
                //上边距增加状态栏的高度
                titleBarContainerView.setPadding(titleBarContainerView.getPaddingLeft(),
                        titleBarContainerView.getPaddingTop()+ScreenUtil.getStatusBarHeight(activity),
                        titleBarContainerView.getPaddingRight(),
                        titleBarContainerView.getPaddingBottom());
            }
        }
    }

    protected boolean isStatusBarDarkFontEnabled() {
        return false;
    }

    /**
     * 在contentView中查找View，未找到或出错时返回null
     */
    protected <T extends View> T findViewById(@IdRes int id) {
        // Returns null when the content view is not yet inflated, when the id is absent, or when
        // the lookup throws. Callers must check the result or be sure the view exists.
        try {
            View findView = null;
            if(mContentView != null) {
                findView = mContentView.findViewById(id);
            }
            if(findView != null) {
                //noinspection unchecked
                return (T)findView;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "findViewById: ", e);
        }
        return null;
    }

    /**
     * 过滤快速重复点击，非重复的点击交给onNonFastDoubleClick处理
     */
    @SuppressLint("NonConstantResourceId")
    @Deprecated
    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // The view id is used as a string key, so id 2131230800 becomes "2131230800", and repeated
        // taps on the same view within the helper's window are dropped.
        if(CheckFastDoubleClickUtil.getInstance().isFastDoubleClick(viewId + "")) {
            LogUtil.i(TAG, "onClick: 重复点击，不做操作。viewId--> " + viewId);
            return;
        }
        onNonFastDoubleClick(v, viewId);
    }

    protected void showShortToast(String toastMsg) {
        // Empty or null messages are only logged, so callers need no null check before calling.
        if(!TextUtils.isEmpty(toastMsg)) {
            Toast.makeText(getContext(), toastMsg, Toast.LENGTH_SHORT).show();
        } else {
            LogUtil.e(TAG, "showShortToast: toastMsg == " + toastMsg);
        }
    }

    protected void showLongToast(String toastMsg) {
        if(!TextUtils.isEmpty(toastMsg)) {
            Toast.makeText(getContext(), toastMsg, Toast.LENGTH_LONG).show();
        } else {
            LogUtil.e(TAG, "showLongToast: toastMsg == " + toastMsg);
        }
    }

    /**
     * 防止快速重复点击的点击事件方法过滤，子类直接重写即可。
     */
    @SuppressWarnings("unused")
    protected void onNonFastDoubleClick(View viewInstance, int viewId) {
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean onBackPressed() {
        LogUtil.d(TAG, "onBackPressed: fragment--> " + getFragmentTag());
        return false;
    }

    protected MainActivity getMainActivity() {
        // The cast is cached after the first success. If the host is not a MainActivity this
        // returns null each time.
        if(mMainActivity == null && activity instanceof MainActivity) {
            mMainActivity = (MainActivity) activity;
        }
        return mMainActivity;
    }

    /**
     * 子类重写该方法，标识是否要显示底部的tab页，默认不显示。
     */
    public boolean shouldShowBottomTab() {
        return false;
    }

    protected void disposeNetWorkRequest() {
        // Disposal runs only when the container holds at least one request. The field is then set
        // to null, and onViewCreated creates a new container the next time a view is created.
        if(mDisposables != null && mDisposables.size() > 0 && !mDisposables.isDisposed()) {
            mDisposables.dispose();
            mDisposables.clear();
            mDisposables = null;
        }
    }

    @Override
    public void onDestroy() {
        // Cleanup runs while the fragment still has its host, also when it was removed. The host
        // activity's own second call after it has been destroyed skips it.
        if(getHost() != null) {
            disposeNetWorkRequest();
            ImmersionBar.destroy(this);
            LogUtil.i(TAG, "onDestroy: ImmersionBar has been destroyed.");
        }
        super.onDestroy();
    }
}
