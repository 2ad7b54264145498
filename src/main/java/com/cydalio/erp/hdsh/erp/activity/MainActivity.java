/*
 * Hosts the main screen after sign-in. It fills one fragment container according to the user type
 * in the token payload, drives the bottom tab bar and passes activity results on to the web-view
 * fragment on top. NIM observers track this account's online status, other signed-in clients and
 * custom notifications. A custom notification is parsed from JSON, refreshes the message tab, may
 * play its own sound and becomes a system notification keyed by its message id's hash code. Update
 * checks and location uploads go through mNetWorkRequestManager, and MapUtil calls back into
 * onUploadCarLocation; onDestroy removes the observers and releases the media player.
 */
package com.cydalio.erp.hdsh.erp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.huawei.hms.aaid.HmsInstanceId;
import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.cucc.httprequestlib.util.NotificationHelper;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.ERPCommonUtil;
import com.cydalio.erp.hdsh.erp.ERPMessageCallback;
import com.cydalio.erp.hdsh.erp.activity.myinterface.OnErpMessageFragmentEventListener;
import com.cydalio.erp.hdsh.erp.constants.ErpConstants;
import com.cydalio.erp.hdsh.erp.entity.ErpCustomNotificationContent;
import com.cydalio.erp.hdsh.erp.fragment.AddressBookFragment;
import com.cydalio.erp.hdsh.erp.fragment.ApplicationFragment;
import com.cydalio.erp.hdsh.erp.fragment.BaseFragment;
import com.cydalio.erp.hdsh.erp.fragment.BaseWebViewFragment;
import com.cydalio.erp.hdsh.erp.fragment.ERPMessagesFragment;
import com.cydalio.erp.hdsh.erp.fragment.FindFragment;
import com.cydalio.erp.hdsh.erp.fragment.MessageFragment;
import com.cydalio.erp.hdsh.erp.fragment.MyFragment;
import com.cydalio.erp.hdsh.erp.fragment.RemindMessageFragment;
import com.cydalio.erp.hdsh.erp.fragment.WebViewFragment;
import com.cydalio.erp.hdsh.erp.util.ActivityStackUtil;
import com.cydalio.erp.hdsh.erp.util.SPUtils;
import com.cydalio.erp.hdsh.erp.util.UrlBack;
import com.cydalio.erp.hdsh.erp.util.location.MapUtil;
import com.cydalio.erp.hdsh.erp.util.update.AppVersionUtil;
import com.cydalio.erp.hdsh.erp.util.update.TextProgressBar;
import com.cydalio.erp.hdsh.erp.widget.dialog.ErpCommonDialog;
import com.cydalio.erp.hdsh.erp.widget.dialog.UpdateDialog;
import com.cydalio.erp.hdsh.im.CUCCApplication;
import com.cydalio.erp.hdsh.im.DemoCache;
import com.cydalio.erp.hdsh.im.config.preference.UserPreferences;
import com.cydalio.erp.hdsh.im.event.OnlineStateEventManager;
import com.cydalio.erp.hdsh.im.login.LogoutHelper;
import com.cydalio.erp.hdsh.im.session.SessionHelper;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nim.avchatkit.constant.AVChatExtras;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.badger.BadgeUtils;
import com.netease.nim.uikit.common.framework.infra.Handlers;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.smtt.sdk.WebView;
import com.yanzhenjie.permission.runtime.Permission;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Subscription;

/**
 * The activity is its own listener for the ERP message fragment events and MessageFragment events.
 * It is also MapUtil's upload listener, so each location fix comes back through
 * onUploadCarLocation.
 */
public class MainActivity extends BaseActivity implements OnErpMessageFragmentEventListener, MessageFragment.OnMessageFragmentEventListener ,MapUtil.UploadCarLocationListener{
    /**
     * Default value for LIST_DISPLAY_TYPE_CURRENT below.
     */
    public static final int LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_ALL = 80;
    private static final String TAG = "MainActivity";
    /**
     * 最近收到的自定义通知消息ID
     */
    private String mMessageIdNeedMakeNotification = "";

    private ERPMessageCallback callback;
    private int LIST_DISPLAY_TYPE_CURRENT = LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_ALL;
    private NotificationHelper mNotificationHelper;
    private long current;
    /**
     * The tab pages are cached so that onSwitchOrganizationSuccess, the notification observer and
     * onFragmentRemoved can refresh them. A null field means the page has not been shown yet; for
     * mMyFragment and mErpMessagesFragment it can also mean the page was removed.
     */
    private ApplicationFragment mApplicationFragment;
    private AddressBookFragment mAddressBookFragment;
    private FindFragment mFindFragment;
    private MessageFragment mMessageFragment;
    private MyFragment mMyFragment;
    /**
     * Non-null while the outer-user message page is on the stack. showMessagePageForOuterUser
     * checks it so only one copy is added, and onFragmentRemoved clears it.
     */
    private ERPMessagesFragment mErpMessagesFragment;

    /**
     * 底部标签组件
     */
    private RadioGroup mRgMainTabs;
    /**
     * These loading-cover views are driven by showLoadingCover, hideLoadingCover and
     * updateLoadingCoverProgress. They are looked up in initView, so those methods need initView
     * to have run.
     */
    private LinearLayout mLLLoadingCover;
    private TextView mTvLoadingCoverMsg;
    private ProgressBar mLoadingCoverProgressBar;
    /**
     * Set to this activity by initCallBack and set back to null in onDestroy.
     */
    private OnErpMessageFragmentEventListener mOnErpMessageFragmentEventListener;

    /**
     * Created once in initMediaPlayer and reused for every notification sound. onDestroy releases
     * it and sets it to null, and the notification observer checks for null before using it.
     */
    private MediaPlayer mMediaPlayer;
    private File file;
    private Subscription subscription;
    private String update_Msg, update_Url;//Url为更新的地址
    private boolean update_is_constraint;
    private UpdateDialog.Builder updateDialogBuilder;
    private TextProgressBar progressBar;
    private TextView textView_precent;
    private AlertDialog dialog = null;
    private Thread thread;


    /**
     * Points the listener field at this activity itself. onDestroy clears it again.
     */
    private void initCallBack() {
        mOnErpMessageFragmentEventListener = this;
    }

    /**
     * 用户状态变化通知
     */
    private void userObserve(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(status -> {
            // Only a status for which wontAutoLogin is true leads to a logout; for any other
            // status the SDK keeps trying to sign in, so the callback does nothing.
            if (status.wontAutoLogin()) {
                kickOut(status);

            }
        }, register);
    }

    /**
     * Logs whether the cause was a wrong password or another forced sign-out. In both cases it
     * ends in onLogout.
     */
    private void kickOut(StatusCode code) {

        if (code == StatusCode.PWD_ERROR) {
            LogUtil.e("Auth_kickOut", "user password error");
        } else {
            LogUtil.i("Auth_kickOut", "Kicked!");
        }
        onLogout();
    }

