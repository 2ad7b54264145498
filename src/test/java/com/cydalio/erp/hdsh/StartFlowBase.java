package com.cydalio.erp.hdsh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.NeteaseAccountTemp;
import com.cydalio.erp.hdsh.erp.activity.LoginActivity;
import com.cydalio.erp.hdsh.erp.activity.MainActivity;
import com.cydalio.erp.hdsh.erp.util.ActivityStackUtil;
import com.cydalio.erp.hdsh.erp.util.CheckFastDoubleClickUtil;
import com.cydalio.erp.hdsh.erp.util.SPUtils;
import com.cydalio.erp.hdsh.im.CUCCApplication;
import com.cydalio.erp.hdsh.im.DemoCache;
import com.cydalio.erp.stub.ErpServer;
import com.netease.nimlib.sdk.NimStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;

/** Server stand-in, clean static state, and the login a person makes (for the start/login/web page tests). */
public abstract class StartFlowBase {
    protected ErpServer server;

    @Before
    public void startServerAndForgetState() throws Exception {
        server = ErpServer.start(0);
        System.setProperty("erp.api.host", server.getHost());
        ((Map<?, ?>) field(SPUtils.class, null, "SP_UTILS_MAP")).clear();
        ((Map<?, ?>) field(CheckFastDoubleClickUtil.class, CheckFastDoubleClickUtil.getInstance(), "mLastClickTimes")).clear();
        ((Collection<?>) field(ActivityStackUtil.class, ActivityStackUtil.getInstance(), "mActivities")).clear();
        forgetMemory();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("erp.stub.data");
    }

    protected static void forgetMemory() throws Exception {
        ErpUserInfoTemp.getInstance().clearAllTemp();
        DemoCache.clear();
        NeteaseAccountTemp.neteaseid = null;
        NeteaseAccountTemp.neteasetoken = null;
        NimStandIn.reset();
        CUCCApplication app = CUCCApplication.getInstance();
        if (app != null) {
            Field f = CUCCApplication.class.getDeclaredField("sdkInitialized");
            f.setAccessible(true);
            f.set(app, false);
        }
    }

    public static Object field(Class<?> cls, Object target, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static Intent started(Class<?> cls) {
        Intent[] found = new Intent[1];
        assertTrue("no " + cls.getSimpleName() + " started", AppDriver.waitFor(() -> {
            Intent i;
            while ((i = AppDriver.nextStarted()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 15000));
        return found[0];
    }

    public static void drainStarted() {
        while (AppDriver.nextStarted() != null) ;
    }

    protected LoginActivity openLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitForImageCode(login, null);
        return login;
    }

    protected String waitForImageCode(LoginActivity login, Drawable old) {
        ImageView image = login.findViewById(R.id.iv_img_verification_code);
        assertTrue(AppDriver.waitFor(() -> image.getDrawable() != null && image.getDrawable() != old, 15000));
        return server.getImageCode(guid(login));
    }

    protected static Drawable image(LoginActivity login) {
        return ((ImageView) login.findViewById(R.id.iv_img_verification_code)).getDrawable();
    }

    protected static String guid(LoginActivity login) {
        try {
            return (String) field(LoginActivity.class, login, "mUUID");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected void submit(LoginActivity login, String user, String pwd, String code) {
        type(login, R.id.et_username, user);
        type(login, R.id.et_pwd, pwd);
        type(login, R.id.et_verification_code, code);
        idle(600);
        login.findViewById(R.id.btn_login).performClick();
    }

    protected Intent logIn(String user, String pwd) throws Exception {
        LoginActivity login = openLogin();
        submit(login, user, pwd, server.getImageCode(guid(login)));
        return started(MainActivity.class);
    }

    protected MainActivity mainAs(String user, String pwd) throws Exception {
        MainActivity main = (MainActivity) AppDriver.start(logIn(user, pwd));
        idle(300);
        return main;
    }

    protected static Fragment fragment(MainActivity main, Class<?> cls) {
        return main.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName());
    }

    protected static void assertStartedIs(Class<?> cls, Intent intent) {
        org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    protected static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
