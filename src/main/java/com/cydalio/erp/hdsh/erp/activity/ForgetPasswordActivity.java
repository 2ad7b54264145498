/*
 * Shows the forgot-password screen by giving BaseActivity its layout; it loads no data and binds
 * no views or events of its own.
 */
package com.cydalio.erp.hdsh.erp.activity;

import com.cydalio.erp.hdsh.R;

/**
 * 忘记密码页面
 */
public class ForgetPasswordActivity extends BaseActivity {
    @Override
    protected int getContentLayout() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent() {

    }

}
