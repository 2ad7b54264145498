/*
 * Shows the navigation SDK's route-guide view as the whole screen. onCreate passes finish as the
 * end listener, so the page closes when guidance ends. Back presses go to the SDK instead of
 * closing the page directly, and onDestroy calls the guide manager's onDestroy before the
 * activity's own.
 */
package com.cydalio.erp.hdsh.erp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;

/**
 * 百度导航的诱导页面：显示导航SDK为刚规划好的路线提供的诱导视图，导航结束(或返回)时关闭。
 */
public class BdGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View guideView = BaiduNaviManagerFactory.getRouteGuideManager().onCreate(this, this::finish);
        // A null view, meaning no usable route, closes the page after a short notice.
        if (guideView == null) {
            Toast.makeText(this, "没有可用的导航路线", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(guideView);
    }

    @Override
    public void onBackPressed() {
        // 由导航SDK结束诱导，结束时回调 onNaviGuideEnd 关闭页面
        BaiduNaviManagerFactory.getRouteGuideManager().onBackPressed(true);
    }

    @Override
    protected void onDestroy() {
        BaiduNaviManagerFactory.getRouteGuideManager().onDestroy(false);
        super.onDestroy();
    }
}
