/*
 * Drives scanning with attendance, navigation and phone calls through the page's bridge calls,
 * with Main as the host. Each flow is followed from the page call to what comes back: a started
 * activity, a toast, a dialog or a callback script. The tests grant or deny permissions, switch
 * GPS and feed fixes along the way. Permission prompts that AndPermission routes through its
 * BridgeActivity and BridgeService are answered by answerPrompt once the service binding is set
 * up, as in the phone call test.
 */
package com.cydalio.erp.hdsh.erp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydalio.erp.hdsh.AppDriver;
import com.cydalio.erp.hdsh.AppTestBase;
import com.cydalio.erp.hdsh.erp.activity.BdGuideActivity;
import com.cydalio.erp.hdsh.erp.activity.ScanActivity;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.BridgeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Scan and attendance, navigation and phone call, driven through the page's JYTeamsNative object. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.PlaceGeocoder.class)
public class DeviceBridgeTest extends AppTestBase {
    /**
     * Permission names as strings, passed to the permission helpers and compared with the
     * permissions the app requests.
     */
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";

    @Before
    public void openApplicationPage() throws Exception {
        loginToMain("admin", "123456");
        page(main);
    }

    /** Taps scan on the page; the scanner screen answers with this text. */
    private void scan(String result) throws Exception {
        // Started intents are cleared so that started(ScanActivity.class) finds the scanner opened
        // by this call.
        drainStarted();
        js("jyDriveScanClick");
        Intent scanner = started(ScanActivity.class);
        // The scanner's answer reaches Main as an activity result carrying SCAN_RESULT, which is
        // how the page learns the scanned text.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(ScanActivity.SCAN_RESULT, result));
        idle(200);
    }

