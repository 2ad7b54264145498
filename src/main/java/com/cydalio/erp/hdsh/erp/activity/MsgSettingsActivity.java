/*
 * Lets the user turn ring and vibrate for message notifications on or off. The checkboxes start
 * from UserPreferences. A change, whether from the box itself or from tapping its row, saves the
 * toggle, copies it into the stored StatusBarNotificationConfig, saves that config back and pushes
 * it to NIMClient. It also marks in ErpUserInfoTemp that the setting changed.
 */
package com.cydalio.erp.hdsh.erp.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.im.config.preference.UserPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 消息提醒设置类
 */
public class MsgSettingsActivity extends BaseActivity {

    private static final String TAG = "MsgSettingsActivity";

    private FrameLayout mFlBackClickArea;
    private ImageView mIvBack;
    private LinearLayout mLlMsgRing;
    private CheckBox mCheckBoxMsgRing;
    private LinearLayout mLlMsgVibrate;
    private CheckBox mCheckBoxMsgVibrate;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_msg_settings;
    }

    @Override
    protected void initView() {
        mFlBackClickArea = findViewById(R.id.fl_back_click_area);
        mIvBack = findViewById(R.id.iv_back);
        mLlMsgRing = findViewById(R.id.ll_msg_ring);
        mCheckBoxMsgRing = findViewById(R.id.checkbox_msg_ring);
        mLlMsgVibrate = findViewById(R.id.ll_msg_vibrate);
        mCheckBoxMsgVibrate = findViewById(R.id.checkbox_msg_vibrate);

        // Initial states come from the saved toggles, not from the notification config.
        mCheckBoxMsgRing.setChecked(UserPreferences.getRingToggle());
        mCheckBoxMsgVibrate.setChecked(UserPreferences.getVibrateToggle());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        mFlBackClickArea.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mLlMsgRing.setOnClickListener(this);
        mCheckBoxMsgRing.setOnCheckedChangeListener(this);
        mLlMsgVibrate.setOnClickListener(this);
        mCheckBoxMsgVibrate.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onNonFastDoubleClick(View v, int id) {
        switch (id) {
            case R.id.fl_back_click_area:
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_msg_ring:
                // A row tap flips its checkbox, and the flip raises onCheckedChanged, so row and
                // box share the same save path.
                switchCheckBoxState(mCheckBoxMsgRing);
                break;
            case R.id.ll_msg_vibrate:
                switchCheckBoxState(mCheckBoxMsgVibrate);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox_msg_ring:
                // Each case reads the stored config, changes one field, saves it and pushes it to
                // NIMClient, so the SDK and the preferences stay in step. The flag records the
                // change for code that reads ErpUserInfoTemp.
                ErpUserInfoTemp.getInstance().setMsgRingOrVibrateChanged(true);
                UserPreferences.setRingToggle(isChecked);
                StatusBarNotificationConfig ringStatusConfig = UserPreferences.getStatusConfig();
                ringStatusConfig.ring = isChecked;
                UserPreferences.setStatusConfig(ringStatusConfig);
                NIMClient.updateStatusBarNotificationConfig(ringStatusConfig);
                break;
            case R.id.checkbox_msg_vibrate:
                ErpUserInfoTemp.getInstance().setMsgRingOrVibrateChanged(true);
                UserPreferences.setVibrateToggle(isChecked);
                StatusBarNotificationConfig vibrateStatusConfig = UserPreferences.getStatusConfig();
                vibrateStatusConfig.vibrate = isChecked;
                UserPreferences.setStatusConfig(vibrateStatusConfig);
                NIMClient.updateStatusBarNotificationConfig(vibrateStatusConfig);
                break;
            default:
                break;
        }
    }

    /**
     * Null-guarded toggle; flipping the state fires the checkbox's change listener.
     */
    private void switchCheckBoxState(CheckBox checkBox) {
        if (checkBox != null) {
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly.
        finish();
    }

}
