/*
 * Gives Robolectric tests a way to drive the app as a person would. Before each test it starts a
 * fresh in-process ErpServer, points the app at it through the erp.api.host system property, and
 * wipes the static state that earlier tests in the same JVM left behind. The helpers follow the
 * real screens in order: acceptPrivacy, then openLogin and submit; logIn returns the intent for
 * Main, and openMain builds Main from it and stores main and mainController. The message-tab,
 * web-page and location helpers rely on those two fields. Waiting, started intents and dialogs go
 * through AppDriver, while geocoding, permissions and GPS go through Robolectric shadows.
 */
package com.cydalio.erp.hdsh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.LocationClient;
import com.bumptech.glide.Glide;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.NeteaseAccountTemp;
import com.cydalio.erp.hdsh.erp.activity.LoginActivity;
import com.cydalio.erp.hdsh.erp.activity.MainActivity;
import com.cydalio.erp.hdsh.erp.entity.ERPMessage;
import com.cydalio.erp.hdsh.erp.util.ActivityStackUtil;
import com.cydalio.erp.hdsh.erp.util.CheckFastDoubleClickUtil;
import com.cydalio.erp.hdsh.erp.util.DoubleClickHelper;
import com.cydalio.erp.hdsh.erp.util.LoginUtil;
import com.cydalio.erp.hdsh.erp.util.SPUtils;
import com.cydalio.erp.hdsh.erp.util.bdmap.BNInitHelper;
import com.cydalio.erp.hdsh.erp.util.location.MapUtil;
import com.cydalio.erp.hdsh.im.CUCCApplication;
import com.cydalio.erp.hdsh.im.DemoCache;
import com.cydalio.erp.stub.ErpServer;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nimlib.sdk.NimStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The ERP server stand-in in-process, static state the app keeps between tests cleared, and a login as a
 * person makes it on the Login screen.
 */
public abstract class AppTestBase {
    /**
     * Default point and address for subclasses to use; setup makes the geocoder answer ADDRESS for
     * every point.
     */
    protected static final double LAT = 31.2304, LNG = 121.4737;
    protected static final String ADDRESS = "上海市黄浦区人民大道200号";

    /**
     * A new server is set for every test; main and mainController stay null until openMain has
     * run.
     */
    protected ErpServer server;
    protected Application app;
    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;

