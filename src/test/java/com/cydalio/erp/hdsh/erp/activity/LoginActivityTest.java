/*
 * Tests LoginActivity against the in-process server: the captcha refreshes, the empty-field
 * checks, the server's refusals, the remembered password, exiting on a double back press, and the
 * dialog shown after a kick-out. A successful login must store the session from the server's
 * token, sign in to IM and start Main.
 */
package com.cydalio.erp.hdsh.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.hdsh.AppDriver;
import com.cydalio.erp.hdsh.AppTestBase;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.im.config.preference.Preferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    @Test
    public void rightInputStoresSessionSignsInToImAndOpensMain() throws Exception {
        LoginActivity login = openLogin();
        String firstGuid = guid(login);
        Drawable first = image(login);
        // Waits past the click filter, so the tap on the image is not dropped as a double click.
        idle(600);
        login.findViewById(R.id.iv_img_verification_code).performClick();
        String code = waitForImageCode(login, first);
        // A new image comes with a new mUUID, and the code read above belongs to the new one.
        assertNotEquals(firstGuid, guid(login));

        submit(login, "admin", "123456", code);
        started(MainActivity.class);
        ErpUserInfoTemp temp = ErpUserInfoTemp.getInstance();
        assertEquals("admin", temp.getUserName());
        // These values come from the server's token payload, and the IM account and status show
        // the IM sign-in went through.
        assertEquals("王建国", temp.getTokenPayload().getName());
        assertEquals("1", temp.getTokenPayload().getUser_Type());
        assertEquals("erp_u1001", Preferences.getUserAccount());
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertTrue(login.isFinishing());
    }

    @Test
    public void eachEmptyFieldGivesItsToastAndFocus() throws Exception {
        LoginActivity login = openLogin();
        // Each row leaves exactly one field empty; its toast names that field and the focus moves
        // to it.
        String[][] cases = {{"", "123456", "AB12", "请输入用户名"}, {"admin", "", "AB12", "请输入密码"},
                {"admin", "123456", "", "请输入验证码"}};
        int[] focus = {R.id.et_username, R.id.et_pwd, R.id.et_verification_code};
        for (int i = 0; i < cases.length; i++) {
            submit(login, cases[i][0], cases[i][1], cases[i][2]);
            assertEquals(cases[i][3], lastToast());
            assertTrue(login.findViewById(focus[i]).isFocused());
        }
        // None of the rejected inputs started another screen.
        assertNull(AppDriver.nextStarted());
    }

    @Test
    public void wrongCodeAndWrongPasswordShowServerMessageClearCodeAndLoadNewImage() throws Exception {
        LoginActivity login = openLogin();
        // The first row has the right password and a wrong code; the second has a wrong password
        // and the real code, with null meaning the code is fetched from the server.
        String[][] cases = {{"123456", "WRONG", "验证码错误"}, {"badpass", null, "用户名或密码错误"}};
        for (String[] c : cases) {
            String oldGuid = guid(login);
            Drawable old = image(login);
            // The code is read before submitting, because a failure issues a new mUUID.
            submit(login, "admin", c[0], c[1] != null ? c[1] : server.getImageCode(oldGuid));
            assertTrue(AppDriver.waitFor(() -> c[2].equals(lastToast()), 10000));
            waitForImageCode(login, old);
            assertNotEquals(oldGuid, guid(login));
            // After each failure the code field is emptied and a new image is loaded.
            assertEquals("", ((EditText) login.findViewById(R.id.et_verification_code)).getText().toString());
        }
        assertNull(AppDriver.nextStarted());
    }

    @Test
    public void rememberPasswordRefillsShowPasswordTogglesClearEmptiesNameBackTwiceExits() throws Exception {
        LoginActivity login = openLogin();
        ((CheckBox) login.findViewById(R.id.checkbox_remember_pwd)).setChecked(true);
        submit(login, "lina", "lina2024", server.getImageCode(guid(login)));
        started(MainActivity.class);

        // A second Login screen fills in the name and password from storage.
        LoginActivity again = openLogin();
        EditText pwd = again.findViewById(R.id.et_pwd);
        EditText name = again.findViewById(R.id.et_username);
        CheckBox show = again.findViewById(R.id.cb_show_or_hide_pwd);
        assertEquals("lina", name.getText().toString());
        assertEquals("lina2024", pwd.getText().toString());
        for (boolean on : new boolean[]{true, false}) {
            show.setChecked(on);
            // Checking the box shows the password in plain text; unchecking hides it again.
            assertEquals(!on, pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        again.findViewById(R.id.ib_clear).performClick();
        assertEquals("", name.getText().toString());

        // unchecked: the next login screen does not refill it
        ((CheckBox) again.findViewById(R.id.checkbox_remember_pwd)).setChecked(false);
        LoginActivity third = openLogin();
        assertEquals("", ((EditText) third.findViewById(R.id.et_pwd)).getText().toString());

        // The first back press only warns and does not finish the screen.
        third.onBackPressed();
        assertFalse(third.isFinishing());
        // Sleeps in real time rather than looper time before the second press, which then exits.
        Thread.sleep(300);
        third.onBackPressed();
        assertTrue(third.isFinishing());
    }

    @Test
    public void kickedOutLoginNamesTheOtherClient() throws Exception {
        // Types and names are paired by index, and both 4 and 64 expect the same name.
        int[] types = {16, 4, 32, 64, 1};
        String[] names = {"网页端", "电脑端", "服务端", "电脑端", "移动端"};
        for (int i = 0; i < types.length; i++) {
            // Arranged before each Login is built with KICK_OUT, so that its dialog names the
            // kicking client.
            com.netease.nimlib.sdk.NimStandIn.kickOut(types[i]);
            Intent intent = new Intent(app, LoginActivity.class).putExtra("KICK_OUT", true);
            Robolectric.buildActivity(LoginActivity.class, intent).setup();
            String expected = app.getString(R.string.kickout_content, names[i]);
            assertNotNull(AppDriver.shownDialog());
            assertTrue(AppDriver.texts(AppDriver.shownDialog().getWindow().getDecorView()).contains(expected));
            // Dismissed so that the next loop's check sees only the dialog from the next screen.
            AppDriver.shownDialog().dismiss();
        }
    }
}
