/*
 * Covers MainActivity's navigation. An inner user gets five tabs sharing one container, while
 * other user types get only the Application page. It also covers WebViewFragments pushed on top
 * and how back walks page history before leaving. Pages are driven through the WebView shadow:
 * onProgressChanged controls the loading cover and the progress bar, and onReceivedTitle makes a
 * page write its headers into localStorage, which lastJs reads back as the last javascript: URL.
 * shouldOverrideUrlLoading decides whether a link loads in place or opens outside. The static
 * helpers webView, lastJs and push are package-visible.
 */
package com.cydalio.erp.hdsh.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.hdsh.AppDriver;
import com.cydalio.erp.hdsh.AppTestBase;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.fragment.AddressBookFragment;
import com.cydalio.erp.hdsh.erp.fragment.ApplicationFragment;
import com.cydalio.erp.hdsh.erp.fragment.FindFragment;
import com.cydalio.erp.hdsh.erp.fragment.MessageFragment;
import com.cydalio.erp.hdsh.erp.fragment.MyFragment;
import com.cydalio.erp.hdsh.erp.fragment.WebViewFragment;
import com.cydalio.erp.hdsh.erp.util.SPUtils;
import com.netease.nimlib.sdk.NimStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainTabsAndPagesTest extends AppTestBase {

    /**
     * Needs the fragment's view to exist. It finds the WebView by R.id.webview.
     */
    static WebView webView(Fragment f) {
        return f.getView().findViewById(R.id.webview);
    }

    /**
     * Delegates to the WebView overload with this fragment's WebView.
     */
    static String lastJs(Fragment f) {
        return lastJs(webView(f));
    }

    /**
     * Uses the same Bundle keys as the notice clicks, PageUrl and AdditionalHttpHeaders, and shows
     * the page in the main container. A null header map is stored as null, which gives a page with
     * no headers. idle(300) lets the transaction commit before the page is used.
     */
    static WebViewFragment push(MainActivity main, String url, HashMap<String, String> headers) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("PageUrl", url);
        bundle.putSerializable("AdditionalHttpHeaders", headers);
        WebViewFragment page = main.showFragment(null, WebViewFragment.class, bundle, R.id.fl_fragments_container_main_activity);
        idle(300);
        return page;
    }

    @Test
    public void innerUserGetsFiveTabsSwitchingPagesInOneContainerAndTheCoverHidesAtFullProgress() throws Exception {
        MainActivity main = loginToMain("admin", "123456");
        View cover = main.findViewById(R.id.ll_loading_cover);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rg_main_tabs).getVisibility());
        // The loading cover stays visible until the Application page reports full progress.
        assertEquals(View.VISIBLE, cover.getVisibility());
        Fragment app = fragment(main, ApplicationFragment.class);
        WebView web = webView(app);
        assertEquals("https://app.erp-web.example", shadowOf(web).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        ProgressBar bar = app.getView().findViewById(R.id.progress_bar_webview);
        // At 40% the cover text shows the percentage and the bar shows 40. The ternary turns a
        // hidden bar into -1, so a single assertion checks both visibility and progress.
        chrome.onProgressChanged(web, 40);
        assertEquals("正在加载 40%", ((TextView) main.findViewById(R.id.tv_loading_cover_msg)).getText().toString());
        assertEquals(40, bar.getVisibility() == View.VISIBLE ? bar.getProgress() : -1);
        // At 100 the cover and the bar must both be GONE once the queued work has run.
        chrome.onProgressChanged(web, 100);
        idle(500);
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());

        // tabs and pages are index-aligned. Each tab click must show only its own fragment, and
        // every page must sit in the same container.
        int[] tabs = {R.id.rb_tab_address_book, R.id.rb_tab_find, R.id.rb_tab_message, R.id.rb_tab_my, R.id.rb_tab_application};
        Class<?>[] pages = {AddressBookFragment.class, FindFragment.class, MessageFragment.class, MyFragment.class, ApplicationFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle(300);
            for (Class<?> page : pages) {
                Fragment f = fragment(main, page);
                // A fragment that hasn't been created yet counts as not visible.
                assertEquals(page.getSimpleName(), page == pages[i], f != null && f.isVisible());
            }
            assertEquals(R.id.fl_fragments_container_main_activity, ((View) fragment(main, pages[i]).getView().getParent()).getId());
        }
        // Back on a tab with no history moves the task to the back instead of finishing it.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void routingByUserType() throws Exception {
        // For these user types the tab bar is GONE and exactly one fragment has a view, the
        // Application page.
        String[][] users = {{"outer01", "outer123"}, {"driver01", "drive123"}};
        for (String[] u : users) {
            MainActivity main = loginToMain(u[0], u[1]);
            assertEquals(u[0], View.GONE, main.findViewById(R.id.rg_main_tabs).getVisibility());
            assertNotNull(fragment(main, ApplicationFragment.class));
            assertEquals(1, main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getView() != null).count());
        }
        // no payload in the session: the tab path
        Intent intent = logIn("lina", "lina2024");
        ErpUserInfoTemp.getInstance().setTokenPayload(null);
        // The payload is cleared after login but before Main starts, so Main sees an access token
        // with no payload.
        MainActivity main = (MainActivity) AppDriver.start(intent);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rg_main_tabs).getVisibility());
        // headers without identityType when there is no payload; none at all for a page given none
        Fragment app = fragment(main, ApplicationFragment.class);
        // The title callback makes the page write its headers. Without a payload the script has a
        // token but no identityType.
        shadowOf(webView(app)).getWebChromeClient().onReceivedTitle(webView(app), "page");
        assertTrue(lastJs(app).contains("setItem('token', '" + ErpUserInfoTemp.getInstance().getAccessToken() + "')"));
        assertFalse(lastJs(app).contains("identityType"));
        // A page pushed with null headers writes nothing, so lastJs stays null even after a title
        // and a same-site link. The link still loads in place.
        WebViewFragment page = push(main, "https://mp.portal.example/plain", null);
        shadowOf(webView(page)).getWebChromeClient().onReceivedTitle(webView(page), "plain");
        shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), "https://mp.portal.example/plain/2");
        assertEquals("https://mp.portal.example/plain/2", shadowOf(webView(page)).getLastLoadedUrl());
        assertNull(lastJs(page));
    }

    @Test
    public void pagesWriteTheirHeadersIntoLocalStorageFollowLinksInPlaceAndWalkBack() throws Exception {
        MainActivity main = loginToMain("admin", "123456");
        ErpUserInfoTemp temp = ErpUserInfoTemp.getInstance();
        // Both tabs are clicked so their fragments exist before the loop reads their WebViews.
        main.findViewById(R.id.rb_tab_address_book).performClick();
        main.findViewById(R.id.rb_tab_find).performClick();
        idle(300);
        Class<?>[] pages = {ApplicationFragment.class, AddressBookFragment.class, FindFragment.class};
        // Index-aligned with pages: the identityType each page must write.
        String[] identity = {"1", "2", "6"};
        for (int i = 0; i < pages.length; i++) {
            Fragment f = fragment(main, pages[i]);
            shadowOf(webView(f)).getWebChromeClient().onReceivedTitle(webView(f), "page");
            String js = lastJs(f);
            assertTrue(js, js.contains("window.localStorage.setItem('token', '" + temp.getAccessToken() + "');"));
            assertTrue(js, js.contains("window.localStorage.setItem('refreshToken', '" + temp.getRefreshToken() + "');"));
            assertTrue(js, js.contains("window.localStorage.setItem('identityType', '" + identity[i] + "');"));
        }
        main.findViewById(R.id.rb_tab_application).performClick();
        idle(300);
        Fragment app = fragment(main, ApplicationFragment.class);
        WebView web = webView(app);
        String link = "https://app.erp-web.example/orders";
        // The current URL is put into history first. A same-site link then returns true and loads
        // in the same WebView.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // a link to another site opens outside the page, away from its bridges and session
        drainStarted();
        String outside = "https://other-site.example/offer";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside));
        // The outside link must not change the WebView's last loaded URL.
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertEquals(outside, nextStarted(Intent.ACTION_VIEW).getDataString());
        // With a history entry for the link, refreshData reloads that URL and shows the cover
        // again, and back has somewhere to go.
        shadowOf(web).pushEntryToHistory(link);
        ((ApplicationFragment) app).refreshData();
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_loading_cover).getVisibility());
        // Back calls goBack exactly once instead of moving the task to the back.
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(shadowOf(main).isTaskMovedToBack());

        // a pushed page with the Bundle's headers: back walks its history, then removes it; the tab bar comes back
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", "T1");
        // The tab bar is hidden before the push so the test can check that it comes back when the
        // page is removed.
        main.hideBottomTabBar();
        WebViewFragment page = push(main, "https://mp.portal.example/notice", headers);
        WebView pageWeb = webView(page);
        assertEquals("https://mp.portal.example/notice", shadowOf(pageWeb).getLastLoadedUrl());
        shadowOf(pageWeb).pushEntryToHistory("https://mp.portal.example/notice");
        String next = "https://mp.portal.example/notice/2";
        shadowOf(pageWeb).getWebViewClient().shouldOverrideUrlLoading(pageWeb, next);
        shadowOf(pageWeb).pushEntryToHistory(next);
        // Only the Bundle's single token header is written, as one statement.
        assertEquals("javascript:window.localStorage.setItem('token', 'T1');", lastJs(page));
        // The first back walks the page's history. The second one removes the pushed page and
        // shows the tab bar again.
        main.onBackPressed();
        assertEquals(1, shadowOf(pageWeb).getGoBackInvocations());
        main.onBackPressed();
        idle(300);
        assertNull(fragment(main, WebViewFragment.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rg_main_tabs).getVisibility());

        // the system recreates Main with a pushed page open: the page comes back with its arguments
        push(main, "https://mp.portal.example/notice", headers);
        // After recreate, the pushed page is restored from saved state with its original
        // arguments.
        mainController.recreate();
        WebViewFragment restored = fragment(mainController.get(), WebViewFragment.class);
        assertEquals("https://mp.portal.example/notice", restored.getArguments().getString("PageUrl"));
    }

    @Test
    public void noAccessTokenSendsTheUserToLogin() throws Exception {
        // Only a user name is set, with no access token. Setup must start LoginActivity and finish
        // Main.
        ErpUserInfoTemp.getInstance().setUserName("admin");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(started(LoginActivity.class));
        assertTrue(main.isFinishing());
    }

    @Test
    public void kickedOutByAnotherClientLogsOutAndShowsLoginWithTheDialog() throws Exception {
        MainActivity main = loginToMain("admin", "123456");
        // Start intents from login are drained so the LoginActivity lookup finds the one caused by
        // the kick-out.
        drainStarted();
        NimStandIn.kickOut(16);
        Intent login = started(LoginActivity.class);
        assertTrue(login.getBooleanExtra("KICK_OUT", false));
        assertTrue(main.isFinishing());
        AppDriver.start(login);
        // The kick-out must clear the stored user info to an empty string. The login screen,
        // started with KICK_OUT true, must then show the kickout_content dialog.
        assertEquals("", SPUtils.getInstance("CydaLioErpSP", 0).getString("sp_key_erp_user_info_temp", ""));
        String text = app.getString(R.string.kickout_content, "网页端");
        assertTrue(AppDriver.texts(AppDriver.shownDialog().getWindow().getDecorView()).contains(text));
    }
}
