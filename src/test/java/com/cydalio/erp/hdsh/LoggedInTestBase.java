package com.cydalio.erp.hdsh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.location.*;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.bumptech.glide.Glide;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.hdsh.erp.activity.LoginActivity;
import com.cydalio.erp.hdsh.erp.activity.MainActivity;
import com.cydalio.erp.hdsh.erp.util.*;
import com.cydalio.erp.hdsh.erp.util.location.MapUtil;
import com.cydalio.erp.hdsh.im.CUCCApplication;
import com.cydalio.erp.stub.ErpServer;
import com.netease.nimlib.sdk.NimStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.*;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** A fresh app past the privacy dialog, the server stand-in in-process, and a login as a person makes it. */
public abstract class LoggedInTestBase {
    protected ErpServer server;
    protected Application app;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void startServerAndApp() throws Exception {
        server = ErpServer.start(0);
        System.setProperty("erp.api.host", server.getHost());
        app = RuntimeEnvironment.getApplication();
        resetStatics();
        // Singletons bound to an earlier test's app: click throttles, Glide, the location helper.
        ((Map<?, ?>) field(CheckFastDoubleClickUtil.class, "mLastClickTimes").get(CheckFastDoubleClickUtil.getInstance())).clear();
        field(DoubleClickHelper.class, "sClickedBefore").set(null, false);
        Glide.tearDown();
        MapUtil map = MapUtil.getInstance();
        for (Field f : MapUtil.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                f.setAccessible(true);
                f.set(map, null);
            }
        }
        field(MapUtil.class, "mSpUtils").set(map, SPUtils.getInstance());
        field(MapUtil.class, "isCreateBackgroundLocationChannel").set(map, false);
        map.setInterval(10 * 60 * 1000L);
        // As after the privacy dialog was accepted (J01).
        LoginUtil.getInstance().putPrivacyNote();
        com.baidu.location.LocationClient.setAgreePrivacy(true);
        ((CUCCApplication) app).initSDK();
    }

    private static void resetStatics() throws Exception {
        ((Map<?, ?>) field(SPUtils.class, "SP_UTILS_MAP").get(null)).clear();
        ErpUserInfoTemp.getInstance().clearAllTemp();
        NimStandIn.reset();
    }

    @After
    public void stopServer() throws Exception {
        MapUtil.getInstance().stopLocationService();
        server.stop();
        resetStatics();
    }

    protected static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Taps a view as a person would (not within the app's 500 ms double-click filter). */
    protected static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** No update offered, so no update dialog covers the screen. */
    protected void noUpdateOffered() throws Exception {
        field(ErpServer.class, "update").set(server, null);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String dialogTitle() {
        Dialog d = AppDriver.shownDialog();
        TextView title = d == null ? null : d.findViewById(R.id.tv_common_dialog_title);
        return title == null ? null : title.getText().toString();
    }

    private LoginActivity loginTyped(String user, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ImageView code = login.findViewById(R.id.iv_img_verification_code);
        assertTrue(AppDriver.waitFor(() -> code.getDrawable() != null, 10000));
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        ((EditText) login.findViewById(R.id.et_verification_code)).setText(server.getLastImageCode());
        tap(login.findViewById(R.id.btn_login));
        return login;
    }

    /** Logs in on the Login screen: the intent of Main it opens, or null. */
    protected Intent loginOnScreen(String user, String pwd) {
        loginTyped(user, pwd);
        Intent[] main = new Intent[1];
        AppDriver.waitFor(() -> {
            for (Intent i; (i = AppDriver.nextStarted()) != null; ) {
                if (MainActivity.class.getName().equals(i.getComponent().getClassName())) {
                    main[0] = i;
                }
            }
            return main[0] != null;
        }, 10000);
        return main[0];
    }

    protected String loginRefused(String user, String pwd) {
        ShadowToast.reset();
        loginTyped(user, pwd);
        AppDriver.waitFor(() -> lastToast() != null, 10000);
        return lastToast();
    }

    protected MainActivity loginToMain(String user, String pwd) {
        Intent intent = loginOnScreen(user, pwd);
        assertTrue("login of " + user + " did not reach Main: " + lastToast(), intent != null);
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return mainController.get();
    }

    protected static WebView page(MainActivity main) {
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.webview) != null, 5000));
        return main.findViewById(R.id.webview);
    }

    /** Calls the page's JYTeamsNative bridge as its script does. */
    protected static void callBridge(WebView web, String method, String... json) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("JYTeamsNative");
        Class<?>[] types = new Class<?>[json.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected LocationManager locationManager() {
        return (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    protected void setGps(boolean on) {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    protected void grantLocation() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected long gpsInterval() {
        List<LocationRequest> requests = shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER);
        return requests.isEmpty() ? -1 : requests.get(requests.size() - 1).getIntervalMillis();
    }

    protected void gpsFix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T started(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