    public static void start(Context context) {
        start(context, null);
    }

    /**
     * Copies only the extras of the given intent, not its action, data or flags, into an explicit
     * intent for this activity. parseIntent later reads those extras.
     */
    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {


    }

    /**
     * Handles at most one jump from the current intent and returns true when it used one. Each
     * branch removes its extra first, so a later call on the same intent, for example from
     * onNewIntent, does not open the same page again.
     */
    private boolean parseIntent() {

        Intent intent = getIntent();
        LogUtil.i(TAG, "parseIntent: intent--> " + intent);

        // This branch handles a tap on an IM message notification. The message's session type
        // chooses a peer chat or a team chat. Any other type, or a null message, opens nothing,
        // but the extra is still treated as handled.
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {//在线消息点击跳转聊天页面

            IMMessage message = (IMMessage) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            intent.removeExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");

            if (message != null) {
                switch (message.getSessionType()) {
                    case P2P:
                        SessionHelper.startP2PSession(this, message.getSessionId());
                        break;
                    case Team:
                        SessionHelper.startTeamSession(this, message.getSessionId());
                        break;
                    default:
                        break;
                }
            }

            return true;
        }

        // Returns to the call screen only while a call is actually running. Otherwise the extra
        // stays in place and the checks below run.
        if (intent.hasExtra("INTENT_ACTION_AVCHAT") && AVChatProfile.getInstance().isAVChatting()) {//音视频通话
            intent.removeExtra("INTENT_ACTION_AVCHAT");
            Intent avChatIntent = new Intent();
            avChatIntent.setClass(this, AVChatActivity.class);
            startActivity(avChatIntent);
            return true;
        }

        // This branch handles a tap on a call notification and opens a peer chat with the caller's
        // account. An empty or missing account skips it.
        String account = intent.getStringExtra(AVChatExtras.EXTRA_ACCOUNT);
        if (intent.hasExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION) && !TextUtils.isEmpty(account)) { // 是否是音视频通话通知栏点进来的
            intent.removeExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION);
            SessionHelper.startP2PSession(this, account);
            return true;
        }

        return false;
    }

    @Override
    protected void initView() {
        // Without a stored user name the screen passes control to SplashActivity and finishes.
        // Nothing below runs, so no observers are registered and no player is created.
        if (TextUtils.isEmpty(mErpUserInfoTemp.getUserName())) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }

        // The push token is fetched on its own thread, so this setup does not wait for it.
        fetchHuaweiPushToken();
        initCallBack();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mNotificationHelper = new NotificationHelper(getApplicationContext());

        mRgMainTabs = findViewById(R.id.rg_main_tabs);
        mLLLoadingCover = findViewById(R.id.ll_loading_cover);
        mTvLoadingCoverMsg = findViewById(R.id.tv_loading_cover_msg);
        mLoadingCoverProgressBar = findViewById(R.id.loading_cover_progressbar);

        // The player has to exist before the custom-notification observer is registered. If
        // mMediaPlayer is null when a notification with a sound arrives, the observer returns
        // before makeNotification, and that notification is never shown.
        initMediaPlayer();


        // First update check. onResume repeats it each time the app comes back to the foreground.
        UpDateApp();


        userObserve(true);
        // doAfterX5WebViewInitFinished registers this observer again for type "1" users, passing
        // the same field instance both times.
        registerCustomNotificationObserver(true);
    }


    /**
     * Receives download progress. A message with what 10 carries a percentage in arg1, and any
     * other what is ignored. setProgress replaces the one-step increment, so arg1 42 leaves the
     * bar at 42. progressBar must be assigned before such a message arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                int p = msg.arg1;
                progressBar.incrementProgressBy(1);
                progressBar.setProgress(p);
            }
        }



    };

    /**
     * The prepared and completion listeners do nothing. Because onError returns false, the
     * platform treats the error as not handled and then calls the completion listener.
     */
    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        // STREAM_MUSIC is only the initial setting; the notification observer switches to
        // STREAM_NOTIFICATION before each sound.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
    }

    /**
     * 消息通知的监听
     */
    private Observer<CustomNotification> customNotificationObserver = customNotification -> {
        Log.d("ZG", "unread=" + customNotification.getConfig().enableUnreadCount + " push="
                + customNotification.getConfig().enablePush + " nick=" + customNotification.getConfig().enablePushNick
                + customNotification.getContent()
                + " customNotification.getPushPayload();" + customNotification.getPushPayload());
        // The JSON payload is copied into a RowsBean, the same row type the server lists use, so
        // makeNotification can take it like any listed message. Invalid JSON throws JSONException,
        // which is caught below, and then no notification is shown.
        try {
            CustomNotificationResultDataContext.RowsBean customNotificationContent = new CustomNotificationResultDataContext.RowsBean();
            ErpCustomNotificationContent erpCustomNotificationContent = JSON.parseObject(customNotification.getContent(), ErpCustomNotificationContent.class);
            // A null parse result skips everything: no refresh, no sound, no notification.
            if (erpCustomNotificationContent != null) {
                Log.d("ZG", "content" + customNotification.toString());
                customNotificationContent.setContent(erpCustomNotificationContent.getContent());
                customNotificationContent.setId(erpCustomNotificationContent.getMessage_id());
                customNotificationContent.setTitle(erpCustomNotificationContent.getMessage());
                // Stored as the latest message id as soon as parsing succeeds, even if a later
                // step returns early.
                mMessageIdNeedMakeNotification = erpCustomNotificationContent.getMessage_id();
                customNotificationContent.setType(erpCustomNotificationContent.getType());
                customNotificationContent.setCreatetime(erpCustomNotificationContent.getMessage_time());
                customNotificationContent.setM_url(erpCustomNotificationContent.getUrl());
                customNotificationContent.setCustom_sound(erpCustomNotificationContent.getCustom_sound());
                // The message tab exists only after the user has opened it. Before that no refresh
                // happens, and the new message appears when the tab loads.
                if (mMessageFragment != null) {
                    //刷新列表
                    mMessageFragment.refreshData();
                }
                //开启提示音
                Log.d("ZG", "sd======================");
                // A message with a sound plays the remote file at H5_BASE_URL followed by
                // custom_sound; for example "a.mp3" is appended directly to the base URL. reset is
                // needed because the player may still hold the previous sound, and setDataSource
                // is only allowed on a player in its idle state.
                if (!TextUtils.isEmpty(erpCustomNotificationContent.getCustom_sound())) {
                    // Returning here also skips makeNotification for this message.
                    if (mMediaPlayer == null) {
                        return;
                    }
                    try {
                        mMediaPlayer.reset();
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                        //协议解析
                        mMediaPlayer.setDataSource(ErpConstants.H5_BASE_URL + erpCustomNotificationContent.getCustom_sound());
                        mMediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mMediaPlayer.start();
                }
                // makeNotification switches off the system ring for this row because its own sound
                // has just been played.
                makeNotification(customNotificationContent);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    };

    private void registerCustomNotificationObserver(boolean register) {
        // The observer is kept in a field so that register false removes the same instance that
        // register true added.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(this.customNotificationObserver, register);
    }

    private void registerOnLineObserver(boolean register) {
        // The clients observer is kept in a field for the same reason, so it can be removed by
        // instance.
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(clientsObserver, register);
    }

    /**
     * 多端在线状态通知
     */
    Observer<List<OnlineClient>> clientsObserver = onlineClients -> {
        // Logs the type and custom tag of every other client signed in to the same account. A null
        // or empty list is ignored.
        if (onlineClients != null && onlineClients.size() != 0) {
            OnlineClient client = onlineClients.get(0);
            for (OnlineClient onlineClient : onlineClients) {
                LogUtil.d(TAG, "type : " + onlineClient.getClientType() + " , customTag : " + onlineClient.getCustomTag());
            }

            client.getClientType();
        }
    };


    /**
     * Asks the server for update information for the current version name. The update dialog opens
     * when the server allows updates and reports a higher version number. Errors arrive as message
     * strings through HttpErrorConsumer.
     */
    private void UpDateApp() {
        String accessToken = mErpUserInfoTemp.getAccessToken();
        Log.e("getUpdateByToken", "request update info");

        Disposable updateInfoDisposable = mNetWorkRequestManager.getJsonRequest()
                .getUpdateByToken(accessToken, AppVersionUtil.getInstance().getVersionName(this))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(updateMessage -> {
                    // A null response means there is nothing to compare, so nothing happens.
                    if (updateMessage == null) {
                        return;
                    }
                    Log.e("getUpdateByToken", updateMessage.toString());
                    String version = updateMessage.getVersion();
                    // The dotted version becomes a plain integer and is compared with the integer
                    // versionCode, e.g. "2.1.0" -> 210, so a dialog shows only when versionCode is
                    // below 210.
                    String versionDigits = version.replace(".", "");
                    Log.e("getUpdateByToken", version);

                    int serverVersionNumber = Integer.parseInt(versionDigits);
                    int versionCode = AppVersionUtil.getInstance().getVersionCode(this);
                    // The server flag is checked after the version has been parsed. An
                    // is_update_app of 0 suppresses the dialog whatever the version.
                    if (updateMessage.getIs_update_app() == 0) {
                        return;
                    }
                    // For example, server "2.1.0" gives 210: with versionCode 209 the dialog
                    // opens, and with 210 it does not. The dialog receives the digit string "210"
                    // as its version name, not the dotted form.
                    if (serverVersionNumber > versionCode) {
                        update_Msg = updateMessage.getDescription();
                        update_Url = updateMessage.getApkUrl();
                        update_is_constraint = updateMessage.isIs_constraint();
                        showUpdateDialog(serverVersionNumber + "", update_Msg, update_Url, update_is_constraint);

                    }
                }, new HttpHelper.HttpErrorConsumer(errorMessage -> {
                    // This exact message means the server has no update record, and it is dropped
                    // without notice. Any other error is shown as a long toast.
                    if (errorMessage.equals("发生错误:item is null")) {
                        //没有可用的更新数据时不提示
                    } else {
                        showLongToast(errorMessage);
                        Log.i("TAG", errorMessage);
                    }

                }));
        // Added to mDisposables together with this activity's other requests.
        mDisposables.add(updateInfoDisposable);


    }


    /**
     * 显示更新对话框
     */
    private void showUpdateDialog(String versionName, String updateLog, String downloadUrl, boolean forceUpdate) {

        // forceUpdate makes the update mandatory, and an empty description falls back to a
        // default text.
        updateDialogBuilder = new UpdateDialog.Builder(this)
                .setVersionName(versionName)
                .setForceUpdate(forceUpdate)
                .setUpdateLog((TextUtils.isEmpty(updateLog) ? "新版本发布啦，快来更新" : updateLog))
                .setDownloadUrl(downloadUrl);
        // The builder is kept in updateDialogBuilder so onResume can skip another check while this
        // dialog is showing.
        updateDialogBuilder.show();

    }


    /**
     * Reads the X5 web view state from the application. While it is still initializing, the
     * listener only logs and, on view success, may turn on web content debugging. In all three
     * states doAfterX5WebViewInitFinished runs right away, without waiting for the listener.
     */
    @Override
    protected void initEvent() {

        CUCCApplication application = (CUCCApplication) getApplication();
        int x5WebViewInitStatus = application.getX5WebViewInitStatus();
        if (x5WebViewInitStatus == CUCCApplication.X5WEBVIEW_INITIALIZING) {
            application.setOnX5WebViewInitFinishListener(new CUCCApplication.OnX5WebViewInitListener() {
                @Override
                public void onX5CoreDownloadProgress(int progress) {
                    LogUtil.d(TAG, "X5WebView onX5CoreDownloadProgress: progress--> " + progress);
                }

                @Override
                public void onX5CoreDownloadFinish() {
                    LogUtil.d(TAG, "X5WebView onX5CoreDownloadFinish: ");
                }

                @Override
                public void onX5CoreInstallFinish() {
                    LogUtil.d(TAG, "X5WebView onX5CoreInstallFinish: ");
                }

                @Override
                public void onX5CoreInitFinished() {
                    LogUtil.d(TAG, "onX5CoreInitFinished: ");
                }

                @Override
                public void onX5ViewInitSuccess() {
                    LogUtil.d(TAG, "X5WebView onX5ViewInitSuccess: ");
                    // runOnUiThread makes the debugging switch run on the main thread, whichever
                    // thread calls the listener. It only acts when the debug constant is set and
                    // the API level is KITKAT (19) or above.
                    runOnUiThread(() -> {
                        if (ErpConstants.X5_WEB_VIEW_DEBUG_MODE_ENABLED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                WebView.setWebContentsDebuggingEnabled(true); // 开启WebView调试
                                LogUtil.d(TAG, "onViewInitFinished: 已开启WebView调试");
                            }
                        }
                    });
                }

                @Override
                public void onX5ViewInitFailed() {
                    LogUtil.e(TAG, "X5WebView onX5ViewInitFailed: ");
                    runOnUiThread(() -> {
                    });
                }
            });
        } else if (x5WebViewInitStatus == CUCCApplication.X5WEBVIEW_INIT_FAILED) {
            LogUtil.e(TAG, "initEvent: init X5WebView failed.");
        } else {
            LogUtil.d(TAG, "initEvent: init X5WebView success");
        }
        doAfterX5WebViewInitFinished();
    }

    /**
     * 在腾讯浏览器X5WebView初始化过程执行之后需要执行的操作
     */
    private void doAfterX5WebViewInitFinished() {
        // The user type decides the layout. Type "2" starts location upload and every other type
        // stops it. Every type except "1" gets only the application page, with no tab bar, and
        // returns before intent handling and observer registration. A null token payload falls
        // through to the full tab setup.
        TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
        if (tokenPayload != null) {
            String userType = tokenPayload.getUser_Type();
            if ("2".equals(userType)) {
                startUploadCarLocation();
            } else {
                MapUtil.getInstance().stopContinueLocation();
            }

            if (!"1".equals(userType)) {
                mApplicationFragment = showTabFragment(ApplicationFragment.class);
                hideBottomTabBar();
                return;
            }
        }

        // Only type "1" users, or sessions without a token payload, reach this point. Notification
        // taps in the starting intent are therefore handled only for them.
        parseIntent();
        //根据底部单选按钮切换显示部分
        initWithBottomBar();
        //注册通知栏
        registerCustomNotificationObserver(true);
        //在线设备
        registerOnLineObserver(true);
    }

    /**
     * Asks the server to sign out the given other client. After success, if that client's type is
     * 1, this account's online state is published 2500 ms later on a shared handler. Failures and
     * exceptions are ignored.
     */
    private void kickOutOtherClient(final OnlineClient client) {
        NIMClient.getService(AuthService.class).kickOtherClient(client).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Log.e("kickOut", "踢出成功");
                if (client.getClientType() == 1) {
                    Handlers.sharedHandler(DemoCache.getContext()).postDelayed(new Runnable() {
                        public void run() {
                            OnlineStateEventManager.publishOnlineStateEvent(true);
                        }
                    }, 2500);
                }
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    private <T extends Fragment> T showTabFragment(Class<T> tabFragmentClass) {
        // Shows a fragment of the given class in the main container and hides the others,
        // returning the instance that is now shown.
        return showFragmentAndHideOtherFragments(tabFragmentClass, null, R.id.fl_fragments_container_main_activity);
    }

    /**
     * The application page is shown only on the first call. The tab listener is installed on every
     * call, so a user who becomes type "1" after an organization switch gets working tabs.
     */
    private void initWithBottomBar() {
        /**
         * 显示应用主页面
         */
        if (null == mApplicationFragment) {
            mApplicationFragment = showTabFragment(ApplicationFragment.class);
        }
        if (mRgMainTabs != null) {
            //主界面底部TabButton
            mRgMainTabs.setOnCheckedChangeListener((group, checkedId) -> {
                switch (checkedId) {
                    case R.id.rb_tab_address_book:
                        mAddressBookFragment = showTabFragment(AddressBookFragment.class);
                        break;
                    case R.id.rb_tab_application:
                        mApplicationFragment = showTabFragment(ApplicationFragment.class);
                        break;
                    case R.id.rb_tab_find:
                        mFindFragment = showTabFragment(FindFragment.class);
                        break;
                    case R.id.rb_tab_message:
                        mMessageFragment = showTabFragment(MessageFragment.class);
                        break;
                    case R.id.rb_tab_my:
                        mMyFragment = showTabFragment(MyFragment.class);
                        break;
                }
                LogUtil.i(TAG, "initWithBottomBar: mTopFragment--> " + getTopFragment());
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes first to the top BaseFragment. Only when it returns false, or when the top
        // fragment is missing or of another type, does the task move to the background. The
        // activity is not finished. With false as the argument, moveTaskToBack acts only when this
        // activity is the root of its task.
        Fragment topFragment = getTopFragment();
        LogUtil.d(TAG, "onBackPressed: topFragment--> " + topFragment);
        if (topFragment != null) {
            if (topFragment instanceof BaseFragment) {
                if (!((BaseFragment) topFragment).onBackPressed()) {
                    super.moveTaskToBack(false);//对TaskId为该Activity的整个Activity列表进行相关操作，比如说移动至最前或最后等
                }
            } else {
                super.moveTaskToBack(false);
            }
        } else {
            super.moveTaskToBack(false);
        }
    }

    /**
     * 注销
     */
    @Override
    public void onLogout() {
        // 清理缓存&注销监听&清除状态
        LogoutHelper.logout();
        // LoginActivity is started before the other activities are finished by the stack utility.
        LoginActivity.start(this, true);
        ActivityStackUtil.getInstance().finishAllActivitiesExceptByClass(LoginActivity.class);
    }

    @Override
    public void makeNotification(CustomNotificationResultDataContext.RowsBean rowsBean) {
        // Rows without content are dropped entirely. Rows without an id skip the system
        // notification but still set the badge to the current count.
        if (rowsBean == null || rowsBean.getContent() == null) {
            return;
        }
        if (rowsBean.getId() != null) {

            // The id's hashCode is the notification id, so a newer notification for the same
            // message id replaces the earlier one, and cancelNotification can find it. The system
            // ring plays only when the row has no sound of its own and the ring preference is on.
            // The creation time must be in the format ERPCommonUtil expects.
            mNotificationHelper.activateNotification(
                    true,
                    rowsBean.getId().hashCode(),
                    rowsBean.getTitle() + " [发送于:" + TimeUtil.getTimeShowString(ERPCommonUtil.getDateFromFormatString(rowsBean.getCreatetime()).getTime(), true) + "]",
                    rowsBean.getContent(),
                    getNotificationIconByType(rowsBean.getType()),
                    TextUtils.isEmpty(rowsBean.getCustom_sound()) && UserPreferences.getRingToggle(),
                    UserPreferences.getVibrateToggle(),
                    MainActivity.class
            );
            // count grows by one for each system notification shown and becomes the launcher badge
            // number. onDestroy resets it to 0.
            count++;
        }
        BadgeUtils.setCount(count, NimUIKit.getContext());
        Log.d("ZG", "====makeNotification========" + count);
    }

    private void fetchHuaweiPushToken() {
        new Thread() {
            @Override
            public void run() {
                String appId = "YOUR_HMS_APP_ID";// 华为推送的AppId
                String tokenScope = "HCM";
                try {
                    // getToken is a blocking call, so it runs on this thread. Any exception is
                    // only logged.
                    String token = HmsInstanceId.getInstance(getApplicationContext()).getToken(appId, tokenScope);
                    // Only whether a token came back is logged, never its value.
                    Log.d("zg", "getToken: " + (TextUtils.isEmpty(token) ? "empty" : "received"));
                    if (!TextUtils.isEmpty(token)) {
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getToken failed.", e);
                }
            }
        }.start();
    }

    /**
     * Running total of notifications made by makeNotification, used for the badge. onDestroy sets
     * it back to 0.
     */
    int count = 0;

    @Override
    public void cancelNotification(CustomNotificationResultDataContext.RowsBean rowsBean) {
        LogUtil.d(TAG, "cancelNotification: rowsBean--> " + rowsBean);
        // Uses the same id.hashCode() as makeNotification. Rows without an id are ignored.
        if (rowsBean == null || TextUtils.isEmpty(rowsBean.getId())) {
            return;
        }
        mNotificationHelper.cancelNotification(rowsBean.getId().hashCode());
    }

    @Override
    public void onUnreadCountChanged(int unreadCount) {
        // Only the application page receives the unread count. If that page does not exist yet,
        // the count is dropped.
        if (mApplicationFragment != null) {
            mApplicationFragment.onUnreadCountChanged(unreadCount);
        }
    }

    @Override
    public void onCustomNotificationClick(CustomNotificationResultDataContext.RowsBean rowsBean) {

        // Chooses the page and the headers by type. To-do items open the fixed portal page with
        // approval data in the headers. System announcements open the same page with their message
        // id. Every other type opens the row's own m_url without extra headers.
        int type = rowsBean.getType();
        String modulePageUrl = "https://mp.portal.example";
        Map<String, String> additionalHttpHeader = null;
        if (type == ERPMessagesFragment.LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_TO_DO) {
            additionalHttpHeader = new HashMap<>(3);
            String accessToken = mErpUserInfoTemp.getAccessToken();
            if (!TextUtils.isEmpty(accessToken)) {
                additionalHttpHeader.put("token", accessToken);
            }
            final String url = rowsBean.getM_url();
            // A to-do item without a url opens nothing.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // m_url is split at its first '&' into a leading key=value pair and the rest. For
            // example, "procKey=7&a=1&b=2" gives key "procKey", value "7" and rest "a=1&b=2",
            // which urlSplit turns into a map. The url needs both '&' and '=' for these
            // substrings.
            String firstParam = url.substring(0, url.indexOf("&"));
            String remainingQuery = url.substring(url.indexOf("&") + 1);
            String approvalProcessKey = firstParam.substring(0, firstParam.indexOf("="));
            String approvalProcessValue = firstParam.substring(firstParam.indexOf("=") + 1);
            Map<String, String> dataParams = UrlBack.urlSplit(remainingQuery);
            Log.i(TAG, "onCustomNotificationClick: " + dataParams);
            additionalHttpHeader.put("identityType", "5");
            // The approvalProcess header holds JSON with the leading pair and a "data" object
            // built from the remaining query parameters.
            JSONObject approvalProcessJson = new JSONObject();
            approvalProcessJson.put(approvalProcessKey, approvalProcessValue);
            approvalProcessJson.put("data", JSONObject.toJSON(dataParams));
            additionalHttpHeader.put("approvalProcess", approvalProcessJson.toJSONString());
        } else if (rowsBean.getType() == ERPMessagesFragment.LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_REMIND_SYSTEM_MSG) {
            //公告跳转详情
            additionalHttpHeader = new HashMap<>(3);
            String accessToken = mErpUserInfoTemp.getAccessToken();
            String messageId = rowsBean.getId();
            if (!TextUtils.isEmpty(accessToken)) {
                additionalHttpHeader.put("token", accessToken);
            }
            // Announcements identify themselves with identityType "4" and pass their message id in
            // a header.
            additionalHttpHeader.put("identityType", "4");

            additionalHttpHeader.put("systemMessageId", messageId);
        } else {
            modulePageUrl = rowsBean.getM_url();
        }
        // Only the else branch can leave an empty url here, when the row has no m_url.
        if (TextUtils.isEmpty(modulePageUrl)) {
            return;
        }
        // The tab bar is hidden before the page is pushed. onFragmentRemoved shows it again if the
        // page underneath asks for it.
        hideBottomTabBar();
        Bundle bundle = new Bundle();
        bundle.putSerializable(WebViewFragment.BUNDLE_EXTRA_KEY_PAGE_TITLE, rowsBean.getTitle());
        // Headers are attached only for the two types that built them. Both branches created a
        // HashMap, so the cast holds.
        if (rowsBean.getType() == ERPMessagesFragment.LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_TO_DO || rowsBean.getType() == ERPMessagesFragment.LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_REMIND_SYSTEM_MSG) {
            bundle.putSerializable(WebViewFragment.BUNDLE_EXTRA_KEY_ADDITIONAL_HTTP_HEADERS, (HashMap<String, String>) additionalHttpHeader);
        }
        bundle.putSerializable(WebViewFragment.BUNDLE_EXTRA_KEY_PAGE_URL, modulePageUrl);
        showFragment(
                null,
                WebViewFragment.class,
                bundle,
                R.id.fl_fragments_container_main_activity
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MapUtil.getInstance().stopLocationService();
        count = 0;
        // Each attached fragment gets onDestroy called on it directly here.
        List<Fragment> fragmentsList = getmFragmentManager().getFragments();
        if (!fragmentsList.isEmpty()) {
            for (Fragment fragment : fragmentsList) {
                fragment.onDestroy();
            }
        }

        // Each observer is removed with register false, mirroring the true used when it was added.
        userObserve(false);
        this.mOnErpMessageFragmentEventListener = null;

        registerCustomNotificationObserver(false);
        registerOnLineObserver(false);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "onActivityResult: requestCode--> " + requestCode);
        LogUtil.i(TAG, "onActivityResult: resultCode--> " + resultCode);
        LogUtil.i(TAG, "onActivityResult: data--> " + data);

        // Every branch in this block requires RESULT_OK. The permission and GPS returns further
        // down run for any result code, and each one checks the permission or GPS state again
        // itself.
        if (resultCode == RESULT_OK) {
            if (requestCode == ErpConstants.REQUEST_CODE_SWITCH_ORGANIZATION) {
                LogUtil.i(TAG, "onActivityResult: 切换组织成功");
                onSwitchOrganizationSuccess();
            }
            if (requestCode == ScanActivity.REQUEST_CODE_SCAN) {
                LogUtil.i(TAG, "onActivityResult: 收到扫描二维码结果");
                // The scan text goes to the H5 page only when a web-view fragment is on top and
                // the text is not empty.
                String scanResult = data.getStringExtra(ScanActivity.SCAN_RESULT);
                if (!TextUtils.isEmpty(scanResult)) {
                    Fragment topFragment = getTopFragment();
                    if (topFragment instanceof BaseWebViewFragment) {
                        ((BaseWebViewFragment) topFragment).transferScanResultToH5Page(scanResult);
                    }
                }

            }
            // Photo, video and media-file results from camera or album go to the matching callback
            // of the top web-view fragment. Camera and album are handled the same way.
            if (requestCode == BaseWebViewFragment.REQUEST_CODE_CHOOSE_PHOTO_CAMERA) {
                List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
                Fragment topFragment = getTopFragment();
                if (topFragment instanceof BaseWebViewFragment) {
                    ((BaseWebViewFragment) topFragment).choosePicResult(localMediaList, false, null);
                }

            } else if (requestCode == BaseWebViewFragment.REQUEST_CODE_CHOOSE_PHOTO_ALBUM) {
                List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
                Fragment topFragment = getTopFragment();
                if (topFragment instanceof BaseWebViewFragment) {
                    ((BaseWebViewFragment) topFragment).choosePicResult(localMediaList, false, null);
                }
            } else if (requestCode == BaseWebViewFragment.REQUEST_CODE_CHOOSE_VIDEO_CAMERA) {
                List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
                Fragment topFragment = getTopFragment();
                if (topFragment instanceof BaseWebViewFragment) {
                    ((BaseWebViewFragment) topFragment).chooseVideoResult(localMediaList, false, null);
                }

            } else if (requestCode == BaseWebViewFragment.REQUEST_CODE_CHOOSE_VIDEO_ALBUM) {
                List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
                Fragment topFragment = getTopFragment();
                if (topFragment instanceof BaseWebViewFragment) {
                    ((BaseWebViewFragment) topFragment).chooseVideoResult(localMediaList, false, null);
                }
            } else if (requestCode == BaseWebViewFragment.REQUEST_CODE_CHOOSE_MEDIAFILE_CAMERA) {
                List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
                Fragment topFragment = getTopFragment();
                if (topFragment instanceof BaseWebViewFragment) {
                    ((BaseWebViewFragment) topFragment).chooseMediaFileResult(localMediaList, false, null);
                }
            } else if (requestCode == BaseWebViewFragment.REQUEST_CODE_CHOOSE_MEDIAFILE_ALBUM) {
                List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
                Fragment topFragment = getTopFragment();
                if (topFragment instanceof BaseWebViewFragment) {
                    ((BaseWebViewFragment) topFragment).chooseMediaFileResult(localMediaList, false, null);
                }
            }
        }

        if (requestCode == BaseWebViewFragment.LOCATION_PERMISSION_NAVI_REQUEST_CODE) {
            LogUtil.i(TAG, "onActivityResult: 从权限设置页面(H5调起导航时检测定位权限)返回");
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) topFragment).tryToStartNavi();
            }
        }

        if (requestCode == BaseWebViewFragment.GPS_NAVI_REQUEST_CODE) {//跳转gps
            // Turns the background-running toast back on when returning from GPS settings.
            showRunOnBackgroundTip(true);
            LogUtil.i(TAG, "onActivityResult: 从GPS设置页面(开启导航时检测GPS是否已开启)返回");
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) topFragment).tryToStartNavi();
            }
        }

        if (requestCode == BaseWebViewFragment.CALL_PHONE_PERMISSION_REQUEST_CODE) {
            LogUtil.i(TAG, "onActivityResult: 从权限设置页面(H5调起拨打电话是检测拨打电话权限)返回");
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) topFragment).callPhoneAfterPermissionGranted();
            }
        }

        // Both location-upload returns run startUploadCarLocation again. It asks for permission
        // once more, then checks GPS, and starts location if both are available.
        if (requestCode == LOCATION_PERMISSION_UPLOAD_LOCATION_REQUEST_CODE) {
            LogUtil.i(TAG, "onActivityResult: 从权限设置页面(上传位置时检测定位权限)返回");
            startUploadCarLocation();
        }


        if (requestCode == GPS_UPLOAD_LOCATION_REQUEST_CODE) {
            LogUtil.i(TAG, "onActivityResult: 从GPS设置页面(上传位置时检测GPS是否已开启)返回");
            startUploadCarLocation();
        }

        if (requestCode == BaseWebViewFragment.LOCATION_PERMISSION_SCAN_TO_CHECK_WORK_ATTENDANCE_REQUEST_CODE) {
            LogUtil.i(TAG, "onActivityResult: 从权限设置页面(H5调起扫码打卡时检测定位权限)返回");
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) topFragment).scanToCheckWorkAttendance();
            }
        }

        if (requestCode == BaseWebViewFragment.GPS_SCAN_TO_CHECK_WORK_ATTENDANCE_REQUEST_CODE) {
            LogUtil.i(TAG, "onActivityResult: 从GPS设置页面(H5调起扫码打卡时检测GPS是否已开启)返回");
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) topFragment).scanToCheckWorkAttendance();
            }
        }

        if (requestCode == BaseWebViewFragment.GPS_UNBIND_CAR_REQUEST_CODE) {
            LogUtil.i(TAG, "onActivityResult: 从GPS设置页面(H5调起解绑时检测GPS是否已开启)返回");
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) topFragment).sendLocationToH5ToUnbind();
            }
        }

    }

    @Override
    public void onSwitchOrganizationSuccess() {
        LogUtil.i(TAG, "onSwitchOrganizationSuccess: 切换组织成功");
        // Applies the user-type rules of doAfterX5WebViewInitFinished to the new token. Here type
        // "1" gets its tabs set up and shown, while other types only hide the tab bar and keep the
        // pages already present.
        TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
        if (tokenPayload != null) {
            String userType = tokenPayload.getUser_Type();
            if ("2".equals(userType)) {
                startUploadCarLocation();
            } else {
                MapUtil.getInstance().stopContinueLocation();
            }

            if (!"1".equals(userType)) {
                hideBottomTabBar();
            } else {
                initWithBottomBar();
                showBottomTabBar();
            }
        }

        // Every cached page refreshes for the new organization. Pages never shown are null and
        // skipped.
        if (mMessageFragment != null) {
            mMessageFragment.refreshData();
        }

        if (mFindFragment != null) {
            mFindFragment.refreshData();
        }

        if (mApplicationFragment != null) {
            mApplicationFragment.refreshData();
        }

        if (mAddressBookFragment != null) {
            mAddressBookFragment.refreshData();
        }

        if (mMyFragment != null) {
            mMyFragment.refreshData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // is_first is false on every resume except the first one after creation. On later resumes
        // while the app is in the foreground, the background-location notification is cancelled,
        // location upload restarts if needed, and updates are checked again unless the update
        // dialog is showing.
        if (!is_first && isAppOnForeground()) {
            LogUtil.i(TAG, " CUCC is from background to foreground");
            MapUtil.getInstance().cancelNotificationForBackgroundLocation();
            checkNeedUploadCarLocation();
            if(updateDialogBuilder==null||!updateDialogBuilder.isShowing()){
                UpDateApp();

            }
        }
        is_first = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 应用是否运行在后台
        if (!isAppOnForeground()) {
            LogUtil.i(TAG, "CUCC is from foreground to background");
            if (mShowRunOnBackgroundTip) {
                showShortToast(getString(R.string.app_name) + "进入后台运行");
            }
            MapUtil.getInstance().makeNotificationForBackgroundLocation();
        }
    }

    /**
     * Affects only the toast in onStop. It is set to true again on return from GPS settings.
     */
    private boolean mShowRunOnBackgroundTip = true;

    public void showRunOnBackgroundTip(boolean showRunOnBackgroundTip) {
        this.mShowRunOnBackgroundTip = showRunOnBackgroundTip;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // parseIntent reads getIntent(), which without setIntent would still return the intent
        // that first created the activity.
        setIntent(intent);
        parseIntent();
    }

    public void hideBottomTabBar() {
        LogUtil.i(TAG, "hideBottomTabBar: ");
        // Visibility is changed only when it differs from the target value. The same holds in
        // showBottomTabBar.
        if (mRgMainTabs.getVisibility() != View.GONE) {
            mRgMainTabs.setVisibility(View.GONE);
        }
    }

    public void showBottomTabBar() {
        LogUtil.i(TAG, "showBottomTabBar: ");
        if (mRgMainTabs.getVisibility() != View.VISIBLE) {
            mRgMainTabs.setVisibility(View.VISIBLE);
        }
    }

    public void showMyPageForOuterUser() {
        LogUtil.i(TAG, "showMyPageForOuterUser: ");
        // A non-null mMyFragment means the page is already on the stack, so nothing is added.
        // onFragmentRemoved clears the field when the page closes. The page gets a back button on
        // its top bar.
        if (null != mMyFragment) {
            LogUtil.e(TAG, "showMyPageForOuterUser: MyFragment is isAdded!");
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean(MyFragment.BUNDLE_KEY_SHOW_BACK_BUTTON_ON_TOP_BAR, true);

        mMyFragment = showFragment(
                null,
                MyFragment.class,
                args,
                R.id.fl_fragments_container_main_activity
        );
    }


    public void hideLoadingCover(String text) {
        // The spinner hides at once. With a message, the text stays visible for 400 ms before the
        // cover disappears; with an empty one, the cover goes on the next handler turn with a 0 ms
        // delay.
        mLoadingCoverProgressBar.setVisibility(View.GONE);
        boolean isEmpty = TextUtils.isEmpty(text);
        mTvLoadingCoverMsg.setText(isEmpty ? "" : text);
        mHandler.postDelayed(
                () -> {
                    mLLLoadingCover.setVisibility(View.GONE);
                    mTvLoadingCoverMsg.setText("");
                },
                isEmpty ? 0 : 400
        );
    }

    public void showLoadingCover(String msg) {
        // Null or empty msg clears the text while the spinner and cover are shown.
        mLoadingCoverProgressBar.setVisibility(View.VISIBLE);
        mTvLoadingCoverMsg.setText(TextUtils.isEmpty(msg) ? "" : msg);
        mLLLoadingCover.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUploadCarLocation(double lat, double lng) {
        String accessToken = mErpUserInfoTemp.getAccessToken();
        Disposable uploadLocationDisposable = mNetWorkRequestManager.getJsonRequest()
                .uploadCarCoordinate(
                        accessToken,
                        lat,
                        lng
                )
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(uploadCarCoordinate -> {
                    Log.i(TAG, "onUploadCarLocation: " + uploadCarCoordinate);
                    // back_type 0 keeps uploading at the server's interval: for example, interval
                    // 30 becomes 30000 ms for MapUtil. back_type 1 stops continuous location and
                    // stores a 600000 ms (10 minute) interval both in MapUtil and in preferences.
                    // Any other value changes nothing.
                    int backType = uploadCarCoordinate.getBack_type();

                    if (backType == 0) {
                        int interval = uploadCarCoordinate.getInterval();
                        // The server sends seconds.
                        long newInterval = interval * 1000;
                        LogUtil.i(TAG, "onUploadCarLocation: newInterval--> " + newInterval);
                        MapUtil.getInstance().updateInterval(newInterval);
                    } else if (backType == 1) {
                        MapUtil.getInstance().stopContinueLocation();
                        MapUtil.getInstance().setInterval(600000L);
                        SPUtils.getInstance().put(ErpConstants.SP_KEY_ERP_LOCATION_INTERVAL, 600000L);
                    }
                }, new HttpHelper.HttpErrorConsumer(errorMessage -> {
                    LogUtil.e(TAG, "onUploadCarLocation: " + errorMessage);
                }));
        mDisposables.add(uploadLocationDisposable);
    }

    /**
     * Request codes that onActivityResult checks on return from the permission and GPS settings
     * pages for location upload. They must not match any BaseWebViewFragment code checked there.
     */
    public static final int LOCATION_PERMISSION_UPLOAD_LOCATION_REQUEST_CODE = 383;
    public static final int GPS_UPLOAD_LOCATION_REQUEST_CODE = 989;
    /**
     * Set once the user denied location with no further asking. From then on
     * startUploadCarLocation returns at once, and only a later grant would reset it.
     */
    private boolean locationPermanentlyDenied;

    public void startUploadCarLocation() {
        if (locationPermanentlyDenied) {
            return;
        }
        LogUtil.d(TAG, "startUploadCarLocation: ");
        // Requests fine and coarse location together. After a grant, location starts only if GPS
        // is on; otherwise a dialog offers the GPS settings page. After a plain denial, the
        // dialog's confirm button calls this method again, which repeats the request.
        XXPermissions.with(mActivity)
                // 申请单个权限
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                // 申请多个权限
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        locationPermanentlyDenied = false;
                        // The settings page uses GPS_UPLOAD_LOCATION_REQUEST_CODE so that returning
                        // from it runs this method again.
                        if (MapUtil.getInstance().checkGPSIsOpen(mActivity)) {
                            MapUtil.getInstance().startContinueLocation(mActivity, MainActivity.this);
                        } else {
                            new ErpCommonDialog.Builder(mActivity)
                                    .setDialogCancelable(false)
                                    .setTitle("需要开启GPS")
                                    .setMessage("需要开启【GPS】，以确定您的位置，否则您将无法使用应用的重要功能。")
                                    .setLeftBtnText("取消")
                                    .setRightBtnText("去开启")
                                    .setRightBtnClickListener(dialog -> {
                                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_UPLOAD_LOCATION_REQUEST_CODE);
                                    })
                                    .create()
                                    .show();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            locationPermanentlyDenied = true;

                            showLongToast("您已永久拒绝【定位权限】，无法上传定位信息");
                        } else {
                            new ErpCommonDialog.Builder(mActivity)
                                    .setDialogCancelable(false)
                                    .setTitle("需要您的授权")
                                    .setMessage("需要授予应用【定位权限】，以确定您的位置，否则您将无法使用应用的重要功能。")
                                    .setLeftBtnText("取消")
                                    .setRightBtnText("去授权")
                                    .setRightBtnClickListener(dialog -> {
                                        startUploadCarLocation();
                                    })
                                    .create()
                                    .show();
                        }
                    }
                });
    }


    /**
     * The message lists the denied permissions one per line, and confirming hands requestCode to
     * openPermissionSettings.
     */
    public void showSettingDialog(Context context, List<String> permissions, int requestCode) {
        // The denied permissions are turned into readable text and joined with line breaks into
        // the string resource.
        String message = context.getString(R.string.message_permission_always_failed,
                TextUtils.join("\n", Permission.transformText(context, permissions)));
        new ErpCommonDialog.Builder(context)
                .setDialogCancelable(false)
                .setTitle("需要您的授权")
                .setMessage(message)
                .setRightBtnText("去授权")
                .setRightBtnClickListener(dialog -> {
                    openPermissionSettings(requestCode);
                })
                .setLeftBtnText("取消")
                .create()
                .show();
    }

    public void showAboutUsFragment() {
        hideBottomTabBar();

        // The token header is added only when a token exists, and identityType "3" is added only
        // when the token also has a payload.
        Map<String, String> additionalHttpHeader = new HashMap<>(2);
        String accessToken = mErpUserInfoTemp.getAccessToken();
        LogUtil.i(TAG, "getAdditionalHttpHeaders: ");
        if (!TextUtils.isEmpty(accessToken)) {
            additionalHttpHeader.put("token", accessToken);
            if (mErpUserInfoTemp.getTokenPayload() != null) {
                additionalHttpHeader.put("identityType", "3");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(WebViewFragment.BUNDLE_EXTRA_KEY_PAGE_TITLE, "关于我们");
        bundle.putSerializable(WebViewFragment.BUNDLE_EXTRA_KEY_ADDITIONAL_HTTP_HEADERS, (HashMap<String, String>) additionalHttpHeader);
        bundle.putSerializable(WebViewFragment.BUNDLE_EXTRA_KEY_PAGE_URL, "https://mp.portal.example");
        showFragment(
                null,
                WebViewFragment.class,
                bundle,
                R.id.fl_fragments_container_main_activity
        );
    }

    public void showDebugX5WebViewFragment() {
        hideBottomTabBar();
        // Opens the debug URL constant in a web view without extra headers.
        Bundle bundle = new Bundle();
        bundle.putSerializable(WebViewFragment.BUNDLE_EXTRA_KEY_PAGE_TITLE, "X5WebView调试");
        bundle.putSerializable(WebViewFragment.BUNDLE_EXTRA_KEY_PAGE_URL, ErpConstants.DEBUG_X5_WEB_VIEW_URL);
        showFragment(
                null,
                WebViewFragment.class,
                bundle,
                R.id.fl_fragments_container_main_activity
        );
    }

    public void showMessagePageForOuterUser() {
        // Guarded by the cached field like showMyPageForOuterUser, so only one copy is added. The
        // page shows its own top bar.
        if (null != mErpMessagesFragment) {
            LogUtil.e(TAG, "showMessagePageForOuterUser: ERPMessagesFragment is isAdded!");
            return;
        }
        hideBottomTabBar();
        Bundle args = new Bundle();
        args.putBoolean(ERPMessagesFragment.BUNDLE_KEY_SHOW_TOP_BAR, true);
        mErpMessagesFragment = showFragment(
                null,
                ERPMessagesFragment.class,
                args,
                R.id.fl_fragments_container_main_activity
        );
    }

    public void showRemindMessageFragment() {
        // Not cached, so each call pushes a new page. onFragmentRemoved refreshes the message list
        // when one closes.
        hideBottomTabBar();
        showFragment(
                null,
                RemindMessageFragment.class,
                null,
                R.id.fl_fragments_container_main_activity
        );
    }

    @Override
    protected void onFragmentRemoved(Fragment removedFragment, Fragment currentBottomFragment) {
        // Matches pages by simple class name. Clearing the cached fields lets the ForOuterUser
        // show methods add those pages again.
        String removedFragmentSimpleName = removedFragment.getClass().getSimpleName();
        if (removedFragmentSimpleName.equals("MyFragment")) {
            mMyFragment = null;
        }
        if (removedFragmentSimpleName.equals("ERPMessagesFragment")) {
            mErpMessagesFragment = null;
        }
        if (removedFragmentSimpleName.equals("RemindMessageFragment")) {
            // When a remind page closes, outer users refresh the ERP message list and other users
            // refresh the message tab.
            if (isOuterUser()) {
                if (mErpMessagesFragment != null) {
                    mErpMessagesFragment.refreshMessageList();
                }
            } else {
                if (mMessageFragment != null) {
                    mMessageFragment.refreshData();
                }
            }
        }
        // The same refresh runs again for the page now at the bottom, so closing a remind page
        // refreshes the list twice. The tab bar returns only if that page asks for it through
        // shouldShowBottomTab.
        if (currentBottomFragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) currentBottomFragment;
            if (isOuterUser()) {
                if (mErpMessagesFragment != null) {
                    mErpMessagesFragment.refreshMessageList();
                }
            } else {
                if (mMessageFragment != null) {
                    mMessageFragment.refreshData();
                }
            }
            if (baseFragment.shouldShowBottomTab()) {
                showBottomTabBar();
            }
        }
    }

    public void updateLoadingCoverProgress(String newProgress) {
        // Text changes only while the cover is visible and the new text is not empty.
        if (mLLLoadingCover.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(newProgress)) {
                mTvLoadingCoverMsg.setText(newProgress);
            }
        }
    }

    public void checkNeedUploadCarLocation() {
        TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
        // Starts the upload only for type "2" users whose upload is not already running, so
        // repeated resumes do not start it twice.
        if (tokenPayload != null && "2".equals(tokenPayload.getUser_Type())
                && !MapUtil.getInstance().isUploadCarLocationStarted()) {
            startUploadCarLocation();
        }
    }

    private void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }

        // The settings intent targets this package. From Android O on it opens the unknown-sources
        // page for the app, and on older versions the general security settings. The context must
        // be an Activity because of the cast below.
        Intent intent = new Intent();
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        //8.0以上需要安装未知应用权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        } else {
            intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
        }
        ((Activity) context).startActivity(intent);
        dialog.dismiss();
        Toast.makeText(context, "请打开未知应用安装权限", Toast.LENGTH_SHORT).show();
    }

    //适配8.0 以上手机
    private boolean isHasInstallPermissionWithO(Context context) {
        // canRequestPackageInstalls exists from API 26. A null context gives false.
        if (context == null) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    public void showFind() {
        // Only the tab button's visibility changes; the find page itself is not touched. The same
        // holds in hideFind.
        findViewById(R.id.rb_tab_find).setVisibility(View.VISIBLE);
    }

    public void hideFind() {
        findViewById(R.id.rb_tab_find).setVisibility(View.GONE);
    }

    public static int getNotificationIconByType(int type) {
        // Unknown types fall to the logo, because default shares the case-0 branch. Each of the
        // four type constants has its own drawable.
        switch (type) {
            default:
            case 0:
                return R.mipmap.logo;
            case ERPMessagesFragment.LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_CC:
                return R.drawable.copy;
            case ERPMessagesFragment.LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_REMIND_SYSTEM_MSG:
                return R.drawable.system;
            case ERPMessagesFragment.LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_TO_DO:
                return R.drawable.commission;
            case ERPMessagesFragment.LIST_DISPLAY_TYPE_CUSTOM_NOTIFICATION_REMIND_REMIND_MSG:
                return R.drawable.remind;
        }
    }

}
