/*
 * Launch screen that waits for privacy-note acceptance, then sends the user to the login screen
 * or, when IM credentials are stored, on toward the main screen. If acceptance was stored on an
 * earlier launch, initView sets up location consent and navigation and calls
 * afterPermissionsGranted at once. Otherwise initData fetches the note and shows a dialog, and
 * startup continues only through its confirm button or an empty or failed fetch.
 * afterPermissionsGranted starts the SDK and waits until the UI kit finishes its setup;
 * canAutoLogin then picks onIntent or goToLoginActivity. onIntent turns a notification, FCM
 * payload or call-notification intent into mMainIntent, which getMainIntent returns.
 */
package com.cydalio.erp.hdsh.erp.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.NeteaseAccountTemp;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.constants.ErpConstants;
import com.cydalio.erp.hdsh.erp.util.LoginUtil;
import com.cydalio.erp.hdsh.erp.util.bdmap.BNInitHelper;
import com.cydalio.erp.hdsh.erp.widget.dialog.BaseDialog;
import com.cydalio.erp.hdsh.im.CUCCApplication;
import com.cydalio.erp.hdsh.im.DemoCache;
import com.cydalio.erp.hdsh.im.config.preference.Preferences;
import com.netease.nim.avchatkit.constant.AVChatExtras;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Map;

public class SplashActivity extends BaseLoginActivity {

    private final static String TAG = "SplashActivity";
    private AbortableFuture<LoginInfo> loginRequest;

    /**
     * Extra intent returned by getMainIntent. It stays null unless onIntent found exactly one
     * notification message, an FCM payload with a session, or a call-notification intent.
     */
    private Intent mMainIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays set while this screen lives and is cleared in onDestroy.
        DemoCache.setMainTaskLaunching(true);

