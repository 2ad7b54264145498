/*
 * Runs the login screen. It fills the username from shared preferences, and the password too when
 * "remember" is on. It fetches an image captcha tied to a fresh random UUID, then submits name,
 * password, captcha and that UUID through doLogin. On success it stores the credentials and moves
 * on to requestNeteaseAccountInfo; on failure it clears the captcha and loads a new one. A start
 * with the kick-out extra first clears the cached user info and names the client type that took
 * the session. It also carries an update flow: UpDateApp checks the server version,
 * showUpdateDialog offers the download, startUpdateService resumes or restarts it on a worker
 * thread that reports progress through handler, and installDownloadedApk installs the file.
 */
package com.cydalio.erp.hdsh.erp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.cydalio.cucc.httprequestlib.entity.LoginRequestInput;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.constants.ErpConstants;
import com.cydalio.erp.hdsh.erp.glide.GlideApp;
import com.cydalio.erp.hdsh.erp.util.LoginUtil;
import com.cydalio.erp.hdsh.erp.util.update.AppVersionUtil;
import com.cydalio.erp.hdsh.erp.util.update.DownloadCallBack;
import com.cydalio.erp.hdsh.erp.util.update.RetrofitHttp;
import com.cydalio.erp.hdsh.erp.util.update.SPDownloadUtil;
import com.cydalio.erp.hdsh.erp.util.update.TextProgressBar;
import com.cydalio.erp.hdsh.erp.widget.dialog.ErpCommonDialog;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.UUID;

import org.reactivestreams.Subscription;

/**
 * 登录界面类
 */
public class LoginActivity extends BaseLoginActivity {

    private static final String TAG = "LoginActivity";

    /**
     * Intent extra key that start writes and onParseIntent reads, so the kick-out notice appears
     * only when a caller passes true.
     */
    private static final String KICK_OUT = "KICK_OUT";

    /**
     * 重启登录界面
     *
     * @param context
     */
    public static void start(Context context) {
        // Same as the two-argument start with false: the cached user info is kept and no kick-out
        // notice is shown.
        start(context, false);
    }

