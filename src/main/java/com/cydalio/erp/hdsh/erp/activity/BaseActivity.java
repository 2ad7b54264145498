/*
 * Gives the app's screens a common base. onCreate sets the layout and creates the shared helpers:
 * handler, preference store, disposable container, network manager and user-info singleton. It
 * then optionally sets up an immersive status bar and calls the subclass hooks initView, initEvent
 * and initData in that order. Clicks are filtered for rapid repeats before reaching
 * onNonFastDoubleClick, and fragments are shown or hidden under a tag equal to their class simple
 * name. The runtime-permission flow stores its arguments in fields so that a rationale dialog or a
 * return from the settings screen can repeat the same request.
 */
package com.cydalio.erp.hdsh.erp.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.constants.ErpConstants;
import com.cydalio.erp.hdsh.erp.permission.RuntimeRationale;
import com.cydalio.erp.hdsh.erp.util.ActivityStackUtil;
import com.cydalio.erp.hdsh.erp.util.CheckFastDoubleClickUtil;
import com.cydalio.erp.hdsh.erp.util.SPUtils;
import com.cydalio.erp.hdsh.erp.util.location.MapUtil;
import com.cydalio.erp.hdsh.erp.widget.dialog.ErpCommonDialog;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description: 基础的Activity，主要将窗口的初始化统一
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Permissions from the latest request that were not yet granted; the rationale dialog and
     * onActivityResult pass this array back into requestPermission.
     */
    protected String[] mPermissionsNeedRequested;
    /**
     * Collects network subscriptions so disposeNetWorkRequest can cancel them in onDestroy; after
     * that dispose it is set to null.
     */
    protected CompositeDisposable mDisposables;
    protected NetWorkRequestManager mNetWorkRequestManager;
    /**
     * Set to true in onCreate before the init hooks run; nothing in this class resets it.
     */
    protected boolean is_first;
    protected Activity mActivity;
    protected Context mContext;
    protected Handler mHandler;
    protected ErpUserInfoTemp mErpUserInfoTemp;

    /**
     * Time in milliseconds of the last back press that did not exit; it starts at 0, so the first
     * press always shows the toast.
     */
    protected long mLastBackKeyClickTime;
    private static final String TAG = "BaseActivity";
    protected SPUtils mSpUtils;
    /**
     * This field and the two callbacks below hold the pending permission request's arguments, so
     * every retry path re-requests with the same callbacks and exit policy.
     */
    private boolean mExitAppAfterDenied;
    private Action<List<String>> mGrantedAction;
    private Action<List<String>> mDeniedAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the immersion setup so findViewById(getTitleBarId()) can
        // find the placeholder, and the fields must exist before any hook that uses them.
        setContentView(getContentLayout());
        initCommonValue();

        if (isImmersionBarEnabled()) {
            //immersionBar必须在initData()之前初始化
            ImmersionBar immersionBar = ImmersionBar.with(this);
            //handle the status bar
            View statusBarPlaceHolder = findViewById(getTitleBarId());
            // If the layout has no view with that id, the status bar is still styled but no view
            // is treated as the title bar.
            if (statusBarPlaceHolder != null) {
                immersionBar.titleBar(statusBarPlaceHolder);
            }
            immersionBar
                    .statusBarDarkFont(isStatusBarDarkFontEnabled())
                    .init();
        }
        is_first = true;

        // Hooks run in a fixed order, views then listeners then data, so initData can rely on
        // views and listeners being in place.
        initView();
        initEvent();
        initData();
    }

    /**
     * Must run before the immersion setup and the init hooks, since subclasses read these fields
     * from their hooks.
     */
    private void initCommonValue() {
        mHandler = new Handler();
        mErpUserInfoTemp = ErpUserInfoTemp.getInstance();
        mContext = this;
        mActivity = this;
        mSpUtils = SPUtils.getInstance(ErpConstants.SP_NAME, Context.MODE_PRIVATE);
        mDisposables = new CompositeDisposable();
        mNetWorkRequestManager = NetWorkRequestManager.getInstance();
    }

    /**
     * 显示短时间的Toast
     *
     * @param msg
     */
    protected void showShortToast(String msg) {
        // Null or empty messages are only logged, so callers can pass unchecked server text
        // without showing a blank toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            LogUtil.e(TAG, "showShortToast: toastMsg == " + msg);
        }
    }

    /**
     * 显示长时间的Toast
     *
     * @param msg
     */
    protected void showLongToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else {
            LogUtil.e(TAG, "showLongToast: toastMsg == " + msg);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    protected abstract int getContentLayout();

    /**
     * Subclasses return another id to use a different placeholder; an id absent from the layout
     * skips the titleBar step.
     */
    protected int getTitleBarId() {
        return R.id.view_status_bar_place_holder;
    }

    /**
     * 界面初始化（除数据），如findViewById()内容
     */
    protected abstract void initView();

    /**
     * 数据初始化，不能写在initView()中
     */
    protected abstract void initData();

    /**
     * 事件初始化，如setOnClickListener()内容
     */
    protected abstract void initEvent();

    @Override
    @Deprecated
    public void onClick(View v) {
        // The view id, turned into a string, is the key for the double-click check, so rapid taps
        // are judged per view rather than across the whole screen.
        int viewId = v.getId();
        if (CheckFastDoubleClickUtil.getInstance().isFastDoubleClick("" + viewId)) {
            LogUtil.i(TAG, "onClick: 重复点击，不做操作。viewId--> " + viewId);
        } else {
            onNonFastDoubleClick(v, viewId);
        }
    }

    /**
     * 点击事件(非快速连点)回调。
     * 请重写该方法而不是{@link #onClick(View)}
     *
     * @param v      The view that was clicked.
     * @param viewId = v.getId()
     */
    protected void onNonFastDoubleClick(View v, int viewId) {

    }

    /**
     * Cached lazily by getmFragmentManager; read it through that getter so it is set.
     */
    protected FragmentManager mFragmentManager;

    /**
     * Finds a fragment by the tag cls.getSimpleName(), for example "HomeFragment"; if it is
     * already added it is shown, otherwise a new one is built by reflection and added under that
     * tag. The transaction is always committed, and the method returns the fragment, or null when
     * cls is null.
     */
    public <T extends Fragment> T showFragment(FragmentTransaction transaction, Class<T> cls, Bundle args, int containerViewId) {
        if (cls == null) {
            return null;
        }

        if (transaction == null) {
            transaction = getmFragmentManager().beginTransaction();
        }

        String fragmentClsName = cls.getSimpleName();

        T targetFragment = (T) mFragmentManager.findFragmentByTag(fragmentClsName);
        if (targetFragment != null && targetFragment.isAdded()) {
            transaction.show(targetFragment);
        } else {
            try {
                // Non-empty args need a public constructor taking a Bundle, and otherwise a public
                // no-arg constructor is needed; if the constructor is missing, the exception is
                // logged and nothing is added.
                if (args != null && !args.isEmpty()) {
                    targetFragment = cls.getConstructor(Bundle.class).newInstance(args);
                } else {
                    //noinspection ConstantConditions
                    targetFragment = cls.getConstructor().newInstance();
                }
                transaction.add(containerViewId, targetFragment, fragmentClsName);
            } catch (Exception e) {
                LogUtil.e(TAG, "showFragment: ", e);
            }
        }
        // commitAllowingStateLoss lets this run after the state has been saved, but the change can
        // be lost if the activity is then restored.
        transaction.commitAllowingStateLoss();
        LogUtil.i(TAG, "showFragment: " + fragmentClsName);
        return targetFragment;
    }

    /**
     * 使用show()和hide()来显示fragment
     * 这样可以避免fragment被多次创建浪费资源
     */
    private Fragment mPreviousFragment;

    /**
     * Every fragment whose simple class name differs from the target's, except those named
     * SupportRequestManagerFragment, is hidden. This is done in the same transaction that
     * showFragment commits, so the hides and the show apply together.
     */
    public <T extends Fragment> T showFragmentAndHideOtherFragments(Class<T> cls, Bundle args, int containerViewId) {
        FragmentTransaction transaction = getmFragmentManager().beginTransaction();

        List<Fragment> fragments = getmFragmentManager().getFragments();
        LogUtil.i(TAG, "showTabFragment: fragments--> " + fragments);
        String targetFragClsName = cls.getSimpleName();
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                String fragClsName = fragment.getClass().getSimpleName();
                if (!(fragClsName.equals(targetFragClsName)
                        || fragClsName.equals("SupportRequestManagerFragment"))) {
                    //将目标fragment之外的fragment全部hide掉
                    transaction.hide(fragment);
                }
            }
        }
        // Runs before the commit, so getTopFragment still returns the fragment that was visible
        // before the switch.
        mPreviousFragment = getTopFragment();
        return showFragment(transaction, cls, args, containerViewId);
    }

    /**
     * 获取Fragment管理器。
     *
     * @return
     */
    public FragmentManager getmFragmentManager() {
        // Lazily caches the support fragment manager on first use.
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        return mFragmentManager;
    }


    /**
     * 判断一个权限是否被授予了。
     *
     * @param perm 需要判断的权限(比如Manifest.permission.READ_PHONE_STATE)
     * @return 如果传入的权限被授予就返回true,否则返回false
     */
    public boolean isPermissionGranted(String perm) {
        return (ActivityCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 所有权限被授予后需要执行的操作，有需要就在子类重写该方法
     */
    protected void afterPermissionsGranted() {

    }

    /**
     * 请求权限，被拒绝后不退出app
     *
     * @param perms     你想要请求的权限列表
     * @param onGranted 权限授予成功所有的操作
     * @param onDenied  权限授予失败后的操作
     */
    public void requestPermission(String[] perms, Action<List<String>> onGranted, Action<List<String>> onDenied) {
        // Denial here never exits the app; with null callbacks the default handlers run instead.
        requestPermission(perms, onGranted, onDenied, false);
    }

    /**
     * 请求权限
     *
     * @param perms          你想要请求的权限列表
     * @param onGranted      权限授予成功所有的操作
     * @param onDenied       权限授予失败后的操作
     * @param exitAppAfterDenied 是否在权限授予失败后退出app
     */
    public void requestPermission(final String[] perms, @Nullable Action<List<String>> onGranted, @Nullable final Action<List<String>> onDenied, boolean exitAppAfterDenied) {
        //1、首先判断perms是否为空或者为空的字符串数组，是的话就直接调用onGranted成功回调(没有该回调时执行afterPermissionsGranted())
        if (perms == null || perms.length == 0) {
            LogUtil.i(TAG, "requestPermission: there is no permission to request");
            if (onGranted != null) {
                onGranted.onAction(new ArrayList<String>());
            } else {
                afterPermissionsGranted();
            }
            return;
        }

        //2、遍历传入的权限列表，将还未被授予的权限放到permissionsNeedRequested中
        List<String> permissionsNeedRequested = new ArrayList<>();
        for (String perm : perms) {
            if (!isPermissionGranted(perm)) {
                permissionsNeedRequested.add(perm);
            }
        }
        //如果所有权限已授予，则直接调用onGranted成功回调(没有该回调时执行afterPermissionsGranted())，返回
        if (permissionsNeedRequested.isEmpty()) {
            LogUtil.i(TAG, "requestPermission: there is no permission to request");
            if (onGranted != null) {
                // When everything is already granted, the whole input array is reported as
                // granted, not an empty list.
                onGranted.onAction(Arrays.asList(perms));
            } else {
                afterPermissionsGranted();
            }
            return;
        }
        // Only the ungranted permissions are requested; these fields are stored before the library
        // call so a later retry reuses them.
        mPermissionsNeedRequested = permissionsNeedRequested.toArray(new String[]{});
        this.mGrantedAction = onGranted;
        this.mDeniedAction = onDenied;
        this.mExitAppAfterDenied = exitAppAfterDenied;
        // A null onGranted falls back to afterPermissionsGranted, and a null onDenied falls back
        // to afterPermissionDenied with its dialogs; a caller-supplied onDenied replaces that
        // dialog flow.
        AndPermission.with(this)
                .runtime()
                .permission(mPermissionsNeedRequested)
                .rationale(new RuntimeRationale())//解释权限为什么需要
                .onGranted(onGranted == null ? grantedPermissionList -> afterPermissionsGranted() : onGranted)
                .onDenied(onDenied == null ? deniedPermissionList -> afterPermissionDenied(deniedPermissionList, exitAppAfterDenied) : onDenied)
                .start();

    }

    /**
     * 请求失败（拒绝）后的操作
     * 如果被失败的权限有永远被拒绝的或者失败的权限中只有永远被拒绝的权限，那么就弹出引导去设置界面获取权限的对话框
     * 否则的话，弹出请求权限的原因对话框
     *
     * @param deniedPermissionList 被失败的权限列表
     * @param exitAppAfterDenied   是否在权限授予失败后退出app
     */
    private void afterPermissionDenied(List<String> deniedPermissionList, boolean exitAppAfterDenied) {
        // Splits the denied list by whether the library reports each permission as always denied.
        // For example, with [A, B] where only A is always denied, the list is mixed and the
        // rationale dialog lists both; if both were always denied, the settings dialog would show
        // instead.
        List<String> permissionsAlwaysBeDenied = new ArrayList<>();
        List<String> permissionsCurrentDenied = new ArrayList<>();
        for (String perm : deniedPermissionList) {
            if (AndPermission.hasAlwaysDeniedPermission(this, perm)) {
                permissionsAlwaysBeDenied.add(perm);
            } else {
                permissionsCurrentDenied.add(perm);
            }
        }
        if (permissionsAlwaysBeDenied.isEmpty()) {
            showReasonsForRequestPermissions(this, deniedPermissionList, exitAppAfterDenied);
        } else {
            if (permissionsCurrentDenied.isEmpty()) {
                showSettingDialog(this, permissionsAlwaysBeDenied, exitAppAfterDenied);
            } else {
                showReasonsForRequestPermissions(this, deniedPermissionList, exitAppAfterDenied);
            }
        }
    }

    /**
     * 请求权限。
     * 被拒绝的话就退出APP
     *
     * @param perms 需要请求的权限
     */
    protected void requestPermission(String[] perms) {
        // Variant with default callbacks that exits the app when the user cancels a denial dialog.
        requestPermission(perms, null, null, true);
    }

    /**
     * 申请权限的原因，这一步是可以省略的，弹出对话框告诉用户需要哪些权限
     *
     * @param context              上下文
     * @param deniedPermissionList 被拒绝的权限列表
     * @param exitAppAfterDenied   是否在权限授予失败后退出app
     */
    private void showReasonsForRequestPermissions(Context context, List<String> deniedPermissionList, boolean exitAppAfterDenied) {
        // The message lists the readable names of the denied permissions, one per line; the grant
        // button repeats the whole stored request, not just the denied ones.
        String message = context.getString(
                R.string.message_permission_rationale,
                TextUtils.join("\n", Permission.transformText(context, deniedPermissionList)));
        new ErpCommonDialog.Builder(this)
                .setDialogCancelable(false)
                .setTitle("提示")
                .setMessage(message)
                .setRightBtnText("授权")
                .setRightBtnClickListener(dialog -> requestPermission(mPermissionsNeedRequested, mGrantedAction, mDeniedAction, mExitAppAfterDenied))
                .setLeftBtnText("取消")
                .setLeftBtnClickListener(dialog -> {
                    // Cancel only exits when the request asked for it; otherwise the dialog just
                    // closes and nothing retries.
                    if (exitAppAfterDenied) {
                        exitApp();
                    }
                })
                .create().show();
    }

    /**
     * Request code for the settings screen; onActivityResult matches it to repeat the stored
     * request when the user returns.
     */
    private static final int REQUEST_CODE_SETTING = 888;

    /**
     * 展示设置权限的对话框
     *
     * @param context              上下文
     * @param deniedPermissionList 被拒绝的权限列表
     * @param exitAppAfterDenied   是否在权限授予失败后退出app
     */
    private void showSettingDialog(Context context, List<String> deniedPermissionList, boolean exitAppAfterDenied) {
        // Shown only when every denied permission is always denied, since the system would no
        // longer prompt for them; the grant button sends the user to the app's settings screen.
        String message = context.getString(
                R.string.message_permission_always_failed,
                TextUtils.join("\n", Permission.transformText(context, deniedPermissionList)));
        new ErpCommonDialog.Builder(this)
                .setDialogCancelable(false)
                .setTitle("提示")
                .setMessage(message)
                .setRightBtnText("授权")
                .setRightBtnClickListener(dialog -> AndPermission.with(this).runtime().setting().start(REQUEST_CODE_SETTING))
                .setLeftBtnText("取消")
                .setLeftBtnClickListener(dialog -> {
                    if (exitAppAfterDenied) {
                        exitApp();
                    }
                })
                .create().show();
    }

    /**
     * 打开权限设置界面
     *
     * @param requestCode 请求码
     */
    public void openPermissionSettings(int requestCode) {
        // With any request code other than REQUEST_CODE_SETTING, returning from settings does not
        // repeat the stored request here.
        AndPermission.with(this).runtime().setting().start(requestCode);
    }


    /**
     * 退出所有Activity以退出App
     */
    protected void exitApp() {
        // The location service is stopped before the activity stack is cleared.
        MapUtil.getInstance().stopLocationService();
        ActivityStackUtil.getInstance().exitApp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the resultCode, the stored request runs again, so permissions enabled in
        // settings reach the original callbacks and ones still denied show the dialogs again.
        if (requestCode == REQUEST_CODE_SETTING) {
            requestPermission(mPermissionsNeedRequested, mGrantedAction, mDeniedAction, mExitAppAfterDenied);
        }
    }

    @Override
    protected void onDestroy() {
        // Requests are disposed first, then all handler callbacks and messages are removed (the
        // null token matches every one) before the handler is released; subclasses must not use
        // these fields after super.onDestroy.
        disposeNetWorkRequest();
        mSpUtils = null;
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mActivity = null;
        mContext = null;
        super.onDestroy();
    }


    protected void disposeNetWorkRequest() {
        // Disposal and the nulling of both fields only happen when at least one subscription was
        // added; otherwise both stay as they are.
        if (mDisposables.size() > 0 && !mDisposables.isDisposed()) {
            // Once disposed, the container cannot be reused, since RxJava disposes anything later
            // added to it at once.
            mDisposables.dispose();
            mDisposables.clear();
            mDisposables = null;
            mNetWorkRequestManager = null;
        }
    }

    /**
     * 按下时若点击在输入框之外则隐藏键盘；其他事件直接交给窗口分发
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a press down, the keyboard is hidden if needed and then normal dispatch runs; other
        // actions go to the window first and fall back to onTouchEvent if it does not consume
        // them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here because isShouldHideInput returns true only for an
                    // EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        } else {
            if (getWindow().superDispatchTouchEvent(event)) {
                return true;
            }
            return onTouchEvent(event);
        }

    }
    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * on-window rectangle, with edges counting as outside. Example: an EditText at (100, 200)
     * sized 300 by 50 keeps the keyboard only for 100 < x < 400 and 200 < y < 250.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 标识App是否处于前台
     *
     * @return 如果App处于前台、则返回true，否则返回false。
     */
    protected boolean isAppOnForeground() {
        // Foreground means a process named after this package has foreground importance; a null
        // manager or process list gives false.
        ActivityManager activityManager =
                (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager == null ? null : activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在2秒钟内按两次退出当前App
     */
    protected void pressBackKeyAgainToExit() {
        //在2秒内，点击2次退出APP
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a press at 10000 ms records the time and shows the toast, and a press at 11500
        // ms gives an interval of 1500, which exits. An interval of 0 or 2000 or more only shows
        // the toast again.
        long timeInterval = currentTimeMillis - mLastBackKeyClickTime;
        if (0 < timeInterval && timeInterval < 2000) {
            exitApp();
        } else {
            mLastBackKeyClickTime = currentTimeMillis;
            showShortToast("再按一次退出" + getString(R.string.app_name));
        }
    }

    /**
     * 查看栈顶的fragment
     * @return
     */
    public Fragment getTopFragment() {
        // Returns the last visible fragment in the manager's list order, or null if none is
        // visible; this is not strictly a stack top.
        Fragment topFragment = null;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment.isVisible()) {
                topFragment = fragment;
            }
        }
        LogUtil.i(TAG, "getTopFragment: topFragment--> " + topFragment);
        return topFragment;
    }

    /**
     * 从栈中移除Fragment
     * @param fragmentToRemove
     */
    public void removeFragment(Fragment fragmentToRemove) {
        // Matches by simple class name, so any instance of the same class counts; only the first
        // match is removed.
        LogUtil.d(TAG, "removeFragment: fragmentToRemove == " + fragmentToRemove);
        if (fragmentToRemove == null) {
            return;
        }
        Fragment previousFragment = null;
        List<Fragment> fragments = getmFragmentManager().getFragments();
        for (int index = 0; index < fragments.size(); index++) {
            Fragment fragment = fragments.get(index);
            if (fragment.getClass().getSimpleName().equals(fragmentToRemove.getClass().getSimpleName())) {
                getmFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                // The previous fragment is the list entry just before the removed one, or null
                // when the match was first; onFragmentRemoved is still called with null when
                // nothing matched.
                if (--index >= 0) {
                    previousFragment = fragments.get(index);
                }
                break;
            }
        }
        onFragmentRemoved(fragmentToRemove, previousFragment);
    }

    /**
     * 重写该方法，从栈中移除Fragment之后调用
     * @param removedFragment
     * @param previousFragment
     */
    protected void onFragmentRemoved(Fragment removedFragment, Fragment previousFragment) {

    }

    /**
     * 是否是外部用户？
     * user_Type字段为1表示内部用户，其他值表示外部用户
     *
     * @return
     */
    public boolean isOuterUser() {
        // With no token payload the user counts as internal; any user type other than "1",
        // including null, counts as outer.
        TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
        if (tokenPayload != null) {
            return !"1".equals(tokenPayload.getUser_Type());
        }
        return false;
    }

    /**
     * 状态栏样式在各Activity之间切换，本方法主要用于控制状态栏的前景色是否为深色
     *
     * @return 为true则表示状态栏前景色为深色
     */
    protected boolean isStatusBarDarkFontEnabled() {
        return false;
    }

    /**
     * 是否启用沉浸式状态栏
     *
     * @return 默认返回为true，启用沉浸式状态栏
     */
    public boolean isImmersionBarEnabled() {
        // Subclasses return false to skip the status-bar setup in onCreate entirely.
        return true;
    }
}