    @Test
    public void scanAttendanceSendsScannedJsonWithAddressAndCoordinates() throws Exception {
        grant(CAMERA, FINE);
        setGps(true);
        // Type 21 JSON is attendance: nothing is sent until the GPS fix below arrives.
        scan("{\"type\":\"21\",\"siteId\":\"S01\"}");
        gpsFix(LAT, LNG);
        assertTrue(AppDriver.waitFor(() -> lastJs() != null && lastJs().contains("DriveScanFinished"), 10000));
        String js = lastJs();
        // The script is a javascript:jyCallback_DriveScanFinished("...") call. The text between
        // the first '(' and the last ')' is a quoted string literal, and wrapping it in [ ] lets
        // the JSON parser unescape it. For example, the type 22 call in the next test yields
        // {"type":"22","carNo":"粤B1"} again.
        String arg = JSON.parseArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]").getString(0);
        JSONObject sent = JSON.parseObject(arg);
        assertEquals("21", sent.getString("type"));
        assertEquals("S01", sent.getString("siteId"));
        assertEquals(ADDRESS, sent.getString("address"));
        // Coordinates are sent as strings, hence the parse.
        assertEquals(LAT, Double.parseDouble(sent.getString("latitude")), 1e-6);
        assertEquals(LNG, Double.parseDouble(sent.getString("longitude")), 1e-6);
    }

    @Test
    public void scanResultKindsTextType22AndGpsOffContinuesFromSettings() throws Exception {
        grant(CAMERA, FINE);
        // Plain text is passed straight to the callback as a quoted string, with no location step.
        scan("粤B12345 车辆已签到");
        assertEquals("javascript:jyCallback_DriveScanFinished(\"粤B12345 车辆已签到\")", lastJs());
        // Type 22 JSON is passed back unchanged, with its quotes escaped, and needs no fix.
        scan("{\"type\":\"22\",\"carNo\":\"粤B1\"}");
        assertEquals("javascript:jyCallback_DriveScanFinished(\"{\\\"type\\\":\\\"22\\\",\\\"carNo\\\":\\\"粤B1\\\"}\")", lastJs());

        // Attendance with GPS off: the dialog sends the user to the settings, and coming back goes on.
        setGps(false);
        // Only type 21 needs GPS, so with GPS now off this scan brings up the dialog.
        scan("{\"type\":\"21\"}");
        assertEquals("需要开启GPS", dialogTitle());
        AppDriver.shownDialog().findViewById(com.cydalio.erp.hdsh.R.id.btn_right).performClick();
        Intent settings = waitStarted(Settings.ACTION_LOCATION_SOURCE_SETTINGS, 3000);
        assertNotNull(settings);
        setGps(true);
        // The result code does not matter: with GPS now on, the attendance goes on to take a fix.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        gpsFix(LAT, LNG);
        assertTrue(AppDriver.waitFor(() -> lastJs().contains(ADDRESS), 10000));
    }

    @Test
    public void scanWithCameraDeniedForGoodOffersSettings() throws Exception {
        deny(CAMERA);
        drainStarted();
        js("jyDriveScanClick");
        // The camera request goes through Main and is answered by hand with -1, which is
        // PackageManager.PERMISSION_DENIED.
        assertTrue(AppDriver.waitFor(() -> shadowOf(main).getLastRequestedPermission() != null, 3000));
        org.robolectric.shadows.ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{-1});
        idle(200);
        // A denial with no rationale flag set counts as permanent: a toast, the app's details
        // settings screen, and no scanner.
        assertEquals("被永久拒绝授权，请手动授予权限", lastToast());
        assertNotNull(waitStarted(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, 2000));
        assertNull(waitStarted(ScanActivity.class.getName(), 300));
    }

    private static final String NAVI = "{\"parameters\":{\"carNumber\":\"粤B12345\",\"endName\":\"仓库\",\"endLongitude\":\"121.50\",\"endLatitude\":\"31.30\"}}";

    @Test
    public void navigationPlansFromTheFixAndOpensTheGuide() throws Exception {
        grant(FINE);
        setGps(true);
        drainStarted();
        js("jyDriveStartNavigationClick", NAVI);
        gpsFix(LAT, LNG);
        Intent guide = started(BdGuideActivity.class);
        // The guide screen is built from the started intent, and its staying open shows that the
        // intent carries what the screen needs.
        BdGuideActivity screen = Robolectric.buildActivity(BdGuideActivity.class, guide).setup().get();
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void navigationInputChecks() throws Exception {
        grant(FINE);
        setGps(true);
        // An empty payload is refused at once, before any location is taken.
        js("jyDriveStartNavigationClick", "");
        assertEquals("无法开启导航，因为导航信息为空", lastToast());
        String[][] cases = {
                {"{\"x\":1}", "无法开启导航,因为获取不到终点信息"},
                {"{\"parameters\":{\"carNumber\":\"\",\"endLongitude\":\"121.5\",\"endLatitude\":\"31.3\"}}", "无法开启导航,因为获取不到您的车牌号码"},
                {"{\"parameters\":{\"carNumber\":\"粤B1\",\"endLongitude\":\"东经\",\"endLatitude\":\"31.3\"}}", "无法开启导航,因为终点坐标有误"},
                {"{\"parameters\":{\"carNumber\":\"粤B1\",\"endLatitude\":\"31.3\"}}", "无法开启导航,因为终点坐标有误"},
        };
        // Each case starts from an empty list of started intents, feeds a fix, then expects its
        // toast and no guide screen; c[1] also serves as the failure message.
        for (String[] c : cases) {
            drainStarted();
            js("jyDriveStartNavigationClick", c[0]);
            gpsFix(LAT, LNG);
            assertTrue(c[1], AppDriver.waitFor(() -> c[1].equals(lastToast()), 10000));
            assertNull(waitStarted(BdGuideActivity.class.getName(), 200));
        }
    }

    /** The system's part of a permission request: AndPermission's prompt screen asks, and the person answers. */
    private void answerPrompt(String permission, boolean grant) throws Exception {
        Intent prompt = started(BridgeActivity.class);
        // The prompt activity has to resolve, so it must be declared in the manifest.
        assertNotNull(app.getPackageManager().resolveActivity(prompt, 0));
        Activity bridge = AppDriver.start(prompt);
        ShadowActivity.PermissionsRequest req = shadowOf(bridge).getLastRequestedPermission();
        // Exactly the one permission must be requested.
        assertEquals(Arrays.asList(permission), Arrays.asList(req.requestedPermissions));
        if (grant) {
            grant(permission);
        } else {
            // A plain refusal: the system offers a rationale before asking again.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        bridge.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle(200);
    }

    @Test
    public void phoneCallAsksForThePermissionDialsTheNumberAndChecksInput() throws Exception {
        String call = "android.permission.CALL_PHONE";
        // The system binds the service the manifest declares for AndPermission's bridge (Robolectric does not by itself).
        Intent bind = new Intent(app.getPackageName() + ".andpermission.bridge").setPackage(app.getPackageName());
        String declared = app.getPackageManager().resolveService(bind, 0).serviceInfo.name;
        // The bridge intent is bound to a real BridgeService binder so that AndPermission's
        // request can reach its prompt screen.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, declared),
                Robolectric.setupService(BridgeService.class).onBind(bind));
        drainStarted();
        js("jyMakePhoneCall", "{\"parameters\":\"10086\"}");
        // The first answer refuses, so the app shows its own dialog and places no call.
        answerPrompt(call, false);
        assertTrue(AppDriver.waitFor(() -> "需要您的授权".equals(dialogTitle()), 5000));
        assertNull(waitStarted(Intent.ACTION_CALL, 200));

        // 继续授权, then the rationale's 继续: the prompt again, granted this time.
        AppDriver.shownDialog().findViewById(com.cydalio.erp.hdsh.R.id.btn_right).performClick();
        assertTrue(AppDriver.waitFor(() -> "提示".equals(dialogTitle()), 5000));
        AppDriver.shownDialog().findViewById(com.cydalio.erp.hdsh.R.id.btn_right).performClick();
        answerPrompt(call, true);
        Intent dial = waitStarted(Intent.ACTION_CALL, 3000);
        assertNotNull(dial);
        // The call intent dials the number given in parameters.
        assertEquals("tel:10086", dial.getDataString());

        // An empty number and an empty payload each give their own toast.
        js("jyMakePhoneCall", "{\"parameters\":\"\"}");
        assertEquals("无法拨打电话，因为电话号码为空！", lastToast());
        js("jyMakePhoneCall", "");
        assertEquals("无法拨打电话，因为页面传入的电话号码信息为空！", lastToast());
    }

    @Test
    public void phoneCallDeniedOffersToGrantAgain() throws Exception {
        String call = "android.permission.CALL_PHONE";
        deny(call);
        // The permission is denied in advance with the rationale flag set, so the first request is
        // answered with the app's dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(call, true);
        drainStarted();
        js("jyMakePhoneCall", "{\"parameters\":\"10086\"}");
        assertTrue(AppDriver.waitFor(() -> AppDriver.shownDialog() != null, 3000));
        // The left button of the first dialog leads to a second dialog offering to grant again; no
        // call is placed meanwhile.
        AppDriver.shownDialog().findViewById(com.cydalio.erp.hdsh.R.id.btn_left).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.shownDialog() != null
                && AppDriver.texts(AppDriver.shownDialog().getWindow().getDecorView()).contains("继续授权"), 5000));
        assertNull(waitStarted(Intent.ACTION_CALL, 200));
        grant(call);
        // With the permission now granted, the right button of that dialog places the call.
        AppDriver.shownDialog().findViewById(com.cydalio.erp.hdsh.R.id.btn_right).performClick();
        Intent dial = waitStarted(Intent.ACTION_CALL, 3000);
        assertNotNull(dial);
        assertEquals("tel:10086", dial.getDataString());
    }
}
