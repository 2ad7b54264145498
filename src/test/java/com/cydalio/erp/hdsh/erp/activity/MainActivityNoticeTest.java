/*
 * Drives MainActivity with custom notifications sent through NimStandIn and checks what each one
 * causes: the message list reloads, mMediaPlayer plays a sound, a status-bar Notification is
 * posted, a badge broadcast goes out and the Application page gets a JavaScript callback. Every
 * test logs in as admin and opens the message tab first, then reads the results back through
 * Robolectric shadows and through reflection on MainActivity's private fields. A notice is found
 * by the String.hashCode of its message_id, so tests that deliver several notices give each one
 * its own id. The click tests check the WebViewFragment arguments that each message type leads to.
 */
package com.cydalio.erp.hdsh.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext.RowsBean;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.hdsh.AppDriver;
import com.cydalio.erp.hdsh.AppTestBase;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.constants.ErpConstants;
import com.cydalio.erp.hdsh.erp.entity.ERPMessage;
import com.cydalio.erp.hdsh.erp.fragment.WebViewFragment;
import com.cydalio.erp.hdsh.im.config.preference.UserPreferences;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNoticeTest extends AppTestBase {

    /**
     * The manager is fetched from the test application on every call, so its shadow holds whatever
     * MainActivity posted.
     */
    private NotificationManager notices() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void customNotificationReloadsListPlaysSoundPostsNoticeBadgesAndTellsThePage() throws Exception {
        // The sound URL is H5_BASE_URL followed by the payload's custom_sound value. Registering
        // media info for exactly that data source lets ShadowMediaPlayer prepare and start it, and
        // the 3600000 ms duration keeps it in STARTED when it is checked.
        String sound = ErpConstants.H5_BASE_URL + "alarm";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        openMessageTab(logIn("admin", "123456"));
        // The first row is kept by reference because the wait below compares identity. It passes
        // only once the first entry is a different object, which means the list was reloaded.
        ERPMessage before = messages().get(0);

        NimStandIn.receiveCustomNotification("erp_admin", "{\"message_id\":\"M0003\",\"type\":1,\"message\":\"安全生产月活动\","
                + "\"content\":\"请各部门于本月底前提交安全检查报告。\",\"message_time\":\"2024-05-22 14:00:00\",\"url\":\"\",\"custom_sound\":\"alarm\"}");
        // The wait polls for up to 10000 ms. The idle(500) after it gives the remaining queued
        // main-looper work time to run before the sound, notice and badge are checked.
        assertTrue(AppDriver.waitFor(() -> !messages().isEmpty() && messages().get(0) != before, 10000));
        idle(500);

        // mMediaPlayer is private, so it is read by reflection through field(...).
        MediaPlayer player = (MediaPlayer) field(MainActivity.class, "mMediaPlayer").get(main);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(sound), shadowOf(player).getDataSource());

        // The notice id is "M0003".hashCode(), the same key the later tests use.
        Notification notice = shadowOf(notices()).getNotification("M0003".hashCode());
        assertNotNull(notice);
        // Type 1 gives the system icon. The next test covers the other types.
        assertEquals(R.drawable.system, notice.getSmallIcon().getResId());
        assertEquals("请各部门于本月底前提交安全检查报告。", notice.extras.getString(Notification.EXTRA_TEXT));
        boolean badged = false;
        // The |= collects over every broadcast sent, so order and unrelated broadcasts don't
        // matter. Any BADGE_COUNT_UPDATE with a badge_count of 1 or more passes.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            badged |= "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()) && i.getIntExtra("badge_count", 0) >= 1;
        }
        assertTrue(badged);
        // One post for the one notification: the list's reload does not post it again.
        assertEquals(1, field(MainActivity.class, "count").getInt(main));

        // A chat message changes the recent contacts: the unread count reaches the Application page.
        NimStandIn.receiveMessage("erp_u1002", SessionTypeEnum.P2P, "erp_u1002", "明天开会");
        // The unread chat and the notified message, still unread.
        assertTrue(AppDriver.waitFor(() -> "javascript:jyCallback_DidUpdateRecentSession('2')".equals(lastJs()), 10000));
    }

    /**
     * Sends a minimal payload with no url and no custom_sound, waits 1500 ms, then returns the
     * notice posted under id.hashCode(), or null if none was posted.
     */
    private Notification deliver(String id, int type) {
        NimStandIn.receiveCustomNotification("erp_admin", "{\"message_id\":\"" + id + "\",\"type\":" + type
                + ",\"message\":\"标题\",\"content\":\"内容\",\"message_time\":\"2024-05-23 09:10:00\"}");
        idle(1500);
        return shadowOf(notices()).getNotification(id.hashCode());
    }

    @Test
    public void noticeIconFollowsTypeAndRingVibrateFollowSettings() throws Exception {
        openMessageTab(logIn("admin", "123456"));
        // The toggles are read when the notice is posted: ring on with vibrate off must give the
        // erp_message_ring channel.
        UserPreferences.setRingToggle(true);
        UserPreferences.setVibrateToggle(false);
        // Type 3 maps to the commission icon.
        Notification todo = deliver("T0021", 3);
        assertEquals(R.drawable.commission, todo.getSmallIcon().getResId());
        assertEquals("erp_message_ring", todo.getChannelId());
        UserPreferences.setRingToggle(false);
        // Ring off with vibrate on must give the erp_message_silent_vibrate channel. Type 99 maps
        // to the remind icon.
        UserPreferences.setVibrateToggle(true);
        Notification remind = deliver("R0001", 99);
        assertEquals(R.drawable.remind, remind.getSmallIcon().getResId());
        assertEquals("erp_message_silent_vibrate", remind.getChannelId());
        // Only the icon is checked here: type 2 gives copy, and type 7 falls through to the logo
        // mipmap.
        assertEquals(R.drawable.copy, deliver("C0001", 2).getSmallIcon().getResId());
        assertEquals(R.mipmap.logo, deliver("X0001", 7).getSmallIcon().getResId());
    }

    @Test
    public void badNotificationJsonIsOnlyLogged() throws Exception {
        openMessageTab(logIn("admin", "123456"));
        ERPMessage before = messages().get(0);
        // The last JavaScript sent is captured so the test can prove no callback went out
        // afterwards.
        String js = lastJs();
        NimStandIn.receiveCustomNotification("erp_admin", "{message_id: M0003, type");
        idle(1500);
        assertTrue(messages().get(0) == before);
        assertTrue(shadowOf(notices()).getAllNotifications().isEmpty());
        assertEquals(js, lastJs());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf((MediaPlayer) field(MainActivity.class, "mMediaPlayer").get(main)).getState());
    }

    @Test
    public void noticeClickOpensApprovalOrAnnouncementPageWithHeaders() throws Exception {
        openMessageTab(logIn("admin", "123456"));
        // Delivering M0003 first puts it in the list and posts its notice, so the test can later
        // check that clicking the row removes the notice.
        assertNotNull(deliver("M0003", 1));
        // the list row of T0022 (type 3) -> approval page
        int todo = indexOf("T0022"), notice = indexOf("M0003");
        // Both row indexes are taken before any click, so the second touch relies on the list
        // order being unchanged after going back.
        touchRow(messageList(), todo, false);
        WebViewFragment page = fragment(main, WebViewFragment.class);
        // A type-3 row opens the approval page with token, identityType "5" and approvalProcess.
        // approvalProcess is a JSON string, compared as parsed objects so key order doesn't
        // matter.
        assertEquals("采购申请审批(22)", page.getArguments().getString("PageTitle"));
        assertEquals("https://mp.portal.example", page.getArguments().getString("PageUrl"));
        Map<?, ?> headers = (Map<?, ?>) page.getArguments().getSerializable("AdditionalHttpHeaders");
        assertEquals(ErpUserInfoTemp.getInstance().getAccessToken(), headers.get("token"));
        assertEquals("5", headers.get("identityType"));
        assertEquals(JSON.parseObject("{\"procId\":\"122\",\"data\":{\"businessKey\":\"CG-2024-022\",\"taskId\":\"TK522\"}}"),
                JSON.parseObject((String) headers.get("approvalProcess")));
        // Back pops the approval page, and the idle lets that transaction finish before the next
        // row is touched.
        main.onBackPressed();
        idle(1500);

        touchRow(messageList(), notice, false);
        page = fragment(main, WebViewFragment.class);
        assertEquals("安全生产月活动", page.getArguments().getString("PageTitle"));
        headers = (Map<?, ?>) page.getArguments().getSerializable("AdditionalHttpHeaders");
        // An announcement row must carry exactly these three headers, with identityType "4" and
        // systemMessageId set to the row's id.
        assertEquals(Map.of("token", ErpUserInfoTemp.getInstance().getAccessToken(), "identityType", "4", "systemMessageId", "M0003"),
                new HashMap<>(headers));
        // the click read it on the server and took its status-bar notice away
        assertTrue(AppDriver.waitFor(() -> ((RowsBean) messages().get(indexOf("M0003")).getMessage()).isIs_read(), 5000));
        // After the row is marked read, the notice posted under the same hashCode key must be
        // gone.
        assertNull(shadowOf(notices()).getNotification("M0003".hashCode()));
    }

    @Test
    public void otherNoticeTypesOpenTheirUrlWithoutHeaders() throws Exception {
        openMessageTab(logIn("admin", "123456"));
        RowsBean cc = new RowsBean();
        cc.setType(2);
        cc.setTitle("抄送");
        cc.setM_url("https://cc.portal.example/detail?id=C0001");
        // onCustomNotificationClick is called directly with a hand-built type-2 row. Such a row
        // opens m_url unchanged and carries no AdditionalHttpHeaders.
        main.onCustomNotificationClick(cc);
        idle(300);
        WebViewFragment page = fragment(main, WebViewFragment.class);
        assertEquals("https://cc.portal.example/detail?id=C0001", page.getArguments().getString("PageUrl"));
        assertNull(page.getArguments().getSerializable("AdditionalHttpHeaders"));
    }

    /**
     * A linear search by ERPMessage id over the current list. It returns -1 when the id is absent.
     */
    private int indexOf(String id) {
        List<ERPMessage> d = messages();
        for (int i = 0; i < d.size(); i++) if (id.equals(d.get(i).getId())) return i;
        return -1;
    }
}
