/*
 * Robolectric tests of the web page's JavaScript bridge in the main activity. open logs in and
 * keeps the WebView that page() finds for the result, so it must run first in each test. Each test
 * then calls a bridge method by name through js and checks the effect: tab and button visibility,
 * how many fragments of a type were added, the javascript: callback text reported by lastJs,
 * cookies and the last loaded URL, or the stored session and a LoginActivity start after logout.
 */
package com.cydalio.erp.hdsh.erp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.hdsh.AppTestBase;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.activity.LoginActivity;
import com.cydalio.erp.hdsh.erp.activity.SplashActivity;
import com.cydalio.erp.hdsh.erp.util.LoginUtil;
import com.cydalio.erp.hdsh.erp.util.SPUtils;
import com.cydalio.erp.hdsh.im.config.preference.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPageBridgeTest extends AppTestBase {

    /**
     * Set by open; every test calls open before touching it.
     */
    private WebView web;

    private void open(String user, String pwd) throws Exception {
        web = page(loginToMain(user, pwd));
    }

    /**
     * Reads from main, so the id must be in the activity's view hierarchy, not only inside a
     * fragment's detached view.
     */
    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void pushViewHidesTheTabBarToHomeShowsItAndFindTabShowsAndHides() throws Exception {
        open("admin", "123456");
        // JYPushView hides the whole tab bar; JYToHome shows it again. hideFindTab and showFindTab
        // only switch the find tab button.
        js("JYPushView");
        assertEquals(View.GONE, visibility(R.id.rg_main_tabs));
        js("JYToHome");
        assertEquals(View.VISIBLE, visibility(R.id.rg_main_tabs));
        js("hideFindTab");
        assertEquals(View.GONE, visibility(R.id.rb_tab_find));
        js("showFindTab");
        assertEquals(View.VISIBLE, visibility(R.id.rb_tab_find));
    }

    @Test
    public void outerUserOpensMyPageAndMessagePageOnceAndToHomeKeepsTheTabBarHidden() throws Exception {
        // Unlike admin, this account keeps the tab bar hidden after JYToHome.
        open("outer01", "outer123");
        js("JYToHome");
        assertEquals(View.GONE, visibility(R.id.rg_main_tabs));
        // Each bridge call is made twice; the counts below then prove that a second call does not
        // add a second MyFragment or ERPMessagesFragment.
        js("jyNavigationIconClick");
        js("jyNavigationIconClick");
        js("jyNavigationChatMessageClick");
        js("jyNavigationChatMessageClick");
        long my = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyFragment).count();
        long msg = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ERPMessagesFragment).count();
        assertEquals(1, my);
        assertEquals(1, msg);
        MyFragment myPage = (MyFragment) fragment(main, MyFragment.class);
        // Opened this way, the page shows its own back area.
        assertEquals(View.VISIBLE, myPage.getView().findViewById(R.id.fl_back_click_area).getVisibility());
        assertEquals(View.VISIBLE, fragment(main, ERPMessagesFragment.class).getView()
                .findViewById(R.id.ll_top_bar_erp_msg_fragment).getVisibility());
    }

    @Test
    public void appVersionIsAnsweredWithTheManifestVersion() throws Exception {
        // The version and pasteboard tests run as a third account, different from the admin and
        // outer accounts.
        open("lina", "lina2024");
        js("jyGetAppVersion");
        // callbackArg gives the argument passed to callback_SendAppVersion. lastJs is the
        // assertion message, so a failure shows what was actually sent.
        String arg = callbackArg("callback_SendAppVersion");
        assertNotNull(lastJs(), arg);
        JSONObject answer = JSON.parseObject(arg);
        // The expected version is read from the installed package, so the test follows the
        // manifest instead of a literal.
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("1", answer.getString("appType"));
        assertEquals(versionName, answer.getString("version"));
        assertEquals("", answer.getString("description"));
        // The size check makes sure the answer has exactly appType, version and description, with
        // no extra keys.
        assertEquals(3, answer.size());
    }

    @Test
    public void pasteboardContentIsAnsweredAfterOneSecondAsAStringLiteral() throws Exception {
        open("lina", "lina2024");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip contains a double quote and a newline, so the expected callback below checks
        // how they are escaped.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "单号 \"A-1\"\n第二行"));
        js("GetPasteboardContent", "{}");
        // The answer must not be sent straight away; lastJs may be null if nothing has run yet.
        assertTrue(lastJs() == null || !lastJs().contains("callback_GetPasteboardContent"));
        idle(1000);
        // Inside the JavaScript string literal, the quote becomes \" and the newline becomes \n.
        // The Java source doubles each backslash again.
        assertEquals("javascript:callback_GetPasteboardContent(\"单号 \\\"A-1\\\"\\n第二行\")", lastJs());
    }

    @Test
    public void reloadWebViewClearsCookiesAndReloadsTheCurrentPage() throws Exception {
        open("lina", "lina2024");
        String link = "https://app.erp-web.example/list";
        // Passes link through the WebViewClient, so the page treats it as the current page.
        // about:blank is loaded afterwards, so the final URL check proves that reloadWebView went
        // back to link rather than reloading the last URL loaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        // A cookie is set for link so that clearing it can be seen.
        CookieManager.getInstance().setCookie(link, "sid=abc");
        web.loadUrl("about:blank");
        js("reloadWebView");
        // getCookie gives null once no cookie is left for the URL.
        assertNull(CookieManager.getInstance().getCookie(link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void logoutClearsTheSessionOpensLoginAndARestartShowsLogin() throws Exception {
        LoginUtil.getInstance().putPrivacyNote();
        open("admin", "123456");
        // Empties the started-activity record left by login, so started() below checks only what
        // the logout started.
        drainStarted();
        js("jyLogout");
        started(LoginActivity.class);
        assertTrue(main.isFinishing());
        // The default "x" tells an absent key apart from a stored empty value; the expected ""
        // shows the logout writes an empty string under this key rather than leaving the old
        // value.
        assertEquals("", SPUtils.getInstance("CydaLioErpSP", 0).getString("sp_key_erp_user_info_temp", "x"));
        assertEquals("", Preferences.getUserToken());
        assertEquals("", ErpUserInfoTemp.getInstance().getAccessToken());

        // After forgetMemory, SplashActivity is started again and must go on to LoginActivity.
        forgetMemory();
        Robolectric.buildActivity(SplashActivity.class).setup();
        nextStarted(LoginActivity.class);
    }
}
