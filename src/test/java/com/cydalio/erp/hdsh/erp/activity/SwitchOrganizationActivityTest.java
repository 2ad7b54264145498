/*
 * Drives the organisation switch on Robolectric: a user logs in, opens the switch list either as
 * SwitchOrganizationActivity from the My page or as the popup under the Message title, and taps a
 * row. The tests then read the new tenant from ErpUserInfoTemp's token payload. rows and tapRow
 * lay out the RecyclerView and click its view holders. pageHasCurrentToken checks whether the last
 * script sent to the web page carries the live access token, which shows whether the pages
 * reloaded after the switch.
 */
package com.cydalio.erp.hdsh.erp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.hdsh.*;
import com.cydalio.erp.hdsh.erp.fragment.*;
import com.cydalio.erp.hdsh.erp.popupwindow.SwitchOrganizationPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SwitchOrganizationActivityTest extends AppTestBase {

    /** The rows on screen: organisation name, "*" when marked current. */
    private static List<String> rows(RecyclerView list, int nameId) {
        // The list is measured and laid out by hand so that its view holders exist, because
        // findViewHolderForAdapterPosition gives null for rows that are not laid out; more rows
        // than fit in 1920 pixels would therefore fail on the next lines.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            View mark = row.findViewById(R.id.iv_current_organization);
            // The star comes only from a visible iv_current_organization, so rows whose layout has
            // no such view, as in the popup, never get one.
            out.add(((TextView) row.findViewById(nameId)).getText() + (mark != null && mark.getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return out;
    }

    private static void tapRow(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling the main looper runs whatever the click posted, so the next assertion sees the
        // toast and the list changes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Whether the page (reloaded) got the current session's token in its localStorage. */
    private boolean pageHasCurrentToken() {
        String js = lastJs();
        // False when no script was sent yet; true only if the last script, not an earlier one,
        // contains the token.
        return js != null && js.contains(ErpUserInfoTemp.getInstance().getAccessToken());
    }

    @Test
    public void outerUserSwitchesOrganizationFromMyPageAndMainRefreshes() throws Exception {
        noUpdateOffered();
        MainActivity main = loginToMain("outer01", "outer123");
        js("jyNavigationIconClick");
        View my = ((MyFragment) main.getTopFragment()).getView();
        // For this outer user the My page shows the back area and the switch entry and hides the
        // message settings.
        assertEquals(View.VISIBLE, my.findViewById(R.id.fl_back_click_area).getVisibility());
        assertEquals(View.VISIBLE, my.findViewById(R.id.ll_switch_organization).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.ll_msg_settings).getVisibility());

        tap(my.findViewById(R.id.ll_switch_organization));
        // The My page starts the list for a result, so the intent is taken from Main's shadow and
        // the list is started from it.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        SwitchOrganizationActivity list = (SwitchOrganizationActivity) AppDriver.start(open);
        RecyclerView rv = list.findViewById(R.id.recycler_view_organizations);
        assertEquals(List.of("华东分公司*", "物流公司"), rows(rv, R.id.tv_company));

        tapRow(rv, 1);
        assertTrue(AppDriver.waitFor(() -> "切换组织成功！".equals(lastToast()), 10000));
        assertEquals("T003", ErpUserInfoTemp.getInstance().getTokenPayload().getTenantId());
        // After the switch the new current organisation moves to the top with the star, and the
        // list sets RESULT_OK while staying on screen.
        assertEquals(List.of("物流公司*", "华东分公司"), rows(rv, R.id.tv_company));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The page has not reloaded yet; only Main's handling of the result below gives it the new
        // token.
        assertFalse(pageHasCurrentToken());

        // Back in Main: the pages reload with the new session.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(pageHasCurrentToken());
    }

    @Test
    public void messageTitleSwitchesOrganizationInPopupAndCurrentOneIsRefused() throws Exception {
        noUpdateOffered();
        MainActivity main = loginToMain("admin", "123456");
        page(main);
        tap(main.findViewById(R.id.rb_tab_message));
        View message = main.getTopFragment().getView();
        TextView title = message.findViewById(R.id.tv_current_org);
        assertEquals("集团总部", title.getText().toString());

        tap(message.findViewById(R.id.ll_title_switch));
        SwitchOrganizationPopupWindow popup = (SwitchOrganizationPopupWindow)
                field(MessageFragment.class, "mSwitchOrganizationPopupWindow").get(main.getTopFragment());
        assertTrue(popup.isShowing());
        RecyclerView rv = popup.getContentView().findViewById(R.id.recycler_view_organizations);
        // Popup rows have no current mark, so no row is starred even though the first one is
        // current.
        assertEquals(List.of("集团总部", "华东分公司"), rows(rv, R.id.tv_organization_name));

        tapRow(rv, 0);
        // Tapping the current organisation is refused with a toast, and the tenant stays T001.
        assertEquals("您已在该组织！", lastToast());
        assertEquals("T001", ErpUserInfoTemp.getInstance().getTokenPayload().getTenantId());

        tapRow(rv, 1);
        // A switch to another row closes the popup, then the title shows the new organisation and
        // the drop-down checkbox is reset.
        assertTrue(AppDriver.waitFor(() -> !popup.isShowing(), 10000));
        assertEquals("T002", ErpUserInfoTemp.getInstance().getTokenPayload().getTenantId());
        assertEquals("华东分公司", title.getText().toString());
        assertFalse(((CheckBox) message.findViewById(R.id.checkbox_drop_down)).isChecked());
        // The Application page, hidden meanwhile, reloads with the new session when shown again.
        // Let the message list's reload (it also sends the unread count to that page) finish first.
        idle(2000);
        tap(main.findViewById(R.id.rb_tab_application));
        assertTrue(pageHasCurrentToken());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void userWhoIsTypeOneInTheNewOrganizationGetsWorkingTabs() throws Exception {
        noUpdateOffered();
        MainActivity main = loginToMain("outer01", "outer123");
        page(main);
        assertEquals(View.GONE, main.findViewById(R.id.rg_main_tabs).getVisibility());
        // The stub server's user list is edited by reflection so that outer01's next token carries
        // User_Type "1"; before the switch this outer user has no tabs.
        for (com.google.gson.JsonObject u : (List<com.google.gson.JsonObject>) field(com.cydalio.erp.stub.ErpServer.class, "users").get(server)) {
            if ("outer01".equals(u.get("userName").getAsString())) u.getAsJsonObject("payload").addProperty("User_Type", "1");
        }
        // The list is started directly, so Main gets no result and its handler is called by hand
        // below.
        SwitchOrganizationActivity list = (SwitchOrganizationActivity) AppDriver.start(new Intent(app, SwitchOrganizationActivity.class));
        tapRow(list.findViewById(R.id.recycler_view_organizations), 1);
        assertTrue(AppDriver.waitFor(() -> "切换组织成功！".equals(lastToast()), 10000));
        main.onSwitchOrganizationSuccess(); // what Main's result for the list (101) runs
        assertEquals(View.VISIBLE, main.findViewById(R.id.rg_main_tabs).getVisibility());
        tap(main.findViewById(R.id.rb_tab_message));
        assertTrue(main.getTopFragment() instanceof MessageFragment);
    }

    @Test
    public void noOrganizationsKnownClosesTheList() throws Exception {
        noUpdateOffered();
        loginToMain("outer01", "outer123");
        ErpUserInfoTemp.getInstance().setTokenPayload(null);
        SwitchOrganizationActivity list = (SwitchOrganizationActivity) AppDriver.start(new Intent(app, SwitchOrganizationActivity.class));
        assertEquals("无法获取到您的组织列表,请稍后再试", lastToast());
        // With no token payload there are no organisations, so the list finishes at once with
        // RESULT_CANCELED.
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
    }
}
