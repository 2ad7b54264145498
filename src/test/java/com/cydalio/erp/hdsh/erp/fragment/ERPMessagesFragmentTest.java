package com.cydalio.erp.hdsh.erp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext.RowsBean;
import com.cydalio.erp.hdsh.AppDriver;
import com.cydalio.erp.hdsh.AppTestBase;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.entity.ERPMessage;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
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

    private void openMessageTab() throws Exception {
        Intent intent = logIn("admin", "123456");
        NimStandIn.receiveMessage("erp_u1003", SessionTypeEnum.P2P, "erp_u1003", "早上好");
        idle(50);
        NimStandIn.receiveMessage("erp_u1002", SessionTypeEnum.P2P, "erp_u1002", "下午开会");
        idle(100);
        openMain(intent);
        main.findViewById(R.id.rb_tab_message).performClick();
        assertTrue(AppDriver.waitFor(() -> data().size() > 2, 10000));
        idle(300);
    }

    private RecyclerView list() {
        View page = main.findViewById(R.id.cardview_recent_contacts);
        return page == null ? null : page.findViewById(R.id.recycler_view);
    }

    @SuppressWarnings("unchecked")
    private List<ERPMessage> data() {
        RecyclerView rv = list();
        return rv == null || rv.getAdapter() == null ? new ArrayList<>() : ((BaseQuickAdapter<ERPMessage, ?>) rv.getAdapter()).getData();
    }

    /** Notice types in the list, or "chat:<id>" for an IM row. */
    private List<String> kinds() {
        List<String> out = new ArrayList<>();
        for (ERPMessage m : data()) {
            out.add(m.getMessage() instanceof RowsBean ? "" + ((RowsBean) m.getMessage()).getType() : "chat:" + m.getId());
        }
        return out;
    }

    private void tab(int id) {
        main.findViewById(id).performClick();
        idle(1500);
    }

    @Test
    public void messageTabShowsOrgChatsAndNoticesAndOpensThem() throws Exception {
        openMessageTab();
        assertEquals("集团总部", ((TextView) main.findViewById(R.id.tv_current_org)).getText().toString());
        List<String> kinds = kinds();
        assertEquals("chat:erp_u1002", kinds.get(0));
        assertTrue(kinds.contains("chat:erp_u1003") && kinds.contains("1") && kinds.contains("3") && !kinds.contains("2"));
        assertTrue(AppDriver.texts(main.findViewById(R.id.ll_remind_msg)).contains("3"));

        // tap the newest notice (T0022, unread): its page opens, the server marks it read, the row shows read
        RowsBean notice = (RowsBean) data().get(2).getMessage();
        assertEquals("T0022", notice.getId());
        touchRow(list(), 2, false);
        assertTrue(AppDriver.waitFor(notice::isIs_read, 5000));
        assertNotNull(webPage("采购申请审批(22)"));
        main.onBackPressed();
        idle(1500);

        // tap the chat: its chat screen
        touchRow(list(), 0, false);
        Intent chat = AppDriver.nextStarted();
        assertEquals(SessionActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("erp_u1002", chat.getStringExtra("account"));
    }

    @Test
    public void longPressPinsChatAheadAndKeepsItThroughReloadAndDeletes() throws Exception {
        openMessageTab();
        tab(R.id.rb_communication_msg);
        assertEquals(2, data().size());
        touchRow(list(), 1, true); // erp_u1003, the older chat
        AlertDialog menu = (AlertDialog) AppDriver.shownDialog();
        assertNotNull(menu);
        ListView items = menu.getListView();
        assertEquals(3, items.getCount());
        items.performItemClick(null, 1, 1); // pin
        idle(300);
        assertEquals("chat:erp_u1003", kinds().get(0));
        // the pinned chat gets a message, then the other one: the pinned chat stays first
        NimStandIn.receiveMessage("erp_u1003", SessionTypeEnum.P2P, "erp_u1003", "收到");
        idle(100);
        NimStandIn.receiveMessage("erp_u1002", SessionTypeEnum.P2P, "erp_u1002", "几点?");
        idle(300);
        assertEquals("chat:erp_u1003", kinds().get(0));

        touchRow(list(), 0, true);
        ((AlertDialog) AppDriver.shownDialog()).getListView().performItemClick(null, 0, 0); // delete
        idle(500);
        assertEquals(List.of("chat:erp_u1002"), kinds());
        assertTrue(NimStandIn.findRecent("erp_u1003", SessionTypeEnum.P2P) == null);
    }

    @Test
    public void tabsFilterByTypeAndLoadMoreStopsAtAnEmptyPage() throws Exception {
        openMessageTab();
        assertEquals(2 + 19, data().size()); // chats + types 1 and 3 of page 1 (the type-2 row is left out)
        // load more: page 2 adds the rest, page 3 is empty and ends it
        android.view.ViewGroup refresh = main.findViewById(R.id.cardview_recent_contacts).findViewById(R.id.refreshLayout);
        View footer = null;
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof com.scwang.smartrefresh.layout.footer.ClassicsFooter) footer = refresh.getChildAt(i);
        }
        View loading = footer;
        list().scrollBy(0, 100000);
        assertTrue(AppDriver.waitFor(() -> data().size() == 2 + 25, 10000));
        list().scrollBy(0, -50);
        list().scrollBy(0, 100000);
        assertEquals(View.VISIBLE, loading.getVisibility()); // asks page 3
        assertTrue(AppDriver.waitFor(() -> loading.getVisibility() != View.VISIBLE, 10000));
        list().scrollBy(0, -50);
        list().scrollBy(0, 100000);
        assertEquals(View.GONE, loading.getVisibility()); // no more asking after the empty page
        assertEquals(27, data().size());
        // pull to refresh: page 1 again, the remind bar counts the unread reminders anew
        TextView remind = main.findViewById(R.id.tv_remind_content);
        remind.setText("");
        ((com.scwang.smartrefresh.layout.api.RefreshLayout) refresh).autoRefresh();
        assertTrue(AppDriver.waitFor(() -> data().size() == 21 && remind.length() > 0, 10000));
        assertTrue(AppDriver.texts(main.findViewById(R.id.ll_remind_msg)).contains("3"));

        tab(R.id.rb_upcoming_msg);
        assertTrue(AppDriver.waitFor(() -> data().size() == 20, 10000));
        for (String k : kinds()) assertEquals("3", k);
        tab(R.id.rb_remind_msg);
        assertTrue(AppDriver.waitFor(() -> kinds().equals(List.of("1", "1", "1")), 10000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_remind_msg).getVisibility());
        assertTrue(AppDriver.texts(main.findViewById(R.id.ll_remind_msg)).contains("3"));
        tab(R.id.rb_cc_msg);
        assertTrue(data().isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.ll_remind_msg).getVisibility());
    }

    private WebViewFragment webPage(String title) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebViewFragment && title.equals(f.getArguments().getSerializable("PageTitle"))) {
                return (WebViewFragment) f;
            }
        }
        return null;
    }
}
