/*
 * Runs a two-step password change. In step one, the MD5 digest of the original password goes to
 * checkPassword, and a true response switches the screen to step two. In step two, the new
 * password is checked locally and confirmed in a dialog, then both digests go to modifyPassword.
 * mCurrentStep is the shared state that decides what the next-step button and the back key do.
 * After a successful change, the user's cached login password is blanked, the session is logged
 * out, the login screen opens, and every other activity is finished.
 */
package com.cydalio.erp.hdsh.erp.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.constants.ErpConstants;
import com.cydalio.erp.hdsh.erp.util.ActivityStackUtil;
import com.cydalio.erp.hdsh.erp.util.ErpLogoutHelper;
import com.cydalio.erp.hdsh.erp.widget.dialog.ErpCommonDialog;
import com.netease.nim.uikit.common.ui.dialog.EasyProgressDialog;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.string.MD5;

import io.reactivex.disposables.Disposable;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity {
    private static final String TAG = "ChangePasswordActivity";

    private FrameLayout mFlBackClickArea;
    private LinearLayout mLlForgetPwd;
    private Button mBtnNextStep;
    private CheckBox mCheckBoxShowOrHideNewPwd1;
    private CheckBox mCheckBoxShowOrHideNewPwd2;
    private CheckBox mCheckBoxShowOrHideOriginalPwd;
    private EditText mEtInputNewPwd;
    private EditText mEtInputNewPwdAgain;
    private EditText mEtOldPwd;
    private LinearLayout mllVerifyOriginalPwd;
    private LinearLayout mLlSetNewPwdInputContainer;

    private ImageView mIvStep1;
    private TextView mTvStep1;
    private ImageView mIvStep2;
    private TextView mTvStep2;
    private EasyProgressDialog progressDialog;

    private final int FIRST_STEP = 1;
    private final int SECOND_STEP = 2;
    /**
     * Step 1 verifies the original password and step 2 sets the new one; the value starts at step
     * 1 and only startSecondStep and backFirstStep change it.
     */
    private int mCurrentStep = FIRST_STEP;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        mFlBackClickArea = findViewById(R.id.fl_back_click_area);
        mLlForgetPwd = findViewById(R.id.ll_forget_pwd);

        mBtnNextStep = findViewById(R.id.btn_next_step);

        mEtOldPwd = findViewById(R.id.et_input_original_pwd);
        mEtInputNewPwd = findViewById(R.id.et_input_new_pwd);
        mEtInputNewPwdAgain = findViewById(R.id.et_input_new_pwd_again);

        mCheckBoxShowOrHideOriginalPwd = findViewById(R.id.cb_show_or_hide_original_pwd);
        mCheckBoxShowOrHideNewPwd1 = findViewById(R.id.cb_show_or_hide_new_pwd1);
        mCheckBoxShowOrHideNewPwd2 = findViewById(R.id.cb_show_or_hide_new_pwd2);

        mllVerifyOriginalPwd = findViewById(R.id.ll_verify_original_pwd);
        mLlSetNewPwdInputContainer = findViewById(R.id.ll_set_new_pwd);

        mIvStep1 = findViewById(R.id.iv_step1);
        mTvStep1 = findViewById(R.id.tv_step1);
        mIvStep2 = findViewById(R.id.iv_step2);
        mTvStep2 = findViewById(R.id.tv_step2);

        progressDialog = new EasyProgressDialog(this);
        // The dialog is not cancelable, so it stays up while a request runs; both the success and
        // error handlers of each request dismiss it.
        progressDialog.setCancelable(false);
    }

    @Override
    protected void initEvent() {
        // Clicks on these three views are dispatched by id through onNonFastDoubleClick.
        mFlBackClickArea.setOnClickListener(this);
        mLlForgetPwd.setOnClickListener(this);
        mBtnNextStep.setOnClickListener(this);

        setOnShowOrHidePwdCheckedChangeListener(mCheckBoxShowOrHideOriginalPwd, mEtOldPwd);
        setOnShowOrHidePwdCheckedChangeListener(mCheckBoxShowOrHideNewPwd1, mEtInputNewPwd);
        setOnShowOrHidePwdCheckedChangeListener(mCheckBoxShowOrHideNewPwd2, mEtInputNewPwdAgain);
    }

    /**
     * 为checkBox设置显示或隐藏密码的listener，并把光标移到末尾
     */
    private void setOnShowOrHidePwdCheckedChangeListener(CheckBox cb, EditText et) {
        cb.setOnCheckedChangeListener((view, isChecked) -> {
            // When checked, the field shows plain text; when unchecked, it masks the text.
            et.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            et.setSelection(et.length());
        });
    }

    @Override
    protected void onNonFastDoubleClick(View v, int id) {
        switch (id) {
            case R.id.fl_back_click_area:
                // This goes through the step-aware onBackPressed below, so from step two it
                // returns to step one instead of closing the screen.
                onBackPressed();
                break;
            case R.id.ll_forget_pwd:
                showShortToast("忘记密码");
                break;
            case R.id.btn_next_step:
                // One button drives both steps, and mCurrentStep decides whether it verifies the
                // old password or submits the new one.
                if (mCurrentStep == FIRST_STEP) {
                    checkOriginalPassword();
                } else if (mCurrentStep == SECOND_STEP) {
                    setNewPwd();
                }
                break;
        }
    }

    /**
     * 输入新密码+再次输入新密码 之后 保存
     */
    private void setNewPwd() {
        String newPwd = mEtInputNewPwd.getText().toString();
        String newPwdAgain = mEtInputNewPwdAgain.getText().toString();
        // The checks run in this order and stop at the first failure: empty, empty confirmation,
        // mismatch, then a length of 6 to 20 inclusive. For example, "abc12" typed twice passes
        // the match check but fails here at length 5.
        if (TextUtils.isEmpty(newPwd)) {
            showShortToast("请输入新密码");
            mEtInputNewPwd.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(newPwdAgain)) {
            showShortToast("请再次输入新密码");
            mEtInputNewPwdAgain.requestFocus();
            return;
        }
        if (!TextUtils.equals(newPwd, newPwdAgain)) {
            showShortToast("两次输入的密码不一致");
            return;
        }
        if (newPwd.length() < 6) {
            showShortToast("密码长度不能小于6位");
            mEtInputNewPwd.requestFocus();
            return;
        }
        if (newPwd.length() > 20) {
            showShortToast("密码长度不能大于20位");
            mEtInputNewPwd.requestFocus();
            return;
        }

        // Nothing is sent until the right button is tapped, and the lambda captures newPwd, so
        // later edits to the field do not change what is submitted.
        new ErpCommonDialog.Builder(this).setTitle("提示")
                .setMessage("即将修改密码，请牢记您的新密码。")
                .setLeftBtnText("我再看看")
                .setRightBtnText("立即修改")
                .setRightBtnClickListener(dialog -> modifyPwd(newPwd))
                .create().show();
    }

    /**
     * 修改密码
     */
    private void modifyPwd(String newPwd) {
        progressDialog.setMessage("正在修改密码...");
        progressDialog.show();
        // startSecondStep does not clear the original password field, so it still holds the value
        // that checkPassword accepted.
        String oldPwd = mEtOldPwd.getText().toString();
        // Both passwords are sent as MD5 digests, the same hashing that checkOriginalPassword
        // uses.
        String newPwdMD5 = MD5.getStringMD5(newPwd);
        String oldPwdMD5 = MD5.getStringMD5(oldPwd);
        LogUtil.i(TAG, "modifyPwd");
        // Both result paths dismiss the progress dialog first; errors reach the user as the
        // message string that HttpHelper.HttpErrorConsumer supplies.
        Disposable disposable = mNetWorkRequestManager.getJsonRequest()
                .modifyPassword(mErpUserInfoTemp.getAccessToken(),
                        mErpUserInfoTemp.getUserName(),
                        newPwdMD5,
                        oldPwdMD5)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(resp -> {
                    progressDialog.dismiss();
                    afterChangePwdSuccessfully();
                }, new HttpHelper.HttpErrorConsumer(errorMsg -> {
                    progressDialog.dismiss();
                    showLongToast(errorMsg);
                }));
        // The subscription is tracked in the shared mDisposables along with the activity's other
        // requests.
        mDisposables.add(disposable);
    }

    /**
     * 修改密码成功之后
     */
    private void afterChangePwdSuccessfully() {
        showShortToast("密码已修改！");
        //有新密码缓存的话，需清空。
        mSpUtils.put(ErpConstants.SP_KEY_ERP_LOGIN_PWD + "_" + mErpUserInfoTemp.getUserName(), "");
        //修改密码成功后，登出系统
        ErpLogoutHelper.logout();

        //跳转到登录页
        LoginActivity.start(ChangePasswordActivity.this);
        ActivityStackUtil.getInstance()
                .finishAllActivitiesExceptByClass(LoginActivity.class);
    }

    /**
     * 校验原密码是否正确
     */
    private void checkOriginalPassword() {
        String oldPwd = mEtOldPwd.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            mEtOldPwd.requestFocus();
            showShortToast("请输入原登录密码");
            return;
        }
        // Only the digest is sent, while the plain text stays in mEtOldPwd for modifyPwd to hash
        // again later.
        String oldPwdMD5 = MD5.getStringMD5(oldPwd);
        LogUtil.i(TAG, "checkOriginalPassword");
        progressDialog.setMessage("正在校验原密码...");
        progressDialog.show();
        Disposable disposable = mNetWorkRequestManager.getJsonRequest()
                .checkPassword(mErpUserInfoTemp.getAccessToken(),
                        mErpUserInfoTemp.getUserName(),
                        oldPwdMD5)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(resp -> {
                    progressDialog.dismiss();
                    // A false response keeps the user on step one with a generic retry message;
                    // network or server errors go to the error consumer instead.
                    if (resp) {
                        startSecondStep();
                    } else {
                        showLongToast("检验原密码失败，请稍后重试");
                    }
                }, new HttpHelper.HttpErrorConsumer(errorMsg -> {
                    progressDialog.dismiss();
                    showLongToast(errorMsg);
                }));
        mDisposables.add(disposable);
    }

    /**
     * 开启第二步
     */
    private void startSecondStep() {
        // Both new-password fields are cleared each time step two starts, so values from an
        // earlier visit never carry over.
        mEtInputNewPwdAgain.getText().clear();
        mEtInputNewPwd.getText().clear();
        mEtInputNewPwd.requestFocus();
        mIvStep1.setImageDrawable(getResources().getDrawable(R.drawable.number1_normal));
        mTvStep1.setTextColor(Color.parseColor("#979EA7"));
        mIvStep2.setImageDrawable(getResources().getDrawable(R.drawable.number2_highlight));
        mTvStep2.setTextColor(Color.parseColor("#3495FB"));
        mllVerifyOriginalPwd.setVisibility(View.GONE);
        mLlSetNewPwdInputContainer.setVisibility(View.VISIBLE);
        mCurrentStep = SECOND_STEP;
    }

    /**
     * 回到第一步
     */
    private void backFirstStep() {
        // Clearing the original password means it must be verified again before a new password can
        // be submitted.
        mEtOldPwd.getText().clear();
        mEtOldPwd.requestFocus();
        mIvStep1.setImageDrawable(getResources().getDrawable(R.drawable.number1_highlight));
        mTvStep1.setTextColor(Color.parseColor("#3495FB"));
        mIvStep2.setImageDrawable(getResources().getDrawable(R.drawable.number2_normal));
        mTvStep2.setTextColor(Color.parseColor("#979EA7"));
        mllVerifyOriginalPwd.setVisibility(View.VISIBLE);
        mLlSetNewPwdInputContainer.setVisibility(View.GONE);
        mCurrentStep = FIRST_STEP;
    }


    @Override
    public void onBackPressed() {
        // Back closes the screen only from step one; from step two it returns to step one.
        if (mCurrentStep == FIRST_STEP) {
            finish();
        } else if (mCurrentStep == SECOND_STEP) {
            backFirstStep();
        }
    }
}
