/*
 * Adds the login sequence on top of BaseActivity. doLogin posts credentials and hands the parsed
 * result to a caller consumer. requestNeteaseAccountInfo fetches the IM account id and token into
 * static NeteaseAccountTemp fields and, on success, calls loginNeteaseIM, which shows a
 * cancellable progress dialog and logs in through NimUIKit. A successful IM login caches the
 * account, saves the account and token to preferences, applies notification settings and opens
 * MainActivity, finishing this screen. Failures call overridable hooks, and a pending IM login is
 * aborted when the activity is destroyed.
 */
package com.cydalio.erp.hdsh.erp.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.cydalio.cucc.httprequestlib.entity.LoginRequestInput;
import com.cydalio.cucc.httprequestlib.entity.LoginResultDataContext;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.NeteaseAccountTemp;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.im.DemoCache;
import com.cydalio.erp.hdsh.im.config.preference.Preferences;
import com.cydalio.erp.hdsh.im.config.preference.UserPreferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public abstract class BaseLoginActivity extends BaseActivity {
    private static final String TAG = "BaseLoginActivity";

    protected void requestNeteaseAccountInfo() {
        //请求网易云信息
        if (TextUtils.isEmpty(mErpUserInfoTemp.getUserName())) {
            showShortToast("请重新登录以更新您的信息");
            finish();
            startActivity(new Intent(BaseLoginActivity.this, LoginActivity.class));
            return;
        }
        Disposable disposable = mNetWorkRequestManager.getJsonRequest()
                .getRelInfo(mErpUserInfoTemp.getAccessToken(), mErpUserInfoTemp.getUserName())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(neteaseAccountResultDataContext -> {
                    // These statics must be set before loginNeteaseIM, which reads them to build
                    // the LoginInfo.
                    NeteaseAccountTemp.neteaseid = neteaseAccountResultDataContext.getNeteaseid();
                    LogUtil.i(TAG, "requestNeteaseAccountInfo: neteaseid--> " + NeteaseAccountTemp.neteaseid);
                    NeteaseAccountTemp.neteasetoken = neteaseAccountResultDataContext.getNeteasetoken();
                    LogUtil.i(TAG, "requestNeteaseAccountInfo: neteasetoken received--> " + !TextUtils.isEmpty(NeteaseAccountTemp.neteasetoken));

                    loginNeteaseIM();
                }, throwable -> {
                    LogUtil.e(TAG, "requestNeteaseAccountInfo: 获取网易云信账号信息失败");
                    LogUtil.e(TAG, "requestNeteaseAccountInfo: ", throwable);
                    // The error is shown as a long toast before the failure hook runs, so
                    // subclasses need not show it again.
                    HttpHelper.dealNetworkRequestError(throwable, this::showLongToast);
                    onRequestNeteaseAccountInfoFailed();
                });
        mDisposables.add(disposable);
    }

    protected void onRequestNeteaseAccountInfoFailed() {
    }
    //------------------------网易云信的登录方法------------------------------
    // 等待服务器登录成功接口
    private AbortableFuture<LoginInfo> loginRequest;

    // 登录云信
    protected void loginNeteaseIM() {
        // 登录
        DialogMaker.showProgressDialog(this, null, getString(R.string.logining), false, dialog -> {
                    // The cancel listener acts only while a login is pending; onLoginDone nulls
                    // the future, so cancelling after completion does nothing.
                    if (loginRequest != null) {
                        loginRequest.abort();
                        onLoginDone();
                    }
                }
        ).setCanceledOnTouchOutside(false);

        LoginInfo loginInfo = new LoginInfo(NeteaseAccountTemp.neteaseid, NeteaseAccountTemp.neteasetoken);
        LogUtil.i(TAG, "loginNeteaseIM: loginInfo--> " + loginInfo.getAccount());
        loginRequest = NimUIKit.login(loginInfo, new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                LogUtil.i(TAG, "login success");
                // Each callback calls onLoginDone first, which clears the future and dismisses the
                // progress dialog before any navigation or toast.
                onLoginDone();
                DemoCache.setAccount(param.getAccount());
                saveLoginInfo(param.getAccount(), param.getToken());

                // 初始化消息提醒配置
                initNotificationConfig();

                goToMainActivity();

            }

            @Override
            public void onFailed(int code) {
                LogUtil.e(TAG, "onFailed: code--> " + code);
                onLoginDone();

                // Codes 302 and 404 show the credentials message, and any other code is shown as a
                // number.
                if (code == 302 || code == 404) {
                    ToastHelper.showToast(mContext, "账号或密码错误");
                } else {
                    ToastHelper.showToast(mContext, "登录失败: " + code);
                }
                onLoginNeteaseIMFailed();
            }

            @Override
            public void onException(Throwable exception) {
                ToastHelper.showToast(mContext, "无效输入");
                onLoginDone();
                onLoginNeteaseIMFailed();
            }
        });
    }

    protected void onLoginNeteaseIMFailed() {
    }

    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    private void onLoginDone() {
        loginRequest = null;
        DialogMaker.dismissProgressDialog();
    }

    private void initNotificationConfig() {
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 加载状态栏配置
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        // If no status-bar config is saved, the cached default is used and saved, so later logins
        // read it from preferences.
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = DemoCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

    protected void goToMainActivity() {
        // getMainIntent returns null here; subclasses override it to pass extra data to
        // MainActivity.
        MainActivity.start(BaseLoginActivity.this, getMainIntent());
        finish();
    }

    protected Intent getMainIntent() {
        return null;
    }

    /**
     * 封装登录的请求
     *
     * @param loginRequestInput
     */
    protected void doLogin(LoginRequestInput loginRequestInput, Consumer<LoginResultDataContext> onSuccess) {
        // Errors go to HttpErrorConsumer, which reports them as a long toast; use the
        // three-argument overload to handle failures yourself.
        Disposable loginDisposable = mNetWorkRequestManager.getJsonRequest()
                .login(mNetWorkRequestManager.getJsonRequestBody(loginRequestInput))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(onSuccess, new HttpHelper.HttpErrorConsumer(this::showLongToast));
        mDisposables.add(loginDisposable);
    }

    /**
     * 封装登录的请求
     *
     * @param loginRequestInput
     */
    protected void doLogin(LoginRequestInput loginRequestInput, Consumer<LoginResultDataContext> onSuccess, Consumer<Throwable> onFailed) {
        Disposable loginDisposable = mNetWorkRequestManager.getJsonRequest()
                .login(mNetWorkRequestManager.getJsonRequestBody(loginRequestInput))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(onSuccess, onFailed);
        mDisposables.add(loginDisposable);
    }

    @Override
    protected void onDestroy() {
        // The pending IM login is aborted before base cleanup, so its callbacks do not run against
        // a destroyed activity.
        if (loginRequest != null) {
            loginRequest.abort();
        }
        super.onDestroy();
    }
}
