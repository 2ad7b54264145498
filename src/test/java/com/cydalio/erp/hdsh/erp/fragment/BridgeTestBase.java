package com.cydalio.erp.hdsh.erp.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;

import com.baidu.location.LocationClient;
import com.cydalio.cucc.httprequestlib.entity.LoginResultDataContext;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.hdsh.AppDriver;
import com.cydalio.erp.hdsh.erp.activity.MainActivity;
import com.cydalio.erp.hdsh.erp.util.LoginUtil;
import com.cydalio.erp.hdsh.erp.util.bdmap.BNInitHelper;
import com.cydalio.erp.hdsh.erp.util.location.MapUtil;
import com.cydalio.erp.stub.ErpServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NimStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** Logs in as the app does, starts MainActivity and hands its Application page's bridge object to the tests. */
public abstract class BridgeTestBase {
    static final double LAT = 31.2304, LNG = 121.4737;
    static final String ADDRESS = "上海市黄浦区人民大道200号";

    protected ErpServer server;
    protected Application app;
    protected MainActivity main;
    protected BaseWebViewFragment page;

    /** The device's geocoder: one address for every point. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return Collections.singletonList(address(lat, lng));
        }

        @Implementation
        protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener l) {
            l.onGeocode(Collections.singletonList(address(lat, lng)));
        }

        private static Address address(double lat, double lng) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, ADDRESS);
            a.setLatitude(lat);
            a.setLongitude(lng);
            return a;
        }
    }

    @Before
    public void setUpApp() throws Exception {
        server = ErpServer.start(0);
        System.setProperty("erp.api.host", server.getHost());
        app = RuntimeEnvironment.getApplication();
        NimStandIn.reset();
        // MapUtil is a process-wide singleton: drop the single-shot client an earlier test made on its own app.
        for (String f : new String[]{"mLocationClientSingle", "mLocationSingleListener", "mLocationClientSingleOption", "mAMapLocation"}) {
            Field field = MapUtil.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(MapUtil.getInstance(), null);
        }
        // FileProvider keeps the roots of the first app it served; each test has new directories.
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // What Splash does once the privacy note is accepted.
        LoginUtil.getInstance().putPrivacyNote();
        LocationClient.setAgreePrivacy(true);
        new BNInitHelper(app).init();
        login("admin", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppDriver.waitFor(() -> (page = applicationPage()) != null && page.mWebView != null, 10000));
        AppDriver.waitFor(() -> false, 300);
    }

    @After
    public void tearDownServer() {
        server.stop();
    }

    private BaseWebViewFragment applicationPage() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ApplicationFragment) {
                return (BaseWebViewFragment) f;
            }
        }
        return null;
    }

    /** Login as LoginActivity does: image code, POST auth/Login, then the session is stored. */
    private void login(String user, String pwd) throws Exception {
        String guid = UUID.randomUUID().toString();
        HttpURLConnection c = (HttpURLConnection) new URL(server.getHost() + "auth/ValidateCode?guid=" + guid + "&width=120&height=54&fontSize=32").openConnection();
        c.getInputStream().readAllBytes();
        JsonObject body = new JsonObject();
        body.addProperty("userName", user);
        body.addProperty("password", pwd);
        body.addProperty("imgCode", server.getImageCode(guid));
        body.addProperty("guid", guid);
        c = (HttpURLConnection) new URL(server.getHost() + "auth/Login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String answer;
        try (InputStream in = c.getInputStream()) {
            answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject data = new Gson().fromJson(answer, JsonObject.class).getAsJsonObject("dataContext");
        ErpUserInfoTemp.getInstance().setUserName(user);
        LoginUtil.getInstance().updateErpUserInfoTemp(new Gson().fromJson(data, LoginResultDataContext.class));
    }

    /** The page calls JYTeamsNative.method(args). */
    protected void js(String method, Object... args) throws Exception {
        Object bridge = shadowOf(page.mWebView).getJavascriptInterface("JYTeamsNative");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        throw new NoSuchMethodException(method);
    }

    protected String lastJs() {
        return shadowOf(page.mWebView).getLastEvaluatedJavascript();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    protected void deny(String... permissions) {
        shadowOf(app).denyPermissions(permissions);
    }

    protected void gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** The device gets a GPS fix here. */
    protected void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** Clears what the last started activity left, so nextStarted() shows what comes after. */
    protected void drainStarted() {
        while (AppDriver.nextStarted() != null) {
            // drop
        }
    }

    protected Intent waitStarted(String className, long ms) {
        Intent[] found = new Intent[1];
        AppDriver.waitFor(() -> {
            Intent i;
            while ((i = AppDriver.nextStarted()) != null) {
                if (i.getComponent() != null && className.equals(i.getComponent().getClassName())
                        || className.equals(i.getAction())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, ms);
        return found[0];
    }
}
