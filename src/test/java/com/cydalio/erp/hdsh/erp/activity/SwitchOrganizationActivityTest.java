package com.cydalio.erp.hdsh.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.hdsh.AppDriver;
import com.cydalio.erp.hdsh.LoggedInTestBase;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.fragment.MessageFragment;
import com.cydalio.erp.hdsh.erp.fragment.MyFragment;
import com.cydalio.erp.hdsh.erp.popupwindow.SwitchOrganizationPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwitchOrganizationActivityTest extends LoggedInTestBase {

    /** The rows on screen: organisation name, "*" when marked current. */
    private static List<String> rows(RecyclerView list, int nameId) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            View mark = row.findViewById(R.id.iv_current_organization);
            out.add(((TextView) row.findViewById(nameId)).getText() + (mark != null && mark.getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return out;
    }

    private static void tapRow(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String pageToken(MainActivity main) {
        String js = shadowOf((WebView) main.findViewById(R.id.webview)).getLastEvaluatedJavascript();
        return js == null ? "" : js;
    }

    @Test
    public void outerUserSwitchesOrganizationFromMyPageAndMainRefreshes() throws Exception {
        noUpdateOffered();
        MainActivity main = loginToMain("outer01", "outer123");
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.webview) != null, 5000));
        Object bridge = shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("JYTeamsNative");
        java.lang.reflect.Method iconClick = bridge.getClass().getMethod("jyNavigationIconClick");
        iconClick.setAccessible(true);
        iconClick.invoke(bridge);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View my = ((MyFragment) main.getTopFragment()).getView();
        assertEquals(View.VISIBLE, my.findViewById(R.id.fl_back_click_area).getVisibility());
        assertEquals(View.VISIBLE, my.findViewById(R.id.ll_switch_organization).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.ll_msg_settings).getVisibility());

        tap(my.findViewById(R.id.ll_switch_organization));
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        SwitchOrganizationActivity page = started(SwitchOrganizationActivity.class, open);
        RecyclerView list = page.findViewById(R.id.recycler_view_organizations);
        assertEquals(List.of("华东分公司*", "物流公司"), rows(list, R.id.tv_company));
        assertEquals("赵经理", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_person_name)).getText().toString());

        String oldToken = ErpUserInfoTemp.getInstance().getAccessToken();
        tapRow(list, 1);
        assertTrue(AppDriver.waitFor(() -> "切换组织成功！".equals(lastToast()), 10000));
        assertEquals("T003", ErpUserInfoTemp.getInstance().getTokenPayload().getTenantId());
        String newToken = ErpUserInfoTemp.getInstance().getAccessToken();
        assertNotEquals(oldToken, newToken);
        assertEquals(List.of("物流公司*", "华东分公司"), rows(list, R.id.tv_company));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // Back in Main: every page reloads with the new session.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(pageToken(main).contains(newToken));
    }

    @Test
    public void messageTitleSwitchesOrganizationInPopupAndCurrentOneIsRefused() throws Exception {
        noUpdateOffered();
        MainActivity main = loginToMain("admin", "123456");
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.webview) != null, 5000));
        tap(main.findViewById(R.id.rb_tab_message));
        MessageFragment message = (MessageFragment) main.getTopFragment();
        TextView title = message.getView().findViewById(R.id.tv_current_org);
        assertEquals("集团总部", title.getText().toString());

        tap(message.getView().findViewById(R.id.ll_title_switch));
        SwitchOrganizationPopupWindow popup = (SwitchOrganizationPopupWindow) field(MessageFragment.class, "mSwitchOrganizationPopupWindow").get(message);
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.recycler_view_organizations);
        assertEquals(List.of("集团总部", "华东分公司"), rows(list, R.id.tv_organization_name));

        tapRow(list, 0);
        assertEquals("您已在该组织！", lastToast());
        assertEquals("T001", ErpUserInfoTemp.getInstance().getTokenPayload().getTenantId());

        tapRow(list, 1);
        assertTrue(AppDriver.waitFor(() -> !popup.isShowing(), 10000));
        assertEquals("T002", ErpUserInfoTemp.getInstance().getTokenPayload().getTenantId());
        assertEquals("华东分公司", title.getText().toString());
        assertFalse(((CheckBox) message.getView().findViewById(R.id.checkbox_drop_down)).isChecked());
        // The Application page, hidden meanwhile, reloads with the new session when shown again.
        tap(main.findViewById(R.id.rb_tab_application));
        assertTrue(pageToken(main).contains(ErpUserInfoTemp.getInstance().getAccessToken()));
    }

    @Test
    public void noOrganizationsKnownClosesTheList() throws Exception {
        noUpdateOffered();
        loginToMain("outer01", "outer123");
        ErpUserInfoTemp.getInstance().setTokenPayload(null);
        SwitchOrganizationActivity page = started(SwitchOrganizationActivity.class,
                new Intent(app, SwitchOrganizationActivity.class));
        assertEquals("无法获取到您的组织列表,请稍后再试", lastToast());
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }
}
