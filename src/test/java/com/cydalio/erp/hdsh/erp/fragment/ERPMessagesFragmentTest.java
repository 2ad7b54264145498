/*
 * Drives the ERP message tab through AppTestBase and checks how it orders, filters, pins, deletes
 * and pages its rows, and how it reports unread counts. Every test starts with openWithTwoChats,
 * which logs in as admin, feeds two P2P messages through NimStandIn and only then opens the tab.
 * The tests read the fragment's rows through messages() and messageList(). kinds() flattens each
 * row into one string so a whole list can be compared at once. tab() switches the filter tab and
 * waits for its reload before any assertion runs.
 */
package com.cydalio.erp.hdsh.erp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext.RowsBean;
import com.cydalio.erp.hdsh.AppDriver;
import com.cydalio.erp.hdsh.AppTestBase;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.entity.ERPMessage;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ERPMessagesFragmentTest extends AppTestBase {

    /** The message tab of admin, who got two chat messages before Main opened. */
    private void openWithTwoChats() throws Exception {
        // logIn returns Main's intent without opening the tab, so the messages below are already
        // in the recent contacts when the tab first loads.
        Intent intent = logIn("admin", "123456");
        NimStandIn.receiveMessage("erp_u1003", SessionTypeEnum.P2P, "erp_u1003", "早上好");
        // The idle gap makes erp_u1002's message strictly later, so it sorts as the newest chat;
        // the first test's index-0 check depends on this.
        idle(50);
        NimStandIn.receiveMessage("erp_u1002", SessionTypeEnum.P2P, "erp_u1002", "下午开会");
        idle(100);
        openMessageTab(intent);
    }

    /** Notice types in the list, or "chat:<id>" for an IM row. */
    private List<String> kinds() {
        List<String> out = new ArrayList<>();
        for (ERPMessage m : messages()) {
            // A row whose payload is a RowsBean becomes its type as text, so type 3 gives "3". Any
            // other row counts as a chat and becomes "chat:" plus its ERPMessage id, for example
            // "chat:erp_u1002".
            out.add(m.getMessage() instanceof RowsBean ? "" + ((RowsBean) m.getMessage()).getType() : "chat:" + m.getId());
        }
        return out;
    }

    private void tab(int id) {
        main.findViewById(id).performClick();
        // The 1500 ms idle lets the tab's reload land before the caller reads the list.
        idle(1500);
    }

    @Test
    public void messageTabShowsOrgChatsAndNoticesAndOpensThem() throws Exception {
        openWithTwoChats();
        assertEquals("集团总部", ((TextView) main.findViewById(R.id.tv_current_org)).getText().toString());
        List<String> kinds = kinds();
        // Chats come before notices, and the most recent chat, erp_u1002, is first.
        assertEquals("chat:erp_u1002", kinds.get(0));
        // The default tab shows notice types 1 and 3 and leaves type 2 out.
        assertTrue(kinds.contains("chat:erp_u1003") && kinds.contains("1") && kinds.contains("3") && !kinds.contains("2"));
        // With admin's data, the remind bar shows 3 unread reminders.
        assertTrue(AppDriver.texts(main.findViewById(R.id.ll_remind_msg)).contains("3"));
        assertEquals("T0022", ((RowsBean) messages().get(2).getMessage()).getId()); // the newest notice follows the chats

        // tap the chat: its chat screen
        touchRow(messageList(), 0, false);
        Intent chat = AppDriver.nextStarted();
        assertEquals(SessionActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen is opened for the contact's id, passed in the "account" extra.
        assertEquals("erp_u1002", chat.getStringExtra("account"));

        // a super team's row is bound as a group's: the sender before the text
        NimStandIn.receiveMessage("st001", SessionTypeEnum.SUPER_TEAM, "erp_u1002", "大家好");
        // A new message moves its session to the top. waitFor polls because the list updates
        // asynchronously.
        assertTrue(AppDriver.waitFor(() -> "chat:st001".equals(kinds().get(0)), 5000));
        messageList().scrollToPosition(0);
        // The view holder exists only once row 0 is laid out, so the test waits for it before
        // reading the row's views.
        assertTrue(AppDriver.waitFor(() -> messageList().findViewHolderForAdapterPosition(0) != null, 5000));
        View row = messageList().findViewHolderForAdapterPosition(0).itemView;
        // A super-team row shows the sender account, a colon and the text, e.g. "erp_u1002: 大家好".
        assertEquals("erp_u1002: 大家好", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }

    /** The badge count of the launcher's last badge update. */
    private int lastBadge() {
        int count = -1;
        // Robolectric keeps every broadcast sent. The loop overwrites count on each badge intent,
        // so it returns the last update, or -1 when none was sent or the extra is missing.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) count = i.getIntExtra("badge_count", -1);
        }
        return count;
    }

    @Test
    public void longPressPinsChatAheadAndKeepsItThroughReloadAndDeletes() throws Exception {
        openWithTwoChats();
        // The communication tab lists chats only, so exactly the two sessions remain.
        tab(R.id.rb_communication_msg);
        assertEquals(2, messages().size());
        touchRow(messageList(), 1, true); // erp_u1003, the older chat
        AlertDialog menu = (AlertDialog) AppDriver.shownDialog();
        assertNotNull(menu);
        ListView items = menu.getListView();
        // The long-press menu has three entries: index 0 deletes and index 1 pins, as the clicks
        // below use them.
        assertEquals(3, items.getCount());
        items.performItemClick(null, 1, 1); // pin
        idle(300);
        // Pinning moves the older chat, erp_u1003, ahead of the newer one.
        assertEquals("chat:erp_u1003", kinds().get(0));
        // the pinned chat gets a message, then the other one: the pinned chat stays first
        NimStandIn.receiveMessage("erp_u1003", SessionTypeEnum.P2P, "erp_u1003", "收到");
        idle(100);
        NimStandIn.receiveMessage("erp_u1002", SessionTypeEnum.P2P, "erp_u1002", "几点?");
        idle(300);
        // erp_u1002 now has the newest message, yet the pinned chat stays first.
        assertEquals("chat:erp_u1003", kinds().get(0));

        touchRow(messageList(), 0, true);
        ((AlertDialog) AppDriver.shownDialog()).getListView().performItemClick(null, 0, 0); // delete
        idle(500);
        assertEquals(List.of("chat:erp_u1002"), kinds());
        // Deleting also removes the session from the recent-contact store, not only from the list.
        assertTrue(NimStandIn.findRecent("erp_u1003", SessionTypeEnum.P2P) == null);
    }

    @Test
    public void tabsFilterByTypeAndLoadMoreStopsAtAnEmptyPage() throws Exception {
        openWithTwoChats();
        // Page 1 yields 19 rows of types 1 and 3 plus the 2 chats, giving 21.
        assertEquals(2 + 19, messages().size()); // chats + types 1 and 3 of page 1 (the type-2 row is left out)
        // load more: page 2 adds the rest, page 3 is empty and ends it
        android.view.ViewGroup refresh = main.findViewById(R.id.cardview_recent_contacts).findViewById(R.id.refreshLayout);
        View footer = null;
        // The ClassicsFooter is found among the refresh layout's children; it is VISIBLE while a
        // load-more request is pending.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof com.scwang.smartrefresh.layout.footer.ClassicsFooter) footer = refresh.getChildAt(i);
        }
        View loading = footer;
        messageList().scrollBy(0, 100000);
        // Scrolling far past the end asks for page 2, bringing the total to 27: 2 chats plus 25
        // notices.
        assertTrue(AppDriver.waitFor(() -> messages().size() == 2 + 25, 10000));
        // The small scroll back and then to the end again gives a new reach of the end, which asks
        // for the next page.
        messageList().scrollBy(0, -50);
        messageList().scrollBy(0, 100000);
        assertEquals(View.VISIBLE, loading.getVisibility()); // asks page 3
        assertTrue(AppDriver.waitFor(() -> loading.getVisibility() != View.VISIBLE, 10000));
        messageList().scrollBy(0, -50);
        messageList().scrollBy(0, 100000);
        // After page 3 comes back empty, reaching the end no longer shows the footer.
        assertEquals(View.GONE, loading.getVisibility()); // no more asking after the empty page
        assertEquals(27, messages().size());
        // pull to refresh: page 1 again, the remind bar counts the unread reminders anew
        TextView remind = main.findViewById(R.id.tv_remind_content);
        // Clearing the remind text lets the wait below see that the refresh wrote it again.
        remind.setText("");
        ((com.scwang.smartrefresh.layout.api.RefreshLayout) refresh).autoRefresh();
        // A refresh reloads page 1 only, so the list drops back to 21 rows.
        assertTrue(AppDriver.waitFor(() -> messages().size() == 21 && remind.length() > 0, 10000));
        assertTrue(AppDriver.texts(main.findViewById(R.id.ll_remind_msg)).contains("3"));

        tab(R.id.rb_upcoming_msg);
        // The to-do tab holds 20 rows, all of type 3, and no chats.
        assertTrue(AppDriver.waitFor(() -> messages().size() == 20, 10000));
        for (String k : kinds()) assertEquals("3", k);
        // a chat message meanwhile stays out of the to-do list; the page and the badge get every unread chat
        NimStandIn.receiveMessage("erp_u1002", SessionTypeEnum.P2P, "erp_u1002", "几点?");
        // The page's callback gets every unread chat: erp_u1003 has 1 and erp_u1002 has 2 after
        // this message, giving '3'.
        assertTrue(AppDriver.waitFor(() -> "javascript:jyCallback_DidUpdateRecentSession('3')".equals(lastJs()), 5000));
        assertEquals(20, messages().size());
        for (String k : kinds()) assertEquals("3", k);
        tab(R.id.rb_remind_msg);
        assertTrue(AppDriver.waitFor(() -> kinds().equals(List.of("1", "1", "1")), 10000));
        // After the remind tab reloads, the launcher badge still carries the same unread count of
        // 3.
        assertEquals(3, lastBadge()); // the list's reload keeps the count
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_remind_msg).getVisibility());
        assertTrue(AppDriver.texts(main.findViewById(R.id.ll_remind_msg)).contains("3"));
        tab(R.id.rb_cc_msg);
        // The CC tab is empty here, and the remind bar is hidden with it.
        assertTrue(messages().isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.ll_remind_msg).getVisibility());
    }
}
