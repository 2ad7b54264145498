/*
 * Checks the my tab: the profile and avatar of the logged-in user, the entries that open settings,
 * change password and about, a debug page unlocked by rapid taps on the name, logout, and the
 * clear-cache flow. openMyTab must run first, because it sets page, which text() and avatar()
 * read. The debug flag is static, so the first test resets it both before and after use.
 */
package com.cydalio.erp.hdsh.erp.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.hdsh.*;
import com.cydalio.erp.hdsh.erp.activity.*;
import com.cydalio.erp.hdsh.erp.constants.ErpConstants;
import com.cydalio.erp.hdsh.erp.glide.GlideCacheUtil;
import com.cydalio.erp.hdsh.erp.util.SPUtils;
import com.netease.nimlib.sdk.misc.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest extends AppTestBase {
    private View page;

    private void openMyTab(String user, String pwd) throws Exception {
        noUpdateOffered();
        loginToMain(user, pwd);
        tap(main.findViewById(R.id.rb_tab_my));
        page = ((MyFragment) main.getTopFragment()).getView();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private int avatar() {
        // getCreatedFromResId returns the drawable's resource id, which is compared with the man
        // and woman portraits.
        return shadowOf(((ImageView) page.findViewById(R.id.civ_avator)).getDrawable()).getCreatedFromResId();
    }

    private static String dialogMessage() {
        return ((TextView) AppDriver.shownDialog().findViewById(R.id.tv_common_dialog_message)).getText().toString();
    }

    /**
     * setLength gives the file an exact size without writing any content, and the parent
     * directories are created first.
     */
    private static void sized(File file, long bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(bytes);
        }
    }

    @Test
    public void myPageShowsProfileOpensAboutDebugAndEntriesAndLogsOut() throws Exception {
        // The flag is static and outlives a test, so it starts from false here.
        ErpConstants.X5_WEB_VIEW_DEBUG_MODE_ENABLED = false;
        openMyTab("admin", "123456");
        assertEquals("王建国", text(R.id.tv_username));
        assertEquals(ErpUserInfoTemp.getInstance().getTokenPayload().getRoleNames(), text(R.id.tv_position));
        assertEquals(R.drawable.head_portrait_man, avatar());
        assertEquals(View.GONE, page.findViewById(R.id.fl_back_click_area).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_switch_organization).getVisibility());

        tap(page.findViewById(R.id.ll_msg_settings));
        nextStarted(MsgSettingsActivity.class);
        tap(page.findViewById(R.id.ll_change_pwd));
        nextStarted(ChangePasswordActivity.class);

        tap(page.findViewById(R.id.ll_about_us));
        Fragment about = main.getTopFragment();
        assertEquals("关于我们", about.getArguments().getSerializable("PageTitle"));
        assertEquals("https://mp.portal.example", about.getArguments().getSerializable("PageUrl"));
        Map<?, ?> headers = (Map<?, ?>) about.getArguments().getSerializable("AdditionalHttpHeaders");
        assertEquals(ErpUserInfoTemp.getInstance().getAccessToken(), headers.get("token"));
        // The about page is loaded with the access token and identityType "3" as extra HTTP
        // headers.
        assertEquals("3", headers.get("identityType"));
        main.removeFragment(about);

        // The name tapped in quick succession: the sixth tap that follows another unlocks the debug page.
        for (int i = 1; i <= 7; i++) {
            // Each tap comes 200 ms after the last. The check that MyFragment is still on top
            // shows that taps 1 to 6 open nothing, and the seventh opens the debug page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(main.getTopFragment() instanceof MyFragment);
            page.findViewById(R.id.tv_username).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("http://debugtbs.qq.com/", main.getTopFragment().getArguments().getSerializable("PageUrl"));
        assertTrue(ErpConstants.X5_WEB_VIEW_DEBUG_MODE_ENABLED);
        // The flag is reset so later tests do not inherit debug mode.
        ErpConstants.X5_WEB_VIEW_DEBUG_MODE_ENABLED = false;

        tap(page.findViewById(R.id.ll_logout));
        assertEquals("确定要退出登录吗？", dialogMessage());
        tap(AppDriver.shownDialog().findViewById(R.id.btn_right));
        nextStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
        // The stored user info is emptied, not removed: the default "x" would be returned if the
        // key were missing.
        assertEquals("", SPUtils.getInstance("CydaLioErpSP", 0).getString("sp_key_erp_user_info_temp", "x"));
        assertEquals("", ErpUserInfoTemp.getInstance().getAccessToken());
    }

    @Test
    public void clearCacheOffersClearingOnlyFromOneHundredthMegabyte() throws Exception {
        openMyTab("lina", "lina2024");
        assertEquals(R.drawable.head_portrait_woman, avatar());
        File im = new File(MiscService.cacheDir(main, DirCacheFileType.IMAGE), "a.jpg");
        File glideDir = Glide.getPhotoCacheDir(main, "ZLErpImgCacheDir");

        // A 10000-byte image cache alone yields the nothing-to-clear toast.
        sized(im, 10000);
        tap(page.findViewById(R.id.ll_clear_cache));
        assertTrue(AppDriver.waitFor(() -> "很干净无需清理(*^▽^*)".equals(lastToast()), 5000));

        // The total becomes 10000 + 5*1024*1024 - 10000 bytes, which is exactly 5 MiB, shown as
        // "(5.00 M)".
        sized(new File(glideDir, "b.0"), 5 * 1024 * 1024 - 10000);
        tap(page.findViewById(R.id.ll_clear_cache));
        assertTrue(AppDriver.waitFor(() -> AppDriver.shownDialog() != null, 5000));
        assertEquals("(5.00 M)确认清除吗?", dialogMessage());
        tap(AppDriver.shownDialog().findViewById(R.id.btn_right));
        assertTrue(AppDriver.waitFor(() -> "所有缓存已清除".equals(lastToast())
                && GlideCacheUtil.getInstance().getFolderSize(glideDir) == 0, 10000));
        // Clearing also deletes the image cache file, not only Glide's directory.
        assertFalse(im.exists());

        // Resetting the toasts ensures lastToast reports only the toast from the next tap.
        ShadowToast.reset();
        tap(page.findViewById(R.id.ll_clear_cache));
        assertTrue(AppDriver.waitFor(() -> "很干净无需清理(*^▽^*)".equals(lastToast()), 5000));
    }
}