    /** The device's geocoder (with @Config(shadows=...)): the address set by geocoderFinds for every point. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static, so every Geocoder instance answers with it; null makes every lookup return an
         * empty list, meaning nothing was found.
         */
        static String found;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            if (found == null) {
                return Collections.emptyList();
            }
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, found);
            a.setLatitude(lat);
            a.setLongitude(lng);
            return Collections.singletonList(a);
        }

        @Implementation
        protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener l) {
            l.onGeocode(getFromLocation(lat, lng, max));
        }
    }

    @Before
    public void startServerAndForgetState() throws Exception {
        // Running with -Derp.test.log=true copies Android log output to stdout.
        if (Boolean.getBoolean("erp.test.log")) ShadowLog.stream = System.out;
        server = ErpServer.start(0);
        // Published before any app code runs in this test, so every request goes to this test's
        // server.
        System.setProperty("erp.api.host", server.getHost());
        app = RuntimeEnvironment.getApplication();
        // Runs before the geocoder and MapUtil are set up, because it clears the SPUtils handle
        // map that MapUtil gets its handle from below.
        resetStatics();
        geocoderFinds(ADDRESS);
        // MapUtil is a process-wide singleton bound to an earlier test's app: a fresh one.
        MapUtil map = MapUtil.getInstance();
        // Nulls every non-static reference field, which drops the earlier app's clients and
        // listeners; primitive fields keep their values.
        for (Field f : MapUtil.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                f.setAccessible(true);
                f.set(map, null);
            }
        }
        // Puts back the one handle MapUtil needs, resolved again now that SP_UTILS_MAP has been
        // emptied.
        field(MapUtil.class, "mSpUtils").set(map, SPUtils.getInstance());
        field(MapUtil.class, "isCreateBackgroundLocationChannel").set(map, false);
        // 10 * 60 * 1000 = 600000 ms, the interval the location tests expect before the server
        // answers.
        map.setInterval(10 * 60 * 1000L);
    }

    @After
    public void stopServer() throws Exception {
        // Location tracking stops before the server does, while the singleton still holds this
        // test's state.
        MapUtil.getInstance().stopLocationService();
        server.stop();
        System.clearProperty("erp.stub.data");
        // Cleared again after the test as well, so the next test starts clean whatever it sets up
        // itself.
        resetStatics();
    }

    /** Static state kept between tests in one JVM: SP handles, click throttles, activity stack, file roots, Glide. */
    private static void resetStatics() throws Exception {
        forgetMemory();
        ((Map<?, ?>) field(SPUtils.class, "SP_UTILS_MAP").get(null)).clear();
        ((Map<?, ?>) field(CheckFastDoubleClickUtil.class, "mLastClickTimes").get(CheckFastDoubleClickUtil.getInstance())).clear();
        // Set to false so that a click remembered from an earlier test cannot count toward this
        // one.
        field(DoubleClickHelper.class, "sClickedBefore").set(null, false);
        ((Collection<?>) field(ActivityStackUtil.class, "mActivities").get(ActivityStackUtil.getInstance())).clear();
        // FileProvider keeps the roots of the first app it served; each test has new directories.
        ((Map<?, ?>) field(androidx.core.content.FileProvider.class, "sCache").get(null)).clear();
        // Drops the Glide singleton, which was built against an earlier test's application.
        Glide.tearDown();
    }

    /** What a restart of the process forgets: session, IM account and stand-in, SDK initialised. */
    protected static void forgetMemory() throws Exception {
        // Protected, so a test can also call this mid-test to act as if the process had restarted.
        ErpUserInfoTemp.getInstance().clearAllTemp();
        DemoCache.clear();
        NeteaseAccountTemp.neteaseid = null;
        NeteaseAccountTemp.neteasetoken = null;
        NimStandIn.reset();
        CUCCApplication app = CUCCApplication.getInstance();
        // With no application instance there is no flag to reset; setting it to false lets the
        // next initSDK call initialise again.
        if (app != null) {
            field(CUCCApplication.class, "sdkInitialized").set(app, false);
        }
    }

    /** What Splash does once the privacy note is accepted. */
    protected void acceptPrivacy() {
        // The privacy note and location agreement are recorded before the two SDK initialisations
        // that follow. The cast below needs the test application to be a CUCCApplication.
        LoginUtil.getInstance().putPrivacyNote();
        LocationClient.setAgreePrivacy(true);
        new BNInitHelper(app).init();
        ((CUCCApplication) app).initSDK();
    }

    /**
     * Looks only at fields declared on cls itself, not inherited ones, and opens them for
     * reflective access.
     */
    protected static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the main looper for this long while IO work completes. */
    protected static void idle(long ms) {
        // The condition never holds, so the wait always runs for the full ms.
        AppDriver.waitFor(() -> false, ms);
    }

    /** Taps a view as a person would (not within the app's 500 ms double-click filter). */
    protected static void tap(View v) {
        // Idling 600 ms first puts each tap past the 500 ms filter, so back-to-back taps all
        // register; the idle afterwards runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on a list row: tap, or press and hold for a long press. */
    protected static void touchRow(RecyclerView rv, int position, boolean hold) {
        // Scrolls first, because a row only has a view holder once it is bound on screen; the
        // assert waits up to 5 s for that.
        rv.scrollToPosition(position);
        assertTrue(AppDriver.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null, 5000));
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        // The centre of the row in the list's own coordinates, which is what dispatchTouchEvent on
        // rv expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            // Holding 800 ms goes past the system long-press timeout. The gesture then ends with
            // ACTION_CANCEL so that no click fires on top of the long press; a plain tap ends with
            // ACTION_UP.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        }
        long up = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, up, hold ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP, x, y, 0));
        idle(200);
    }

    /** Clears what was started so far, so nextStarted() shows what comes after. */
    protected static void drainStarted() {
        while (AppDriver.nextStarted() != null) ;
    }

    /** The next started intent for this class name or action, or null after ms. */
    protected static Intent waitStarted(String name, long ms) {
        // A one-element array, so the lambda can hand back what it found.
        Intent[] found = new Intent[1];
        AppDriver.waitFor(() -> {
            // Intents that do not match are taken off the queue and dropped, so anything started
            // before the match is gone afterwards; the method returns null on timeout.
            for (Intent i; (i = AppDriver.nextStarted()) != null; ) {
                if (is(i, name)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, ms);
        return found[0];
    }

    private static boolean is(Intent i, String name) {
        // && binds tighter than ||. An explicit intent matches on its component class name; an
        // implicit one, such as a settings action, matches on its action.
        return i.getComponent() != null && name.equals(i.getComponent().getClassName()) || name.equals(i.getAction());
    }

    /** An activity of this class started (others started before it are passed over). */
    protected static Intent started(Class<?> cls) {
        Intent i = waitStarted(cls.getName(), 15000);
        assertTrue("no " + cls.getSimpleName() + " started", i != null);
        return i;
    }

    /** The next intent started, which must be for this class name or action (nothing else started first). */
    protected static Intent nextStarted(String name) {
        Intent[] next = new Intent[1];
        // Stricter than started: the very first intent must match, and anything else started
        // earlier fails the test.
        assertTrue("nothing started", AppDriver.waitFor(() -> (next[0] = AppDriver.nextStarted()) != null, 15000));
        assertTrue("started " + next[0] + ", not " + name, is(next[0], name));
        return next[0];
    }

    protected static Intent nextStarted(Class<?> cls) {
        return nextStarted(cls.getName());
    }

    protected LoginActivity openLogin() {
        // setup() takes the activity through create, start and resume; the method returns only
        // once the captcha image has loaded.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitForImageCode(login, null);
        return login;
    }

    protected String waitForImageCode(LoginActivity login, Drawable old) {
        // Waits for an image that is a different object from old; with old null, as on the first
        // open, any image will do.
        assertTrue(AppDriver.waitFor(() -> image(login) != null && image(login) != old, 15000));
        // Asks the server for the answer to the captcha issued under this screen's mUUID, so the
        // test can type the correct code.
        return server.getImageCode(guid(login));
    }

    protected static Drawable image(LoginActivity login) {
        return ((ImageView) login.findViewById(R.id.iv_img_verification_code)).getDrawable();
    }

    protected static String guid(LoginActivity login) {
        try {
            // Read reflectively; the checked exception is rethrown unchecked so that callers can
            // use this inside lambdas.
            return (String) field(LoginActivity.class, "mUUID").get(login);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void submit(LoginActivity login, String user, String pwd, String code) {
        type(login, R.id.et_username, user);
        type(login, R.id.et_pwd, pwd);
        type(login, R.id.et_verification_code, code);
        tap(login.findViewById(R.id.btn_login));
    }

    /** Logs in on the Login screen (after the privacy note was accepted): the intent of Main it opens. */
    protected Intent logIn(String user, String pwd) {
        // loginRefused does not call this step, so it expects an earlier step of the test to have
        // accepted the privacy note.
        acceptPrivacy();
        LoginActivity login = openLogin();
        submit(login, user, pwd, server.getImageCode(guid(login)));
        return started(MainActivity.class);
    }

    /** Logs in on the Login screen and waits for the refusal: its toast. */
    protected String loginRefused(String user, String pwd) {
        // Resetting means lastToast only sees this attempt; the method returns null if no toast
        // appears within 10 s.
        ShadowToast.reset();
        LoginActivity login = openLogin();
        submit(login, user, pwd, server.getImageCode(guid(login)));
        AppDriver.waitFor(() -> lastToast() != null, 10000);
        return lastToast();
    }

    /** Opens Main as the system would from the login's intent. */
    protected MainActivity openMain(Intent intent) {
        // The controller is kept so that tests can drive Main's lifecycle later through pause,
        // stop and restart.
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = mainController.get();
        idle(500);
        return main;
    }

    protected MainActivity loginToMain(String user, String pwd) {
        return openMain(logIn(user, pwd));
    }

    /** The update the server offers (null: none), changed in place by tests. */
    protected JsonObject updateRecord() throws Exception {
        // Returns the server's own object, so edits to it change what the server answers.
        return (JsonObject) updateField().get(server);
    }

    /** No update offered, so no update dialog covers the screen. */
    protected void noUpdateOffered() throws Exception {
        updateField().set(server, null);
    }

    private static Field updateField() throws NoSuchFieldException {
        return field(ErpServer.class, "update");
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(FragmentActivity a, Class<?> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return (T) f;
        }
        return null;
    }

    /** Opens Main from the login's intent on its message tab, once the list shows more than the two chats. */
    protected void openMessageTab(Intent mainIntent) {
        openMain(mainIntent);
        // Uses performClick directly, without tap's 600 ms wait.
        main.findViewById(R.id.rb_tab_message).performClick();
        assertTrue(AppDriver.waitFor(() -> messages().size() > 2, 10000));
        idle(300);
    }

    /** The message tab's list, or null while it is not there. */
    protected RecyclerView messageList() {
        View page = main.findViewById(R.id.cardview_recent_contacts);
        // The list only exists once the message page has been inflated.
        return page == null ? null : page.findViewById(R.id.recycler_view);
    }

    /** The rows of the message tab's list (none while it is not there). */
    @SuppressWarnings("unchecked")
    protected List<ERPMessage> messages() {
        RecyclerView rv = messageList();
        // An immutable empty list stands in for a missing list or adapter.
        return rv == null || rv.getAdapter() == null ? List.of() : ((BaseQuickAdapter<ERPMessage, ?>) rv.getAdapter()).getData();
    }

    /** The Application page's web view, once it is there. */
    protected static WebView page(MainActivity main) {
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.webview) != null, 5000));
        return main.findViewById(R.id.webview);
    }

    /** The page calls JYTeamsNative.method(args) as its script does. */
    protected void js(String method, Object... args) throws Exception {
        // Calls the first public method on the registered bridge with a matching name and argument
        // count; the arguments must fit its parameter types. The looper is idled afterwards so
        // that work the method posted runs before the test checks anything.
        Object bridge = shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("JYTeamsNative");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** The last script Main's page was given. */
    protected String lastJs() {
        return lastJs(main.findViewById(R.id.webview));
    }

    protected static String lastJs(WebView web) {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** The argument of javascript:callback('...') when that is the last script Main's page was given, else null. */
    protected String callbackArg(String callback) {
        // For example, with callback "cb" and last script "javascript:cb('ok')", the prefix is 15
        // characters and substring(15, 17) gives "ok".
        String js = lastJs(), prefix = "javascript:" + callback + "('";
        return js != null && js.startsWith(prefix) && js.endsWith("')") ? js.substring(prefix.length(), js.length() - 2) : null;
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String dialogTitle() {
        // Returns null when no dialog is showing or the dialog has no title view.
        Dialog d = AppDriver.shownDialog();
        TextView title = d == null ? null : d.findViewById(R.id.tv_common_dialog_title);
        return title == null ? null : title.getText().toString();
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    protected void deny(String... permissions) {
        shadowOf(app).denyPermissions(permissions);
    }

    protected void grantLocation() {
        grant(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected static void geocoderFinds(String address) {
        // Passing null makes every later lookup find nothing.
        PlaceGeocoder.found = address;
    }

    protected LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    protected void setGps(boolean on) {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    protected long gpsInterval() {
        // Gives the interval of the most recent GPS request, or -1 when none was ever made, so a
        // test can tell "never requested" apart from an actual interval.
        List<LocationRequest> requests = shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER);
        return requests.isEmpty() ? -1 : requests.get(requests.size() - 1).getIntervalMillis();
    }

    /** The device gets a GPS fix here. */
    protected void gpsFix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The accuracy and both clocks are set to now so the fix looks current; the idle
        // afterwards delivers it to the listeners.
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
