/*
 * Checks how SplashActivity routes. A first launch shows the privacy dialog. A stored session
 * opens Main, and an incomplete one opens Login. The agreement links open WebDetailActivity, and
 * notification intents lead on to the chat SessionActivity. Tests that log in and then call
 * forgetMemory() expect the next launch to decide from stored preferences alone. One test restarts
 * ErpServer with a smaller data folder so the privacy text is missing.
 */
package com.cydalio.erp.hdsh.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.hdsh.AppDriver;
import com.cydalio.erp.hdsh.AppTestBase;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.constants.ErpConstants;
import com.cydalio.erp.hdsh.erp.util.LoginUtil;
import com.cydalio.erp.hdsh.erp.util.SPUtils;
import com.cydalio.erp.hdsh.im.config.preference.Preferences;
import com.cydalio.erp.stub.ErpServer;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest extends AppTestBase {

    /**
     * A null intent gives the activity the default launch intent.
     */
    private SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * Waits up to 10 s for any dialog and fails the test if none appears.
     */
    private Dialog privacyDialog() {
        assertTrue(AppDriver.waitFor(() -> AppDriver.shownDialog() != null, 10000));
        return AppDriver.shownDialog();
    }

    @Test
    public void decliningThePrivacyNoteClosesTheAppAndStoresNothing() {
        SplashActivity splash = launch(null);
        privacyDialog().findViewById(R.id.tv_ui_cancel).performClick();
        // Cancel finishes the splash. Nothing may start within 2 s, and the privacy flag stays
        // false.
        assertTrue(splash.isFinishing());
        idle(2000);
        assertNull(AppDriver.nextStarted());
        assertFalse(LoginUtil.getInstance().getPrivacyNote());
    }

    @Test
    public void acceptedNoteIsNotAskedAgainAndAStoredSessionOpensMainAfterARestart() throws Exception {
        launch(null);
        privacyDialog().findViewById(R.id.tv_ui_confirm).performClick();
        nextStarted(LoginActivity.class);
        logIn("admin", "123456");
        drainStarted();

        forgetMemory();
        // Counting dialogs before the second launch proves it shows no new privacy dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        launch(null);
        nextStarted(MainActivity.class);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The Main route also initialises NimUIKit and reloads the user name and token payload
        // from storage.
        assertTrue(NimUIKit.isInitComplete());
        ErpUserInfoTemp temp = ErpUserInfoTemp.getInstance();
        assertEquals("admin", temp.getUserName());
        assertEquals("王建国", temp.getTokenPayload().getName());
    }

    @Test
    public void autoLoginNeedsBothTheImTokenAndTheErpSession() throws Exception {
        LoginUtil.getInstance().putPrivacyNote();
        logIn("admin", "123456");
        // The IM token is kept so the second case can restore it, leaving only the ERP session
        // missing.
        String imToken = Preferences.getUserToken();

        forgetMemory();
        Preferences.saveUserToken("");
        // With an empty IM token but the ERP session still stored, the launch must go to Login.
        launch(null);
        nextStarted(LoginActivity.class);

        forgetMemory();
        Preferences.saveUserToken(imToken);
        SPUtils.getInstance("CydaLioErpSP", 0).put("sp_key_erp_user_info_temp", "");
        // With the IM token restored but the stored user info emptied, the launch must also go to
        // Login.
        launch(null);
        nextStarted(LoginActivity.class);
    }

    @Test
    public void aServerWithoutPrivacyTextDoesNotLeaveTheSplashStuck() throws Exception {
        Path data = Files.createTempDirectory("erp-data");
        // Only users, tenants and messages are copied into the new folder, so the server has no
        // privacy text to serve.
        for (String f : new String[]{"users.json", "tenants.json", "messages.json"}) {
            Files.copy(Paths.get("stubs/data", f), data.resolve(f));
        }
        server.stop();
        System.setProperty("erp.stub.data", data.toString());
        // The server restarts on port 0, and the host it reports is written to erp.api.host so the
        // app reaches the new instance.
        server = ErpServer.start(0);
        System.setProperty("erp.api.host", server.getHost());

        launch(null);
        nextStarted(LoginActivity.class);
        assertNull(AppDriver.shownDialog());
    }

    @Test
    public void privacyHintAndLoginLinksOpenTheAgreementPages() throws Exception {
        launch(null);
        TextView hint = privacyDialog().findViewById(R.id.tv_privacynote_hint);
        Spanned text = (Spanned) hint.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two spans must be clickable. Their order isn't assumed: each span's covered word
        // selects its expected row.
        assertEquals(2, spans.length);
        String[][] expected = {{ErpConstants.H5_URL_PRIVACY, app.getString(R.string.privacy)},
                {ErpConstants.H5_URL_AGREEMENT, app.getString(R.string.aggrement)}};
        for (ClickableSpan span : spans) {
            String word = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            span.onClick(hint);
            Intent i = started(WebDetailActivity.class);
            // The private_agreement word maps to the privacy URL and title. Any other word maps to
            // the agreement row.
            String[] e = expected[word.equals(app.getString(R.string.private_agreement)) ? 0 : 1];
            assertEquals(e[0], i.getStringExtra("WebViewUrl"));
            assertEquals(e[1], i.getStringExtra("Title"));
        }

        LoginActivity login = openLogin();
        int[] links = {R.id.tv_login_agreement, R.id.tv_login_tos};
        // The login screen's two links, in the order agreement then terms, must open the same URLs
        // as the dialog. The started page must load that URL and show the title in its toolbar.
        for (int k = 0; k < 2; k++) {
            login.findViewById(links[k]).performClick();
            Intent i = started(WebDetailActivity.class);
            assertEquals(expected[k][0], i.getStringExtra("WebViewUrl"));
            WebDetailActivity page = (WebDetailActivity) AppDriver.start(i);
            assertEquals(expected[k][0], shadowOf((WebView) page.findViewById(R.id.wv_web_view)).getLastLoadedUrl());
            assertTrue(AppDriver.texts(page.findViewById(R.id.toolbar)).contains(expected[k][1]));
        }
    }

    @Test
    public void notificationIntentsOpenThatSessionsChat() throws Exception {
        LoginUtil.getInstance().putPrivacyNote();
        logIn("admin", "123456");
        IMMessage message = new IMMessage("erp_u1002", SessionTypeEnum.P2P, "erp_u1002", "你好", 1L);
        // Two intent shapes: one carries a list of IMMessage under NOTIFY_CONTENT, the other
        // carries a google.message_id with sessionID and a sessionType of "1", which is expected
        // to open a Team session.
        Intent[] intents = {
                new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", new ArrayList<>(Collections.singletonList(message))),
                new Intent().putExtra("google.message_id", "m1").putExtra("sessionID", "team7").putExtra("sessionType", "1")};
        String[] ids = {"erp_u1002", "team7"};
        SessionTypeEnum[] types = {SessionTypeEnum.P2P, SessionTypeEnum.Team};
        for (int k = 0; k < 2; k++) {
            // Each pass drains earlier intents and calls forgetMemory, so the launch routes from
            // stored data and the started lookups see only this launch.
            drainStarted();
            forgetMemory();
            intents[k].setClass(app, SplashActivity.class);
            launch(intents[k]);
            // Splash must start Main, and starting Main must then start SessionActivity with the
            // expected account and type.
            AppDriver.start(started(MainActivity.class));
            Intent chat = started(SessionActivity.class);
            assertEquals(ids[k], chat.getStringExtra(SessionActivity.EXTRA_ACCOUNT));
            assertEquals(types[k].getValue(), chat.getIntExtra(SessionActivity.EXTRA_TYPE, -1));
        }
    }
}
