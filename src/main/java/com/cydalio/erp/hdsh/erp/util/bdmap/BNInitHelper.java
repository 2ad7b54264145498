package com.cydalio.erp.hdsh.erp.util.bdmap;

import android.content.Context;
import android.util.Log;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBaiduNaviManager;

/**
 * 百度导航引擎的初始化(同意隐私政策后调用；已初始化则不再重复)。导航算路须在初始化成功后进行。
 */
public class BNInitHelper {

    private static final String TAG = "BNInitHelper";

    /**
     * @param context 未使用
     */
    public BNInitHelper(Context context) {
    }

    public void init() {
        IBaiduNaviManager naviManager = BaiduNaviManagerFactory.getBaiduNaviManager();
        if (naviManager.isInited()) {
            return;
        }
        naviManager.init(new IBaiduNaviManager.INaviInitListener() {
            @Override
            public void initStart() {
                Log.i(TAG, "initStart");
            }

            @Override
            public void initSuccess() {
                Log.i(TAG, "initSuccess");
            }
        });
    }
}
