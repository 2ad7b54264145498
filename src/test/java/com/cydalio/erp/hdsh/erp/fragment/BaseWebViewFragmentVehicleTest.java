/*
 * Checks the driver's vehicle calls from the page. Untying a vehicle takes one GPS fix, geocodes
 * it through the PlaceGeocoder shadow and answers with jyCallback_DriverUntieVehicle. A vehicle
 * change restarts or stops MapUtil's periodic location upload. The tests set GPS state,
 * permission, fixes and the geocoder's result before the page asks.
 */
package com.cydalio.erp.hdsh.erp.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydalio.erp.hdsh.*;
import com.cydalio.erp.hdsh.erp.activity.MainActivity;
import com.cydalio.erp.hdsh.erp.util.SPUtils;
import com.cydalio.erp.hdsh.erp.util.location.MapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.PlaceGeocoder.class)
public class BaseWebViewFragmentVehicleTest extends AppTestBase {
    /** What the page got back: jyCallback_DriverUntieVehicle's JSON, or null. */
    private JSONObject unbindCallback() {
        String arg = callbackArg("jyCallback_DriverUntieVehicle");
        // Null means the page has not been answered yet.
        return arg == null ? null : JSON.parseObject(arg);
    }

    @Test
    public void untieVehicleSendsOneFixWithItsAddressToThePage() throws Exception {
        grantLocation();
        setGps(true);
        page(loginToMain("driver01", "drive123"));
        js("jyDriverUntieVehicleEvent");
        gpsFix(31.2304, 121.4737);
        assertTrue(AppDriver.waitFor(() -> unbindCallback() != null, 5000));
        JSONObject sent = unbindCallback();
        assertEquals(ADDRESS, sent.getString("address"));
        assertEquals(31.2304, sent.getDoubleValue("latitude"), 1e-6);
        assertEquals(121.4737, sent.getDoubleValue("longitude"), 1e-6);
    }

    @Test
    public void untieVehicleGpsOffGoesToSettingsAndNoAddressOffersRetry() throws Exception {
        grantLocation();
        setGps(false);
        // The geocoder is set to find nothing before the fix arrives, so the first attempt cannot
        // produce an address.
        geocoderFinds(null);
        MainActivity main = loginToMain("driver01", "drive123");
        page(main);
        js("jyDriverUntieVehicleEvent");
        assertEquals("需要开启GPS", dialogTitle());
        tap(AppDriver.shownDialog().findViewById(R.id.btn_right));
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // Back with GPS on: a fix is taken, but no address is found for it -> retry offered.
        setGps(true);
        // Coming back from the settings screen carries on even with RESULT_CANCELED; only the GPS
        // state counts.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        gpsFix(31.2304, 121.4737);
        assertTrue(AppDriver.waitFor(() -> "请重试".equals(dialogTitle()), 5000));
        // A fix with no address sends nothing to the page and shows the retry dialog instead.
        assertNull(unbindCallback());

        geocoderFinds(ADDRESS);
        tap(AppDriver.shownDialog().findViewById(R.id.btn_right));
        // The retry takes a new fix, and because the geocoder now finds ADDRESS, the callback is
        // sent.
        gpsFix(31.2305, 121.4738);
        assertTrue(AppDriver.waitFor(() -> unbindCallback() != null, 5000));
        assertEquals(ADDRESS, unbindCallback().getString("address"));
    }

    @Test
    public void vehicleChangeRestartsUploadAtNewIntervalOrStopsIt() throws Exception {
        grantLocation();
        setGps(true);
        page(loginToMain("driver01", "drive123"));
        assertTrue(AppDriver.waitFor(() -> MapUtil.getInstance().isUploadCarLocationStarted(), 5000));
        // A driver's login starts the upload with an interval of 600000.
        assertEquals(600000L, gpsInterval());

        js("jyVehicleChangeEvent", "{\"parameters\":{\"BackType\":0,\"Interval\":30}}");
        assertTrue(MapUtil.getInstance().isUploadCarLocationStarted());
        // Interval comes in seconds and is multiplied by 1000: 30 becomes 30000 for the GPS
        // requests.
        assertEquals(30000L, gpsInterval());

        js("jyVehicleChangeEvent", "{\"parameters\":{\"BackType\":1}}");
        assertFalse(MapUtil.getInstance().isUploadCarLocationStarted());
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // Stopping removes the GPS listeners and resets the interval stored under
        // sp_key_erp_location_interval to 600000.
        assertEquals(600000L, SPUtils.getInstance().getLong("sp_key_erp_location_interval", 0));
    }
}