        if (savedInstanceState != null) {
            // With an empty intent, onIntent finds none of the notification extras and goes
            // straight to goToMainActivity.
            setIntent(new Intent()); // 从堆栈恢复，不再重复解析之前的intent
        }

    }

    @Override
    protected void initView() {
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Only acceptance stored on an earlier launch takes this path. initData skips its request
        // when the same flag is true, so only one of the two startup paths runs.
        boolean privacyNoteAccepted = LoginUtil.getInstance().getPrivacyNote();
        if (privacyNoteAccepted) {
            LocationClient.setAgreePrivacy(true);
            new BNInitHelper(this).init();
            afterPermissionsGranted();
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initEvent() {

    }

    private void goToLoginActivity() {
        Log.d("ZG", "goToLoginActivity=====");
        LoginActivity.start(mContext);
        finish();
    }

    @Override
    protected void initData() {
        boolean privacyNoteAccepted = LoginUtil.getInstance().getPrivacyNote();
        if (!privacyNoteAccepted) {
            // The request goes through handleResult and the scheduler transformer. Its disposable
            // is kept in mDisposables together with the activity's other subscriptions.
            Disposable disposable = mNetWorkRequestManager
                    .getJsonRequest()
                    .getPrivacyNote()
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(result -> {
                        // A null note means there is nothing to show, so startup continues without
                        // storing acceptance, and the request is made again on the next launch.
                        if (result == null) {
                            afterPermissionsGranted();
                            return;
                        }
                        Spanned spanned;
                        // FROM_HTML_MODE_LEGACY exists only from API 24; older devices use the
                        // single-argument fromHtml.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            spanned = Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            spanned = Html.fromHtml(result);
                        }
                        String text = getString(R.string.privacynote_hint);
                        // 协议
                        String privateAgreement = getString(R.string.private_agreement);
                        String userAgreement = getString(R.string.user_agreement);
                        SpannableString spannableString = new SpannableString(text);
                        ClickableSpan privateSpan = new PrivateAgreementClickableSpan();
                        ClickableSpan userSpan = new UserAgreementClickableSpan();
                        // Both agreement names must appear verbatim in privacynote_hint.
                        spannableString.setSpan(privateSpan, text.indexOf(privateAgreement), text.indexOf(privateAgreement) + privateAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(userSpan, text.indexOf(userAgreement), text.indexOf(userAgreement) + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        new BaseDialog.Builder<>(this)
                                // 设置布局
                                .setContentView(R.layout.privacy_note_dialog)
                                // 设置动画
                                .setAnimStyle(R.style.IOSAnimStyle)
                                // 设置 Gravity
                                .setGravity(Gravity.CENTER)
                                // 设置点击空间是否可以取消
                                .setCanceledOnTouchOutside(false)
                                .setMovementMethod(R.id.tv_privacynote_hint)
                                .setText(R.id.tv_privacy_note_content, spanned)
                                .setText(R.id.tv_privacynote_hint, spannableString)
                                .setOnClickListener(R.id.tv_ui_confirm, (dialog, view) -> {
                                    // Confirm stores acceptance through putPrivacyNote, so the
                                    // next launch takes the initView path. Location consent and
                                    // navigation are set up here before startup continues.
                                    dialog.dismiss();
                                    LocationClient.setAgreePrivacy(true);
                                    new BNInitHelper(this).init();
                                    LoginUtil.getInstance().putPrivacyNote();
                                    String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                                    afterPermissionsGranted();
                                })
                                .setOnClickListener(R.id.tv_ui_cancel, (dialog, view) -> {
                                    // Cancel closes the splash without storing acceptance, so the
                                    // dialog appears again on the next launch.
                                    dialog.dismiss();
                                    finish();
                                })
                                .show();
                    }, new HttpHelper.HttpErrorConsumer(message -> {
                        // 过滤一些错误提示
                        if (message.equals("发生错误:item is null")){
                            // A message that matches this exact text continues startup without a
                            // toast. Any other error is shown and logged first, and startup goes
                            // on in both cases.
                            afterPermissionsGranted();
                            return;
                        }
                        showLongToast(message);
                        Log.i("TAG", message);
                        afterPermissionsGranted();
                    }));
            mDisposables.add(disposable);
        }
    }

    @Override
    protected void afterPermissionsGranted() {
        // SDK setup runs on every path that reaches here: stored acceptance, the confirm button,
        // an empty note or a failed fetch.
        CUCCApplication.getInstance().initSDK();
        // Calls canAutoLogin again when it runs instead of reusing the result below, because that
        // method reads the stored account and token on every call.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 等待mainActivity组件初始化完毕后再前往MainActivity
                // 否则会出现主界面显示异常的问题
                if (!NimUIKit.isInitComplete()) {
                    LogUtil.i(TAG, "wait for uikit cache!");
                    // Posts this same runnable again after 100 ms and keeps doing so until
                    // isInitComplete returns true.
                    new Handler().postDelayed(this, 100);
                    return;
                }
                Log.d("ZG", "====" + canAutoLogin());
                if (canAutoLogin()) {
                    SplashActivity.this.onIntent();

                } else {
                    goToLoginActivity();
                }
            }
        };

        Log.d("ZG", "====" + canAutoLogin());

        // Without stored credentials it waits 800 ms, so the splash stays on screen before the
        // login screen opens.
        if (canAutoLogin()) {
            LogUtil.i(TAG, "afterPermissionsGranted: canAutoLogin");
            new Handler().post(runnable);
        } else {
            LogUtil.i(TAG, "afterPermissionsGranted: canNotAutoLogin");
            new Handler().postDelayed(runnable, 800);
        }
    }

    /**
     * Logs in with the cached account and stored token behind a progress dialog. Success, failure
     * and exception all go to onLoginDone, which only clears the request and closes the dialog
     * without navigating.
     */
    private void login() {
        final String account = DemoCache.getAccount();
        final String token = Preferences.getUserToken();

        DialogMaker.showProgressDialog(this, null, "", true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        }).setCanceledOnTouchOutside(false);

        loginRequest = NimUIKit.login(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {

            @Override
            public void onSuccess(LoginInfo param) {
                LogUtil.i(TAG, "login success");

                onLoginDone();
            }

            @Override
            public void onFailed(int code) {
                onLoginDone();
            }

            @Override
            public void onException(Throwable exception) {
                onLoginDone();
            }
        });
    }

    private void onLoginDone() {
        loginRequest = null;
        DialogMaker.dismissProgressDialog();
    }

    /**
     * A failed IM account request and a failed IM login both end on the manual login screen.
     */
    @Override
    protected void onRequestNeteaseAccountInfoFailed() {
        goToLoginActivity();
    }

    @Override
    protected void onLoginNeteaseIMFailed() {
        goToLoginActivity();
    }

    /**
     * Zero enter and exit animations mean the next screen appears without a transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DemoCache.setMainTaskLaunching(false);
    }

    /**
     * Clearing after super drops everything the base class saved. The bundle is still non-null
     * when the activity is recreated, so onCreate still replaces the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    private void onIntent() {
        LogUtil.i(TAG, "onIntent...");
        // 处理收消息
        Log.d("ZG", "Aaaaasdasdasdas");

        // Without a cached account, needUserLogin decides the route: login screen, or
        // requestNeteaseAccountInfo, whose failure hook also ends in goToLoginActivity.
        if (TextUtils.isEmpty(DemoCache.getAccount())) {
            boolean needUserLogin = LoginUtil.getInstance().needUserLogin();
            if (needUserLogin) {
                Log.d("ZG", "needUserLogin======");
                LoginActivity.start(this);
                this.finish();
            } else {
                Log.d("ZG", "requestNeteaseAccountInfo======");
                requestNeteaseAccountInfo();
            }
            return;
        }

        Intent intent = getIntent();

        // Only the first matching extra is handled. An intent that matches none leaves mMainIntent
        // unchanged, and goToMainActivity is reached in every case below.
        if (intent != null) {
            if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                parseNotifyIntent(intent);  //点击通知栏跳转到主界面
                Log.d("ZG", "===========sssss");
            } else if (NIMClient.getService(MixPushService.class).isFCMIntent(intent)) {
                parseFCMNotifyIntent(NIMClient.getService(MixPushService.class).parseFCMPayload(intent));
                Log.d("ZG", "===========99999");
            } else if (intent.hasExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION)
                    || intent.hasExtra("INTENT_ACTION_AVCHAT")) {  //点击音视频来电通知栏进入主界面
                parseNormalIntent(intent);
                Log.d("ZG", "===========0000");
            }
        }
        Log.d("ZG", "===========88888");

        goToMainActivity();
    }

    /**
     * Each call first copies the stored account and token into the static NeteaseAccountTemp
     * fields, then checks them. Returns true only if both are non-empty and needUserLogin is
     * false. For example, an account with an empty token gives false.
     */
    private boolean canAutoLogin() {
        String neteaseAccount = Preferences.getUserAccount();
        String neteaseToken = Preferences.getUserToken();
        NeteaseAccountTemp.neteaseid = neteaseAccount;
        NeteaseAccountTemp.neteasetoken = neteaseToken;
        Log.d("ZG", "get local sdk token AAA =" + !TextUtils.isEmpty(neteaseToken));
        Log.d("ZG", "get local sdk account AAA =" + neteaseAccount);
        if (TextUtils.isEmpty(neteaseAccount)
                || TextUtils.isEmpty(neteaseToken)
                || LoginUtil.getInstance().needUserLogin()) {
            return false;
        }
        return true;
    }

    /**
     * 解析通知栏点击跳转的intent,需要转化成语义通知的conent
     *
     * @param intent NimIntent.EXTRA_NOTIFY_CONTENT have put in
     */
    private void parseNotifyIntent(Intent intent) {
        ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        // A null list or one with more than one message leaves the main screen without a target. A
        // single message is forwarded under the same extra key.
        if (messages == null || messages.size() > 1) {
            setMainIntent(null);
        } else {
            final IMMessage message = messages.get(0);
            setMainIntent(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", message));
        }
    }

    private void parseFCMNotifyIntent(String payload) {
        // The empty message with time 0 only carries the session id and type to the main screen.
        Map<String, String> info = JSON.parseObject(payload, Map.class);
        // A missing sessionID or sessionType leaves mMainIntent null. sessionType must be a
        // numeric string, because Integer.valueOf parses it before typeOfValue maps it to a
        // session type.
        String sessionID = info.get("sessionID");
        String sessionType = info.get("sessionType");
        if (sessionID == null || sessionType == null) {
            setMainIntent(null);
        } else {
            IMMessage message = MessageBuilder.createEmptyMessage(sessionID, SessionTypeEnum.typeOfValue(Integer.valueOf(sessionType)), 0);
            setMainIntent(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", message));
        }
    }

    /**
     * 解析直接点击图标进入app的情况，如从最近任务列表恢复等，为了保持原有的进入状态，可以从主activity中直接解析
     * 所以在此预留处理接口
     */
    private void parseNormalIntent(Intent intent) {
        // The incoming intent is forwarded whole, extras included.
        setMainIntent(intent);
    }

    private void setMainIntent(Intent intent) {
        mMainIntent = intent;
    }

    @Override
    protected Intent getMainIntent() {
        return mMainIntent;
    }

    /*
    * UserAgreement协议点击
    * */
    public class UserAgreementClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the link colour and an underline; the underline is then switched off,
            // so only the colour marks the link.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);// 去掉下划线
        }

        @Override
        public void onClick(View widget) {
            // Opens the agreement page in WebDetailActivity. actionStart does nothing if the URL
            // constant is empty.
            WebDetailActivity.actionStart(SplashActivity.this, ErpConstants.H5_URL_AGREEMENT, getString(R.string.aggrement));
        }
    }

    /*
    * PrivateAgreement协议点击
    * */
    public class PrivateAgreementClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false); // 去掉下划线
        }

        @Override
        public void onClick(View widget) {
            // Same as the agreement span, but opens the privacy URL with the privacy title.
            WebDetailActivity.actionStart(SplashActivity.this, ErpConstants.H5_URL_PRIVACY, getString(R.string.privacy));
        }
    }


}
