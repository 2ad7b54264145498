/*
 * Robolectric tests of the reminder list opened from the reminder bar (ll_remind_msg).
 * openReminders clicks the bar, waits for the fragment's view and then for its RecyclerView
 * adapter, and returns the fragment. The admin test checks the order, titles and icons of the four
 * rows. It then checks that a row click opens a WebViewFragment with a title and URL, and that
 * leaving removes the fragment, clears its disposables and refreshes the bar text. The outer-user
 * test reaches the bar through the bridge-opened messages page and checks the empty state.
 */
package com.cydalio.erp.hdsh.erp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.erp.hdsh.AppDriver;
import com.cydalio.erp.hdsh.AppTestBase;
import com.cydalio.erp.hdsh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemindMessageFragmentTest extends AppTestBase {

    /**
     * Works wherever main shows ll_remind_msg, either the message tab or the ERPMessagesFragment
     * page. It returns the fragment looked up again after all the waits rather than a reference
     * taken before them.
     */
    private RemindMessageFragment openReminders() {
        main.findViewById(R.id.ll_remind_msg).performClick();
        // Both conditions are needed: the fragment can be attached before its view exists, and
        // getView() would then be null in the lookup below.
        assertTrue(AppDriver.waitFor(() -> fragment(main, RemindMessageFragment.class) != null
                && fragment(main, RemindMessageFragment.class).getView() != null, 5000));
        RecyclerView rv = fragment(main, RemindMessageFragment.class).getView().findViewById(R.id.recycler_view);
        // The adapter is set only after the fragment's view exists, so this second and longer wait
        // is asserted on its own; a timeout fails here instead of as a NullPointerException in the
        // caller.
        assertTrue(AppDriver.waitFor(() -> rv.getAdapter() != null, 10000));
        // A short pause after the adapter appears, so callers find rows already bound when they
        // ask for view holders.
        idle(300);
        return fragment(main, RemindMessageFragment.class);
    }

    @Test
    public void reminderListShowsGroupsOpensRowAndBackRefreshesMessageList() throws Exception {
        loginToMain("admin", "123456");
        main.findViewById(R.id.rb_tab_message).performClick();
        // Waits until the bar shows "3", so its data has arrived before the list is opened.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(main.findViewById(R.id.ll_remind_msg)).contains("3"), 10000));

        RemindMessageFragment reminders = openReminders();
        RecyclerView rv = reminders.getView().findViewById(R.id.recycler_view);
        // Four groups for admin, one row each, checked index by index against the two arrays
        // below.
        assertEquals(4, rv.getAdapter().getItemCount());
        String[] labels = {"预警提醒", "风控通知", "控制提醒", "消息通知"}; // newest first: R0002, R0001, R0003, R0004
        // Icons line up with labels by index, for example index 1 pairs 风控通知 with R.drawable.fk.
        int[] icons = {R.drawable.warn, R.drawable.fk, R.drawable.control, R.drawable.information};
        for (int i = 0; i < 4; i++) {
            // findViewHolderForAdapterPosition returns null for rows not laid out, so each row is
            // scrolled to and given time to bind before its holder is read.
            rv.scrollToPosition(i);
            idle(100);
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
            // getCreatedFromResId names the drawable resource the background was inflated from, so
            // the icon is checked by resource id rather than by pixels.
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.iv_icon_msg_type)).getBackground()).getCreatedFromResId());
        }
        // With rows present, the empty background stays hidden.
        assertEquals(View.GONE, reminders.getView().findViewById(R.id.emptyBg).getVisibility());

        rv.scrollToPosition(0);
        idle(100);
        // Row 0 is the newest reminder (the warning one), whose click opens the web page checked
        // below.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(500);
        WebViewFragment page = fragment(main, WebViewFragment.class);
        // The page gets the reminder's text and link through its arguments, under the keys
        // PageTitle and PageUrl.
        assertEquals("库存低于预警值：钢材 Q235", page.getArguments().getString("PageTitle"));
        assertEquals("https://stock.portal.example/warn?code=Q235", page.getArguments().getString("PageUrl"));

        main.onBackPressed(); // the page
        idle(1000);
        // reminders still holds the fragment taken before the web page opened, so its own back
        // area can be clicked once the page is gone.
        reminders.getView().findViewById(R.id.fl_back_click_area).performClick();
        idle(1500);
        // After back, no RemindMessageFragment is left in main's fragments.
        assertNull(fragment(main, RemindMessageFragment.class));
        assertNull(reminders.mDisposables); // its requests went with it
        // the reminders were read when listed (autoread): the refreshed bar says so
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(main.findViewById(R.id.ll_remind_msg)).contains("暂无新的消息"), 5000));
    }

    @Test
    public void outerUserOpensFullScreenListAndEmptyReminders() throws Exception {
        // For this account, main shows ApplicationFragment (the web page) instead of the tab
        // screens.
        loginToMain("outer01", "outer123");
        ApplicationFragment app = fragment(main, ApplicationFragment.class);
        assertNotNull(app);
        // The bridge call opens ERPMessagesFragment as its own page, with its own top bar shown
        // (asserted below).
        js("jyNavigationChatMessageClick");
        assertTrue(AppDriver.waitFor(() -> fragment(main, ERPMessagesFragment.class) != null
                && fragment(main, ERPMessagesFragment.class).getView() != null, 5000));
        View list = fragment(main, ERPMessagesFragment.class).getView();
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_top_bar_erp_msg_fragment).getVisibility());
        // The messages list holds one entry for this account; the wait also covers the adapter
        // being set.
        assertTrue(AppDriver.waitFor(() -> ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1, 10000));

        RemindMessageFragment reminders = openReminders();
        // The adapter is set (openReminders waited for it) but holds nothing, so the empty state
        // is shown through emptyBg rather than through a missing adapter.
        assertEquals(View.VISIBLE, reminders.getView().findViewById(R.id.emptyBg).getVisibility());
        assertEquals(0, ((RecyclerView) reminders.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
