package com.cydalio.erp.hdsh.erp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.hdsh.AppDriver;
import com.cydalio.erp.hdsh.LoggedInTestBase;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.activity.ChangePasswordActivity;
import com.cydalio.erp.hdsh.erp.activity.LoginActivity;
import com.cydalio.erp.hdsh.erp.activity.MainActivity;
import com.cydalio.erp.hdsh.erp.activity.MsgSettingsActivity;
import com.cydalio.erp.hdsh.erp.constants.ErpConstants;
import com.cydalio.erp.hdsh.erp.glide.GlideCacheUtil;
import com.cydalio.erp.hdsh.erp.util.SPUtils;
import com.netease.nimlib.sdk.misc.DirCacheFileType;
import com.netease.nimlib.sdk.misc.MiscService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest extends LoggedInTestBase {

    private MainActivity main;

    private MyFragment openMyTab(String user, String pwd) throws Exception {
        noUpdateOffered();
        main = loginToMain(user, pwd);
        tap(main.findViewById(R.id.rb_tab_my));
        return (MyFragment) main.getTopFragment();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void sized(File file, long bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(bytes);
        }
    }

    @Test
    public void myPageShowsProfileOpensAboutDebugAndEntriesAndLogsOut() throws Exception {
        ErpConstants.X5_WEB_VIEW_DEBUG_MODE_ENABLED = false;
        MyFragment my = openMyTab("admin", "123456");
        View page = my.getView();
        assertEquals("王建国", text(page, R.id.tv_username));
        assertEquals(ErpUserInfoTemp.getInstance().getTokenPayload().getRoleNames(), text(page, R.id.tv_position));
        assertFalse(text(page, R.id.tv_position).isEmpty());
        ImageView avatar = page.findViewById(R.id.civ_avator);
        assertEquals(R.drawable.head_portrait_man, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, page.findViewById(R.id.fl_back_click_area).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_switch_organization).getVisibility());

        tap(page.findViewById(R.id.ll_msg_settings));
        assertEquals(MsgSettingsActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        tap(page.findViewById(R.id.ll_change_pwd));
        assertEquals(ChangePasswordActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());

        tap(page.findViewById(R.id.ll_about_us));
        Fragment about = main.getTopFragment();
        assertTrue(about instanceof WebViewFragment);
        assertEquals("关于我们", about.getArguments().getSerializable("PageTitle"));
        assertEquals("https://mp.portal.example", about.getArguments().getSerializable("PageUrl"));
        Map<?, ?> headers = (Map<?, ?>) about.getArguments().getSerializable("AdditionalHttpHeaders");
        assertEquals(ErpUserInfoTemp.getInstance().getAccessToken(), headers.get("token"));
        assertEquals("3", headers.get("identityType"));
        main.removeFragment(about);
        shadowOf(Looper.getMainLooper()).idle();

        // The name tapped in quick succession: the sixth tap that follows another unlocks the debug page.
        TextView name = page.findViewById(R.id.tv_username);
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            name.performClick();
        }
        assertTrue(main.getTopFragment() instanceof MyFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        name.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment debug = main.getTopFragment();
        assertEquals("http://debugtbs.qq.com/", debug.getArguments().getSerializable("PageUrl"));
        assertTrue(ErpConstants.X5_WEB_VIEW_DEBUG_MODE_ENABLED);
        main.removeFragment(debug);
        shadowOf(Looper.getMainLooper()).idle();

        tap(page.findViewById(R.id.ll_logout));
        Dialog confirm = AppDriver.shownDialog();
        assertEquals("确定要退出登录吗？", text(confirm.getWindow().getDecorView(), R.id.tv_common_dialog_message));
        tap(confirm.findViewById(R.id.btn_right));
        Intent login = AppDriver.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", SPUtils.getInstance("CydaLioErpSP", 0).getString("sp_key_erp_user_info_temp", "x"));
        assertEquals("", ErpUserInfoTemp.getInstance().getAccessToken());
        ErpConstants.X5_WEB_VIEW_DEBUG_MODE_ENABLED = false;
    }

    @Test
    public void clearCacheOffersClearingOnlyFromOneHundredthMegabyte() throws Exception {
        MyFragment my = openMyTab("lina", "lina2024");
        View page = my.getView();
        assertEquals(R.drawable.head_portrait_woman,
                shadowOf(((ImageView) page.findViewById(R.id.civ_avator)).getDrawable()).getCreatedFromResId());
        File im = new File(MiscService.cacheDir(main, DirCacheFileType.IMAGE), "a.jpg");
        File glideDir = Glide.getPhotoCacheDir(main, "ZLErpImgCacheDir");

        sized(im, 10000);
        tap(page.findViewById(R.id.ll_clear_cache));
        assertTrue(AppDriver.waitFor(() -> "很干净无需清理(*^▽^*)".equals(lastToast()), 5000));

        sized(new File(glideDir, "b.0"), 5 * 1024 * 1024 - 10000);
        tap(page.findViewById(R.id.ll_clear_cache));
        assertTrue(AppDriver.waitFor(() -> AppDriver.shownDialog() != null, 5000));
        Dialog ask = AppDriver.shownDialog();
        assertEquals("(5.00 M)确认清除吗?", text(ask.getWindow().getDecorView(), R.id.tv_common_dialog_message));
        tap(ask.findViewById(R.id.btn_right));
        assertTrue(AppDriver.waitFor(() -> "所有缓存已清除".equals(lastToast())
                && GlideCacheUtil.getInstance().getFolderSize(glideDir) == 0, 10000));
        assertFalse(im.exists());

        org.robolectric.shadows.ShadowToast.reset();
        tap(page.findViewById(R.id.ll_clear_cache));
        assertTrue(AppDriver.waitFor(() -> "很干净无需清理(*^▽^*)".equals(lastToast()), 5000));
    }
}