    /**
     * 启动登录界面
     *
     * @param context
     * @param isKickOut 是否是踢出后显示登录界面
     */
    public static void start(Context context, boolean isKickOut) {
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TOP together with SINGLE_TOP finishes any activities above an existing
        // LoginActivity in the task and reuses that instance rather than stacking a second login
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KICK_OUT, isKickOut);
        context.startActivity(intent);
    }

    private ImageView mIvSettings;
    private ImageButton mIbClearUserName;
    private CheckBox mCheckBoxShowOrHidePwd;
    private CheckBox mCheckBoxRememberPwd;
    private TextView mTvForgetPwd;
    private EditText mEtUserName;
    private EditText mEtPwd;
    private EditText mEtImgVerificationCode;
    private ImageView mIvVerificationCode;
    private Button mBtnLogin;
    private AppCompatTextView tvLoginAgreement;
    private AppCompatTextView tvLoginTos;

    /**
     * Captcha session id, replaced on every captcha request and sent with the login, so the typed
     * code must match the most recently loaded image.
     */
    private String mUUID;

    /**
     * Byte offset at which the download resumes; startUpdateService sets it before the worker
     * thread reads it.
     */
    private long mDownloadOffset;
    /**
     * update_Msg, update_Url and update_is_constraint are filled by UpDateApp from the server
     * reply before showUpdateDialog reads them.
     */
    private String update_Msg;
    private String update_Url;
    private boolean update_is_constraint;
    private AlertDialog dialog;
    private Thread thread;
    /**
     * Local APK target named after the last path segment of update_Url; installDownloadedApk
     * installs from this file.
     */
    private File file;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean isStatusBarDarkFontEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        onParseIntent();

        mIvSettings = findViewById(R.id.iv_login_top_bar_settings);
        mBtnLogin = findViewById(R.id.btn_login);
        mIbClearUserName = findViewById(R.id.ib_clear);
        mCheckBoxShowOrHidePwd = findViewById(R.id.cb_show_or_hide_pwd);
        mIvVerificationCode = findViewById(R.id.iv_img_verification_code);
        mCheckBoxRememberPwd = findViewById(R.id.checkbox_remember_pwd);
        mTvForgetPwd = findViewById(R.id.tv_forget_pwd);
        mEtUserName = findViewById(R.id.et_username);
        mEtPwd = findViewById(R.id.et_pwd);
        mEtImgVerificationCode = findViewById(R.id.et_verification_code);
        tvLoginAgreement = findViewById(R.id.tv_login_agreement);
        tvLoginTos = findViewById(R.id.tv_login_tos);
        // The agreement links use this activity as their listener, so their clicks reach
        // onNonFastDoubleClick like the views wired in initEvent.
        tvLoginAgreement.setOnClickListener(this);
        tvLoginTos.setOnClickListener(this);
    }

    private void UpDateApp() {
        // Sends the local version name to the server; the reply is delivered on the schedulers
        // from applySchedulers, and the subscription is kept in mDisposables.
        Disposable disposable = mNetWorkRequestManager.getJsonRequest().getUpCode(
                AppVersionUtil.getInstance().getVersionName(this))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(updateMessage -> {
                    if (updateMessage == null) {
                        return;
                    } else {
                        String version = updateMessage.getVersion();
                        // The version is compared as plain digits: "2.1.3" becomes 213 and is
                        // checked against the local version code, and only a strictly greater
                        // value opens the dialog. Text that is not all digits after removing dots
                        // makes parseInt throw.
                        String versionDigits = version.replace(".", "");
                        Log.i("TAG", version);
                        if (Integer.parseInt(versionDigits) > AppVersionUtil.getInstance().getVersionCode(this)) {
                            update_Msg = updateMessage.getDescription();
                            // 更新地址
                            update_Url = updateMessage.getApkUrl();
                            // 是否强制更新
                            update_is_constraint = updateMessage.isIs_constraint();
                            showUpdateDialog();
                        }
                    }
                }, new HttpHelper.HttpErrorConsumer(message -> {
                    // This one exact message is dropped silently; every other error is shown as a
                    // long toast.
                    if (message.equals("发生错误:item is null")) {
                        return;
                    }
                    showLongToast(message);
                    Log.i("TAG", message);
                }));
        mDisposables.add(disposable);
    }

    private void showUpdateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = View.inflate(this, R.layout.updateui, null);

        ImageView imageView_close = view.findViewById(R.id.update_close);
        TextView textView_title = view.findViewById(R.id.update_text_title);
        TextView textView_message = view.findViewById(R.id.update_text_update_message);
        // The shared progressBar field is assigned here, so handler and startUpdateService rely on
        // this dialog having been built first.
        progressBar = view.findViewById(R.id.update_progress);

        Button button = view.findViewById(R.id.update_btn);
        textView_title.setText("新功能上线啦");
        textView_message.setText(update_Msg);
        // A forced update hides the close icon, and with setCancelable(false) below, the dialog
        // then offers no way out except the download.
        if (update_is_constraint) {
            imageView_close.setVisibility(View.GONE);
        } else {
            imageView_close.setVisibility(View.VISIBLE);
        }

        // The listener only removes itself on the first layout pass.
        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                progressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the message and button for the progress bar, reset to 0, before the
                // download starts.
                textView_message.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
                textView_title.setText("正在下载，请稍侯...");
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                startUpdateService();
            }
        });

        builder.setView(view);

        builder.setCancelable(false);

        dialog = builder.create();

        imageView_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first calls RetrofitHttp close, which is also how the close icon stops
                // an ongoing download, and then dismisses.
                RetrofitHttp.getInstance().close();
                dialog.dismiss();
            }
        });
        // A transparent window background lets the inflated layout's own shape show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.show();

        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The window is sized after show() to three quarters of the screen: a 1080 x 1920 display
        // gives 810 x 1440.
        attributes.width = (int) (dm.widthPixels * 0.75);
        attributes.height = (int) (dm.heightPixels * 0.75);

        dialog.getWindow().setAttributes(attributes);

    }

    private void startUpdateService() {
        //这里就开始进行更新下载
        file = new File(ErpConstants.APP_ROOT_PATH + ErpConstants.DOWNLOAD_DIR + update_Url.substring(update_Url.lastIndexOf('/') + 1));
        // With no usable partial file, the download starts at byte 0 and 0%.
        int progress = 0;
        long start = 0;
        // Resume path: the byte count stored in SPDownloadUtil under the URL gives the offset and
        // percent. A stored 3,000,000 against a 6,000,000-byte file gives start 3,000,000 and
        // progress 50.
        if (file.exists() && file.length() > 0) {
            long downloadedBytes = SPDownloadUtil.getInstance().get(update_Url, 0L);
            int downloadedPercent = (int) (downloadedBytes * 100 / file.length());
            start = downloadedBytes;
            progress = downloadedPercent;
            // A stored count equal to the file length means the file is complete. Unless the
            // "update" key reads 100, it is installed directly; if it reads 100, the file is
            // deleted, the key is reset to 0 and the download restarts from byte 0.
            if (downloadedBytes == file.length()) {
                if (SPDownloadUtil.getInstance().get("update", 0L) != 100) {
                    installDownloadedApk();
                    return;
                } else {
                    file.delete();
                    start = 0;
                    progress = 0;
                    SPDownloadUtil.getInstance().save("update", 0L);
                }
            }
        }
        mDownloadOffset = start;
        progressBar.setProgress(progress);
        // The transfer runs on its own thread. Progress is posted to handler as message what=10 so
        // the bar changes on the thread that owns handler.
        thread = new Thread() {
            @Override
            public void run() {
                RetrofitHttp.getInstance().downloadFile(mDownloadOffset, update_Url, update_Url.substring(update_Url.lastIndexOf('/') + 1), new DownloadCallBack() {

                    @Override
                    public void onProgress(int progress) {
                        Message message = new Message();
                        message.what = 10;
                        message.arg1 = progress;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "下载完成");
                        installDownloadedApk();
                    }

                    @Override
                    public void onError(String msg) {
                        // Errors are only logged; the dialog stays on the progress view.
                        Log.d(TAG, "下载发生错误--" + msg);
                    }
                });
            }
        };
        thread.start();
    }

    private void onParseIntent() {
        // Normal starts return here and leave the cached data alone.
        if (!getIntent().getBooleanExtra(KICK_OUT, false)) {
            return;
        }

        // 被踢出，要清除本地缓存的用户信息
        mSpUtils.put(ErpConstants.SP_KEY_ERP_USER_INFO_TEMP, "");

        String client;
        // Turns the kicked client type from the auth service into a label for the message. 4 and
        // 64 share one label, and any unlisted value falls to the default label.
        switch (NIMClient.getService(AuthService.class).getKickedClientType()) {
            case 16:
                client = "网页端";
                break;
            case 4:
                client = "电脑端";
                break;
            case 32:
                client = "服务端";
                break;
            case 64:
                client = "电脑端";
                break;
            default:
                client = "移动端";
                break;
        }

        new ErpCommonDialog.Builder(this)
                .setTitle(getString(R.string.kickout_notify))
                .setMessage(String.format(getString(R.string.kickout_content), client))
                .setRightBtnText(getString(R.string.ok))
                .create().show();
    }

    @Override
    protected void initEvent() {
        mIvSettings.setOnClickListener(this);
        mIbClearUserName.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mTvForgetPwd.setOnClickListener(this);
        mIvVerificationCode.setOnClickListener(this);
        // The remember flag is saved on every toggle, not only when login succeeds.
        mCheckBoxRememberPwd.setOnCheckedChangeListener((buttonView, isChecked) ->
                mSpUtils.put(ErpConstants.SP_KEY_ERP_IS_REMEMBER_PWD_CHECKED, isChecked));

        mCheckBoxShowOrHidePwd.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mEtPwd.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            // Changing the transformation method resets the cursor, so it is moved back to the end
            // of the password.
            mEtPwd.setSelection(mEtPwd.length());
        });
    }

    @Override
    protected void initData() {
        String userName = mSpUtils.getString(ErpConstants.SP_KEY_ERP_LOGIN_USER_NAME, "");
        mEtUserName.setText(userName);
        boolean isRememberPwdChecked = mSpUtils.getBoolean(ErpConstants.SP_KEY_ERP_IS_REMEMBER_PWD_CHECKED, false);
        mCheckBoxRememberPwd.setChecked(isRememberPwdChecked);
        if (isRememberPwdChecked) {
            // Passwords are stored per user under SP_KEY_ERP_LOGIN_PWD + "_" + userName (user
            // "u01" reads the key ending "_u01"), and are read only when the remember flag is set.
            mEtPwd.setText(mSpUtils.getString(ErpConstants.SP_KEY_ERP_LOGIN_PWD + "_" + userName, ""));
        }
        requestImgValidateCode();
    }

    /**
     * 请求图片验证码
     */
    private void requestImgValidateCode() {
        // A fresh UUID is made before every image request; login later sends this same id with the
        // code the user typed.
        mUUID = UUID.randomUUID().toString();
        Disposable disposable = mNetWorkRequestManager.getCommonRequest()
                .requestImgValidateCode(mUUID, 120, 54, 32F)
                .flatMap(responseBody -> Observable.fromArray(responseBody.bytes()))
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(bytes -> {
                    GlideApp.with(LoginActivity.this)
                            .asDrawable()
                            .load(bytes)
                            .transition(DrawableTransitionOptions.withCrossFade(300))
                            .into(mIvVerificationCode);
                    // Clears the typed code once the new image is shown, so an answer to the old
                    // image is not sent with the new id.
                    mEtImgVerificationCode.getText().clear();
                }, new HttpHelper.HttpErrorConsumer(this::showShortToast));
        mDisposables.add(disposable);
    }

    @Override
    protected void onNonFastDoubleClick(View v, int id) {
        switch (id) {
            case R.id.ib_clear:
                mEtUserName.getText().clear();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.iv_login_top_bar_settings:
                showShortToast("设置");
                break;
            case R.id.tv_forget_pwd:
                showShortToast("忘记密码");
                break;
            case R.id.iv_img_verification_code:
                requestImgValidateCode();
                break;
            case R.id.tv_login_agreement:
                WebDetailActivity.actionStart(this, ErpConstants.H5_URL_PRIVACY, getString(R.string.privacy));
                break;
            case R.id.tv_login_tos:
                WebDetailActivity.actionStart(this, ErpConstants.H5_URL_AGREEMENT, getString(R.string.aggrement));
                break;
            default:
                // Unknown view ids are only logged.
                LogUtil.e(TAG, "onClick: error click event,viewId == " + id);
        }
    }

    /**
     * 登录
     */
    private void login() {
        String strUserName = mEtUserName.getText().toString();
        String strPwd = mEtPwd.getText().toString();
        String strImgCode = mEtImgVerificationCode.getText().toString();

        // Fields are checked in order: username, password, captcha. The first empty one gets focus
        // and a toast. The username is cached as soon as it is non-empty, even if a later check or
        // the login itself fails.
        if (TextUtils.isEmpty(strUserName)) {
            mEtUserName.requestFocus();
            showShortToast("请输入用户名");
            return;
        } else {
            mSpUtils.put(ErpConstants.SP_KEY_ERP_LOGIN_USER_NAME, strUserName); // 缓存登录用户名
        }

        if (TextUtils.isEmpty(strPwd)) {
            mEtPwd.requestFocus();
            showShortToast("请输入密码");
            return;
        }

        if (TextUtils.isEmpty(strImgCode)) {
            mEtImgVerificationCode.requestFocus();
            showShortToast("请输入验证码");
            return;
        }

        LoginRequestInput loginInput = new LoginRequestInput();
        loginInput.setUserName(strUserName);
        loginInput.setPassword(strPwd);
        loginInput.setImgCode(strImgCode);
        loginInput.setGuid(mUUID);

        // On success the password is stored only when remember is checked. The credentials then go
        // into mErpUserInfoTemp, the result goes to LoginUtil, and requestNeteaseAccountInfo
        // continues the flow.
        doLogin(loginInput, loginResult -> {
            // 缓存密码
            if (mCheckBoxRememberPwd.isChecked()) {
                mSpUtils.put(ErpConstants.SP_KEY_ERP_LOGIN_PWD + "_" + strUserName, strPwd);
            }
            mErpUserInfoTemp.setUserName(strUserName);
            mErpUserInfoTemp.setPwd(strPwd);
            LogUtil.i(TAG, "login: ");
            LoginUtil.getInstance().updateErpUserInfoTemp(loginResult);
            requestNeteaseAccountInfo();
        }, new HttpHelper.HttpErrorConsumer(error -> {
            showLongToast(error);
            // Every failed login clears and refreshes the captcha, because the server pairs each
            // code with the UUID of its image.
            mEtImgVerificationCode.getText().clear();
            requestImgValidateCode();
        }));
    }


    /**
     * Set only by showUpdateDialog; it stays null until that dialog has been built.
     */
    private TextProgressBar progressBar;
    private TextView textView_precent;
    private Subscription subscription;

    @Override
    protected void onResume() {
        super.onResume();
        if (!is_first && isAppOnForeground()) {
            if (dialog != null && dialog.isShowing()) {

            }
        }
        // is_first is cleared after the first resume, so the foreground check applies only from
        // the second resume on.
        is_first = false;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 10) {
                // The increment is immediately overwritten by setProgress, so the bar ends at the
                // percent carried in arg1.
                progressBar.incrementProgressBy(1);
                progressBar.setProgress(msg.arg1);
            }
        }
    };

    private void installDownloadedApk() {
        // On Android 8.0 and up, installing needs the unknown-sources permission. Without it the
        // settings screen opens and nothing is installed on this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isHasInstallPermissionWithO(mContext)) {
                startInstallPermissionSettingActivity(mContext);
                return;
            } else {
                AppVersionUtil.getInstance().installApp(file, LoginActivity.this);
                dialog.dismiss();
            }
        } else {
            AppVersionUtil.getInstance().installApp(file, LoginActivity.this);
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the base class's press-again-to-exit handling instead of closing the
        // screen.
        pressBackKeyAgainToExit();
    }

    /**
     * Opens the per-app unknown-sources screen on 8.0 and up, otherwise the security settings.
     * Context is cast to Activity, so callers must pass an activity.
     */
    private void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        //8.0 新增方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        } else {
            intent.setAction(android.provider.Settings.ACTION_SECURITY_SETTINGS);
        }
        String packageName = context.getPackageName(); //获取当前包名
        Uri uri = Uri.parse("package:" + packageName);
        intent.setData(uri);
        ((Activity) context).startActivity(intent);
        if (dialog != null || dialog.isShowing()) {
            dialog.dismiss();
        }
        Toast.makeText(context, "请打开未知应用安装权限", Toast.LENGTH_SHORT).show();
    }

    /**
     * canRequestPackageInstalls exists only from API 26; installDownloadedApk calls this only
     * behind that SDK check.
     */
    private boolean isHasInstallPermissionWithO(Context context) {
        if (context == null) {
            return false;
        }
        //注意这个是8.0新API
        return context.getPackageManager().canRequestPackageInstalls();
    }
}
