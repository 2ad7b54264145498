/*
 * Application class that stores itself as a static instance, puts its context into DemoCache and
 * registers the activity stack tracker in onCreate, while the heavy SDK start-up waits for
 * initSDK. initSDK starts the NIM client with any saved login and a notification config, then the
 * UI kit, then the X5 web core. X5 load progress and results are relayed to a single listener, and
 * the final outcome is kept in x5WebViewInitStatus for callers that register late. onCreate must
 * run first, because the preference helpers reach SharedPreferences through DemoCache's context.
 */
package com.cydalio.erp.hdsh.im;

import android.app.Application;
import android.text.TextUtils;

import com.cydalio.erp.hdsh.erp.util.ActivityStackUtil;
import com.cydalio.erp.hdsh.im.config.preference.Preferences;
import com.cydalio.erp.hdsh.im.config.preference.UserPreferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

/**
 * 应用入口。SDK 在用户同意隐私协议后由 initSDK() 初始化（云信 SDK、UI 组件、X5 浏览器内核）
 */
public class CUCCApplication extends Application {

    private static final String TAG = "CUCCApplication";

    /**
     * Values of x5WebViewInitStatus: it starts at INITIALIZING and is set once, when
     * onViewInitFinished reports success or failure.
     */
    public static final int X5WEBVIEW_INITIALIZING = 0;
    public static final int X5WEBVIEW_INIT_SUCCESS = 1;
    public static final int X5WEBVIEW_INIT_FAILED = -1;

    private static CUCCApplication instance;

    /**
     * Set before any SDK call, so a later initSDK returns immediately.
     */
    private boolean sdkInitialized = false;

    /**
     * volatile so a value written by the X5 callback is seen by any thread calling
     * getX5WebViewInitStatus.
     */
    private volatile int x5WebViewInitStatus = X5WEBVIEW_INITIALIZING;

    /**
     * Holds a single listener: setting a new one replaces the old. Events that fire while it is
     * null are dropped, except for the outcome kept in x5WebViewInitStatus.
     */
    private OnX5WebViewInitListener onX5WebViewInitListener;

    /**
     * X5 内核初始化过程的回调
     */
    public interface OnX5WebViewInitListener {
        void onX5CoreDownloadProgress(int progress);

        void onX5CoreDownloadFinish();

        void onX5CoreInstallFinish();

        void onX5CoreInitFinished();

        void onX5ViewInitSuccess();

        void onX5ViewInitFailed();
    }

    public static CUCCApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // DemoCache needs the context before anything reads Preferences or UserPreferences.
        DemoCache.setContext(this);
        registerActivityLifecycleCallbacks(ActivityStackUtil.getInstance());
    }

    /**
     * 同意隐私协议后调用，多次调用只初始化一次
     */
    public void initSDK() {
        if (sdkInitialized) {
            return;
        }
        // The flag is set before initialising, so a repeat call returns even if one of the init
        // calls below throws.
        sdkInitialized = true;

        // getStoredLoginInfo returns null when the account or token is missing, in which case no
        // saved login is passed in.
        NIMClient.init(this, getStoredLoginInfo(), getSDKOptions());
        NimUIKit.init(this);

        initX5WebView();
    }

    /**
     * 有保存的云信账号和 token 时交给 SDK 自动登录，并记下当前账号
     */
    private LoginInfo getStoredLoginInfo() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        // Both values must be present: an account without a token, or the reverse, counts as no
        // saved login.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            return null;
        }
        // The account is cached only when a full login is passed on, so DemoCache.getAccount stays
        // null otherwise.
        DemoCache.setAccount(account);
        return new LoginInfo(account, token);
    }

    private SDKOptions getSDKOptions() {
        StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
        // On first run there is no saved config, so the DemoCache default is used and written
        // back; later starts read the same settings from preferences.
        if (config == null) {
            config = DemoCache.getNotificationConfig();
            UserPreferences.setStatusConfig(config);
        }
        SDKOptions options = new SDKOptions();
        options.statusBarNotificationConfig = config;
        return options;
    }

    /**
     * 启动 X5 内核：下载/安装进度与初始化结果转给 MainActivity 设置的监听
     */
    private void initX5WebView() {
        // Each TbsListener callback forwards only when a listener is set, and errCode is not
        // passed on.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int errCode) {
                if (onX5WebViewInitListener != null) {
                    onX5WebViewInitListener.onX5CoreDownloadFinish();
                }
            }

            @Override
            public void onInstallFinish(int errCode) {
                if (onX5WebViewInitListener != null) {
                    onX5WebViewInitListener.onX5CoreInstallFinish();
                }
            }

            @Override
            public void onDownloadProgress(int progress) {
                if (onX5WebViewInitListener != null) {
                    onX5WebViewInitListener.onX5CoreDownloadProgress(progress);
                }
            }
        });
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                if (onX5WebViewInitListener != null) {
                    onX5WebViewInitListener.onX5CoreInitFinished();
                }
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // Recorded before notifying, so a listener that reads getX5WebViewInitStatus
                // inside its callback sees the final value.
                x5WebViewInitStatus = isX5Core ? X5WEBVIEW_INIT_SUCCESS : X5WEBVIEW_INIT_FAILED;
                LogUtil.i(TAG, "initX5WebView: status--> " + x5WebViewInitStatus);
                if (onX5WebViewInitListener != null) {
                    if (isX5Core) {
                        onX5WebViewInitListener.onX5ViewInitSuccess();
                    } else {
                        onX5WebViewInitListener.onX5ViewInitFailed();
                    }
                }
            }
        });
    }

    public int getX5WebViewInitStatus() {
        return x5WebViewInitStatus;
    }

    public void setOnX5WebViewInitFinishListener(OnX5WebViewInitListener listener) {
        this.onX5WebViewInitListener = listener;
    }
}
