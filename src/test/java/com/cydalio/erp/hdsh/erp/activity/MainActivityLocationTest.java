package com.cydalio.erp.hdsh.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.provider.Settings;
import android.widget.TextView;

import com.cydalio.erp.hdsh.AppDriver;
import com.cydalio.erp.hdsh.LoggedInTestBase;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.util.SPUtils;
import com.cydalio.erp.hdsh.erp.util.location.MapUtil;
import com.hjq.permissions.XXPermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLocationTest extends LoggedInTestBase {

    /** The update interval the location service was last asked for on GPS, or -1. */
    private long gpsInterval() {
        List<LocationRequest> requests = shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER);
        return requests.isEmpty() ? -1 : requests.get(requests.size() - 1).getIntervalMillis();
    }

    private void setAppForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    static String dialogTitle(Dialog d) {
        return ((TextView) d.findViewById(R.id.tv_common_dialog_title)).getText().toString();
    }

    @Test
    public void driverFixesAreUploadedServerIntervalAppliedAndBackgroundNoticeShownWhileAway() {
        grantLocation();
        setGps(true);
        loginToMain("driver01", "drive123");
        assertTrue(AppDriver.waitFor(() -> MapUtil.getInstance().isUploadCarLocationStarted(), 5000));
        assertEquals(600000L, gpsInterval());

        gpsFix(31.2304, 121.4737);
        assertTrue(AppDriver.waitFor(() -> server.getCoordinates("driver01").size() == 1, 10000));
        double[] point = server.getCoordinates("driver01").get(0);
        assertEquals(121.4737, point[0], 1e-6);
        assertEquals(31.2304, point[1], 1e-6);
        // back_type 0, interval 30 -> every 30 s from now on, kept for the next start.
        assertTrue(AppDriver.waitFor(() -> gpsInterval() == 30000L, 5000));
        assertTrue(MapUtil.getInstance().isUploadCarLocationStarted());
        assertEquals(30000L, SPUtils.getInstance().getLong("sp_key_erp_location_interval", 0));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        setAppForeground(false);
        mainController.pause().stop();
        assertNotNull(shadowOf(nm).getNotification(1001));
        setAppForeground(true);
        mainController.restart().start().resume();
        assertNull(shadowOf(nm).getNotification(1001));
        assertTrue(MapUtil.getInstance().isUploadCarLocationStarted());
    }

    @Test
    public void backTypeOneStopsUploadAndStoresTenMinutes() {
        grantLocation();
        setGps(true);
        loginToMain("driver02", "drive123");
        assertTrue(AppDriver.waitFor(() -> MapUtil.getInstance().isUploadCarLocationStarted(), 5000));
        gpsFix(30.0, 120.0);
        assertTrue(AppDriver.waitFor(() -> !MapUtil.getInstance().isUploadCarLocationStarted(), 10000));
        assertEquals(1, server.getCoordinates("driver02").size());
        assertEquals(600000L, SPUtils.getInstance().getLong("sp_key_erp_location_interval", 0));
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void deniedPermissionOffersToAskAgainAndGpsOffLeadsToSettingsThenUploadStarts() {
        setGps(false);
        MainActivity main = loginToMain("driver01", "drive123");
        XXPermissions.RequestFragment ask = (XXPermissions.RequestFragment) main.getSupportFragmentManager()
                .findFragmentByTag(XXPermissions.RequestFragment.class.getName());
        assertNotNull(ask);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        ask.onRequestPermissionsResult(1025,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppDriver.waitFor(() -> AppDriver.shownDialog() != null, 2000);
        Dialog askAgain = AppDriver.shownDialog();
        assertEquals("需要您的授权", dialogTitle(askAgain));
        assertFalse(MapUtil.getInstance().isUploadCarLocationStarted());

        // Granted on the second ask, but GPS is off: the dialog leads to the location settings.
        grantLocation();
        tap(askAgain.findViewById(R.id.btn_right));
        Dialog gps = AppDriver.shownDialog();
        assertEquals("需要开启GPS", dialogTitle(gps));
        tap(gps.findViewById(R.id.btn_right));
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertFalse(MapUtil.getInstance().isUploadCarLocationStarted());

        // Back from the settings with GPS on: the upload starts.
        setGps(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(AppDriver.waitFor(() -> MapUtil.getInstance().isUploadCarLocationStarted(), 5000));
    }
}
