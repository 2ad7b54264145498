/*
 * Tests Main's upload of a driver's location. GPS fixes from the shadow LocationManager go to the
 * in-process server, and its answer either changes the GPS interval or stops tracking; the
 * interval is kept in SPUtils. A notification shows while the app is in the background and goes
 * away when it returns. The last test walks the refused-permission and GPS-off dialogs out to the
 * location settings and back.
 */
package com.cydalio.erp.hdsh.erp.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.cydalio.erp.hdsh.*;
import com.cydalio.erp.hdsh.erp.util.SPUtils;
import com.cydalio.erp.hdsh.erp.util.location.MapUtil;
import com.hjq.permissions.XXPermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLocationTest extends AppTestBase {

    /**
     * Reads state on the MapUtil singleton, which AppTestBase resets before each test.
     */
    private static boolean uploading() {
        return MapUtil.getInstance().isUploadCarLocationStarted();
    }

    private void setAppForeground(boolean foreground) {
        // A single process entry for this package; its importance decides whether the app counts
        // as in the foreground.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void driverFixesAreUploadedServerIntervalAppliedAndBackgroundNoticeShownWhileAway() {
        grantLocation();
        setGps(true);
        loginToMain("driver01", "drive123");
        assertTrue(AppDriver.waitFor(MainActivityLocationTest::uploading, 5000));
        // 600000 ms is the ten-minute interval set in setup, before any answer has come from the
        // server.
        assertEquals(600000L, gpsInterval());

        gpsFix(31.2304, 121.4737);
        assertTrue(AppDriver.waitFor(() -> !server.getCoordinates("driver01").isEmpty(), 10000));
        // The server stores longitude before latitude; only the first two values are compared,
        // within 1e-6.
        assertArrayEquals(new double[]{121.4737, 31.2304}, java.util.Arrays.copyOf(server.getCoordinates("driver01").get(0), 2), 1e-6);
        // back_type 0, interval 30 -> every 30 s from now on, kept for the next start.
        assertTrue(AppDriver.waitFor(() -> gpsInterval() == 30000L, 5000));
        assertTrue(uploading());
        // The interval is kept under this key for the next start.
        assertEquals(30000L, SPUtils.getInstance().getLong("sp_key_erp_location_interval", 0));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        setAppForeground(false);
        mainController.pause().stop();
        // Notification 1001 is posted while Main is stopped with the app in the background, and
        // cancelled when it comes back.
        assertNotNull(shadowOf(nm).getNotification(1001));
        setAppForeground(true);
        mainController.restart().start().resume();
        assertNull(shadowOf(nm).getNotification(1001));
        assertTrue(uploading());
    }

    @Test
    public void backTypeOneStopsUploadAndStoresTenMinutes() {
        grantLocation();
        setGps(true);
        loginToMain("driver02", "drive123");
        assertTrue(AppDriver.waitFor(MainActivityLocationTest::uploading, 5000));
        gpsFix(30.0, 120.0);
        // After one upload, the server's answer for this account stops tracking.
        assertTrue(AppDriver.waitFor(() -> !uploading(), 10000));
        assertEquals(1, server.getCoordinates("driver02").size());
        assertEquals(600000L, SPUtils.getInstance().getLong("sp_key_erp_location_interval", 0));
        // Stopping tracking also takes every listener off the GPS provider.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // A late answer (back_type 0) to an earlier upload only stores its interval; tracking stays
        // stopped, and the next start uploads again.
        MapUtil.getInstance().updateInterval(30000L);
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // Restarting explicitly brings uploading back.
        main.startUploadCarLocation();
        assertTrue(AppDriver.waitFor(MainActivityLocationTest::uploading, 5000));
        gpsFix(30.1, 120.1);
        assertTrue(AppDriver.waitFor(() -> server.getCoordinates("driver02").size() >= 2, 10000));
    }

    @Test
    public void deniedPermissionOffersToAskAgainAndGpsOffLeadsToSettingsThenUploadStarts() {
        setGps(false);
        MainActivity main = loginToMain("driver01", "drive123");
        // The XXPermissions request fragment is found by its class-name tag.
        XXPermissions.RequestFragment ask = (XXPermissions.RequestFragment) main.getSupportFragmentManager()
                .findFragmentByTag(XXPermissions.RequestFragment.class.getName());
        // With a rationale allowed, the refusal is not treated as final, so the app offers to ask
        // again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION, true);
        // Delivers the refusal of both permissions directly to the fragment, as the system does
        // after the user declines.
        ask.onRequestPermissionsResult(1025, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppDriver.waitFor(() -> AppDriver.shownDialog() != null, 2000);
        assertEquals("需要您的授权", dialogTitle());
        assertFalse(uploading());

        // Granted on the second ask, but GPS is off: the dialog leads to the location settings.
        grantLocation();
        tap(AppDriver.shownDialog().findViewById(R.id.btn_right));
        assertEquals("需要开启GPS", dialogTitle());
        tap(AppDriver.shownDialog().findViewById(R.id.btn_right));
        // Settings is opened for a result, so the return is delivered through receiveResult.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertFalse(uploading());

        // Back from the settings with GPS on: the upload starts.
        setGps(true);
        // A cancelled result still starts the upload, because GPS is on by the time Main gets the
        // result.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(AppDriver.waitFor(MainActivityLocationTest::uploading, 5000));
    }
}
