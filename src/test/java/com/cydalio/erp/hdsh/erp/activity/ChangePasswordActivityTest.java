/*
 * Tests ChangePasswordActivity's two steps against the in-process server. Step one checks the old
 * password; step two validates the new one, asks for confirmation in a dialog, and then sends the
 * user back to Login with the saved session cleared. Each test first logs in through AppTestBase,
 * with no update offered so that no update dialog covers the page.
 */
package com.cydalio.erp.hdsh.erp.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.hdsh.*;
import com.cydalio.erp.hdsh.erp.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest extends AppTestBase {
    private ChangePasswordActivity page;

    private void newPwd(String pwd, String again) {
        type(page, R.id.et_input_new_pwd, pwd);
        type(page, R.id.et_input_new_pwd_again, again);
    }

    /** Taps "next": the message shown, or null (step 2 reached / confirmation asked). */
    private String next() {
        ShadowToast.reset();
        tap(page.findViewById(R.id.btn_next_step));
        // Stops at the first toast or when step 2 becomes visible; a move to step 2 or a
        // confirmation dialog leaves the toast null.
        AppDriver.waitFor(() -> lastToast() != null || onStep2(), 10000);
        return lastToast();
    }

    private boolean onStep2() {
        return page.findViewById(R.id.ll_set_new_pwd).getVisibility() == View.VISIBLE;
    }

    private void open(String user, String pwd) throws Exception {
        noUpdateOffered();
        loginToMain(user, pwd);
        page = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    @Test
    public void oldPasswordCheckedThenNewOneSetOnServerAndLoginNeedsIt() throws Exception {
        open("lina", "lina2024");
        SPUtils sp = SPUtils.getInstance("CydaLioErpSP", 0);
        // The saved password is seeded so that the later assertion can show the change clearing
        // it.
        sp.put("sp_key_erp_login_pwd_lina", "lina2024");
        type(page, R.id.et_input_original_pwd, "wrong-one");
        assertEquals("检验原密码失败，请稍后重试", next());
        type(page, R.id.et_input_original_pwd, "lina2024");
        assertNull(next());
        assertTrue(onStep2());

        newPwd("newPass88", "newPass88");
        // Valid input shows the confirmation dialog instead of a toast; btn_right confirms the
        // change.
        next();
        tap(AppDriver.shownDialog().findViewById(R.id.btn_right));
        assertTrue(AppDriver.waitFor(() -> "密码已修改！".equals(lastToast()), 10000));
        nextStarted(LoginActivity.class);
        assertTrue(page.isFinishing());
        // The default "x" would come back if the key had been removed, so these assertions show
        // the values were overwritten with empty strings.
        assertEquals("", sp.getString("sp_key_erp_login_pwd_lina", "x"));
        assertEquals("", sp.getString("sp_key_erp_user_info_temp", "x"));
        assertEquals("", ErpUserInfoTemp.getInstance().getAccessToken());

        // The old password is now refused and the new one accepted, which shows the server really
        // changed it.
        assertEquals("用户名或密码错误", loginRefused("lina", "lina2024"));
        assertNotNull(logIn("lina", "newPass88"));
    }

    @Test
    public void newPasswordRulesAndBackReturnsToStepOne() throws Exception {
        open("admin", "123456");
        type(page, R.id.et_input_original_pwd, "123456");
        next();
        // Each row holds the new password, its repeat and the expected toast, with null meaning it
        // passes. Lengths of 5 and 21 fail, while 6 and 20 pass.
        String[][] cases = {
                {"", "", "请输入新密码"},
                {"abcdef1", "", "请再次输入新密码"},
                {"abcdef1", "abcdef2", "两次输入的密码不一致"},
                {"abc12", "abc12", "密码长度不能小于6位"},
                {"abcdefghij0123456789x", "abcdefghij0123456789x", "密码长度不能大于20位"},
                {"abc123", "abc123", null},
                {"abcdefghij0123456789", "abcdefghij0123456789", null},
        };
        for (String[] c : cases) {
            assertTrue(onStep2());
            newPwd(c[0], c[1]);
            assertEquals(c[2], next());
            // Six to twenty characters pass: the change is to be confirmed.
            assertEquals(c[2] == null, AppDriver.shownDialog() != null && AppDriver.shownDialog().findViewById(R.id.btn_right) != null);
            if (c[2] == null) {
                // Dismissed so the next case starts with no dialog showing.
                AppDriver.shownDialog().dismiss();
            }
        }
        // Back from step 2 returns to step 1 with the old-password field emptied, rather than
        // finishing the screen.
        page.onBackPressed();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_verify_original_pwd).getVisibility());
        assertFalse(onStep2());
        assertEquals("", ((EditText) page.findViewById(R.id.et_input_original_pwd)).getText().toString());
    }
}
