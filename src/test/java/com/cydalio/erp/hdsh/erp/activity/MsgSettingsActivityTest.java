/*
 * Checks that the ring and vibrate switches in MsgSettingsActivity are saved in UserPreferences,
 * restored by a new instance, and applied to notices posted for later chat messages. Each check
 * receives a new P2P message and reads the NotificationChannel of the newest notice.
 */
package com.cydalio.erp.hdsh.erp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.widget.CheckBox;

import com.cydalio.erp.hdsh.*;
import com.cydalio.erp.hdsh.im.config.preference.UserPreferences;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MsgSettingsActivityTest extends AppTestBase {

    /** How the status-bar notice of a new chat message alerts: "ring", "vibrate" (its channel's settings). */
    private String noticeForNewMessage() {
        // The idle runs the queued work that posts the notice for the received message.
        NimStandIn.receiveMessage("erp_u1002", SessionTypeEnum.P2P, "erp_u1002", "明天开会");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // all.size() - 1 picks the newest post. With nothing posted, get(-1) throws. The result
        // joins the two parts, so both on gives "ringvibrate" and both off gives "".
        NotificationChannel channel = nm.getNotificationChannel(all.get(all.size() - 1).getChannelId());
        return (channel.getSound() != null ? "ring" : "") + (channel.shouldVibrate() ? "vibrate" : "");
    }

    private static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    @Test
    public void ringAndVibrateSwitchesAreStoredAndApplyToNewNotices() throws Exception {
        // Called before login so no update offer appears during these checks.
        noUpdateOffered();
        loginToMain("admin", "123456");
        MsgSettingsActivity settings = Robolectric.buildActivity(MsgSettingsActivity.class).setup().get();
        assertTrue(checked(settings, R.id.checkbox_msg_ring));
        assertTrue(checked(settings, R.id.checkbox_msg_vibrate));
        assertEquals("ringvibrate", noticeForNewMessage());

        // Ring is switched through its row and vibrate through its checkbox, so both kinds of
        // touch target are exercised.
        tap(settings.findViewById(R.id.ll_msg_ring));
        tap(settings.findViewById(R.id.checkbox_msg_vibrate));
        assertFalse(checked(settings, R.id.checkbox_msg_ring));
        assertFalse(checked(settings, R.id.checkbox_msg_vibrate));
        assertFalse(UserPreferences.getRingToggle());
        assertFalse(UserPreferences.getVibrateToggle());
        assertEquals("", noticeForNewMessage());

        tap(settings.findViewById(R.id.ll_msg_ring));
        assertEquals("ring", noticeForNewMessage());

        // A fresh instance must show the stored values: ring on, vibrate off.
        MsgSettingsActivity again = Robolectric.buildActivity(MsgSettingsActivity.class).setup().get();
        assertTrue(checked(again, R.id.checkbox_msg_ring));
        assertFalse(checked(again, R.id.checkbox_msg_vibrate));
    }
}
