/*
 * Wraps the Baidu location SDK in an eagerly created singleton that runs two independent flows, a
 * continuous fix stream for uploading a car's position and a one-shot fix for a single caller.
 * Each start method stores the calling Activity, lazily builds its own LocationClient, listener
 * and option, and starts the client. The client's listener routes each fix to a result method that
 * hands coordinates or the location to the registered callback. When a fix has no address, the
 * result method reverse-geocodes it first. Both flows record the fix through setLocation, so
 * getLocation returns whichever fix arrived last. The continuous flow can also run as a foreground
 * location with a notification built here, which needs a start method to have set the Activity
 * first.
 */
package com.cydalio.erp.hdsh.erp.util.location;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.constants.ErpConstants;
import com.cydalio.erp.hdsh.erp.util.SPUtils;
import com.cydalio.erp.hdsh.im.location.helper.NimGeocoder;
import com.netease.nim.uikit.common.util.log.LogUtil;

public class MapUtil {

    private static final String TAG = "MapUtil";

    /**
     * Display name of the notification channel created in buildNotification; the channel id itself
     * is the package name.
     */
    private static final String BACKGROUND_LOCATION_NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";

    /**
     * Last Activity passed to either start method; it supplies contexts for the clients, the
     * notification and the geocoder, so those paths need a start call first.
     */
    private Activity mActivity;

    /**
     * Last location passed to setLocation by either flow; null until the first fix is recorded.
     */
    private BDLocation mLastLocation = null;

    /**
     * Created when the class loads, so the constructor's SharedPreferences read happens on first
     * use of MapUtil.
     */
    private static final MapUtil INSTANCE = new MapUtil();

    /* ********************************** 上传汽车位置 ********************************** */

    /**
     * 持续定位的LocationClient
     */
    private LocationClient mLocationClientContinue;

    /**
     * 上传汽车位置Listener
     */
    private UploadCarLocationListener mUploadCarLocationListener;

    /**
     * 获取位置信息的回调
     */
    private MyContinueLocationListener locationContinueListener;

    /**
     * 持续定位的Option
     */
    private LocationClientOption mContinueLocationOption;

    /**
     * Latest continuous fix coordinates; the geocoder reply is compared against these to discard
     * replies for older fixes.
     */
    private double mContinueLocationLongitude;

    private double mContinueLocationLatitude;

    /**
     * Fetched lazily by buildNotification; the flag ensures the channel is created once per
     * process, since the singleton lives as long as the class.
     */
    private NotificationManager notificationManager = null;
    private boolean isCreateBackgroundLocationChannel = false;

    /* ********************************** 单次获取位置 ********************************** */

    /**
     * 单次定位的LocationClient
     */
    private LocationClient mLocationClientSingle;

    /**
     * 获取位置信息的回调
     */
    private MyLocationListener mLocationSingleListener;

    /**
     * 针对一次定位得Option
     */
    private LocationClientOption mLocationClientSingleOption;

    /**
     * Latest single-fix coordinates, used the same way as the continuous pair to reject stale
     * geocoder replies.
     */
    private double mSingleLocationLongitude;

    private double mSingleLocationLatitude;

    /**
     * Persists the upload interval so a changed interval survives restarts.
     */
    private final SPUtils mSpUtils;

    /**
     * 上传汽车位置的时间间隔，单位：毫秒
     */
    private long mInterval;

    /**
     * 单次定位回调，定位结果没有地址时尝试逆向地址解析补全地址
     */
    private OnGetLocationListener mOnGetLocationListener;

    /**
     * 尝试逆向地址解析
     */
    private NimGeocoder mNimGeocoder;

    /**
     * Private because all access goes through INSTANCE.
     */
    private MapUtil() {
        mSpUtils = SPUtils.getInstance();
        // Falls back to 10 * 60 * 1000 = 600000 ms (ten minutes) when no interval was saved.
        mInterval = mSpUtils.getLong(ErpConstants.SP_KEY_ERP_LOCATION_INTERVAL, 10 * 60 * 1000);
    }

    public static MapUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 更新定位相关时间间隔
     */
    public void updateInterval(long newInterval) {
        // Logs both values before the guard, so rejected updates are still visible in the log.
        LogUtil.i(TAG, "setNewInterval: oldInterval--> " + mInterval);
        LogUtil.i(TAG, "setNewInterval: newInterval--> " + newInterval);

        // Rejects intervals under one second and unchanged values, e.g. 500 is dropped, and 600000
        // is dropped when already 600000; neither is saved.
        if (newInterval < 1000 || mInterval == newInterval) {
            return;
        }

        // The new value is stored and persisted even when no continuous client exists yet, so the
        // next startContinueLocation picks it up.
        mInterval = newInterval;
        mSpUtils.put(ErpConstants.SP_KEY_ERP_LOCATION_INTERVAL, mInterval);

        // Only a client that was already configured is restarted; the SDK reads the scan span from
        // the option, so it must be stopped, given the updated option and started again.
        if (mContinueLocationOption != null && mLocationClientContinue != null) {
            if (mLocationClientContinue != null && mLocationClientContinue.isStarted()) {
                mLocationClientContinue.stop();
            }
            if (mLocationClientContinue == null) {
                try {
                    mLocationClientContinue = new LocationClient(mActivity.getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The interval is narrowed to int for the SDK; values up to about 24 days fit, e.g.
            // 600000 stays 600000.
            mContinueLocationOption.setScanSpan((int) mInterval);
            mLocationClientContinue.setLocOption(mContinueLocationOption);
            mLocationClientContinue.start();

            LogUtil.i(TAG, "updateInterval: 已成功设置新的时间间隔--> " + newInterval);
        }
    }

    /**
     * 设置定位相关时间间隔
     */
    public void setInterval(long interval) {
        // Unlike updateInterval, this neither validates, persists nor touches a running client; it
        // only affects options built afterwards.
        this.mInterval = interval;
    }

    /**
     * 设置上传汽车位置的Listener
     */
    public void setUploadCarLocationListener(UploadCarLocationListener listener) {
        // Replacing the listener takes effect on the next fix without restarting the client.
        this.mUploadCarLocationListener = listener;
    }

    /**
     * Receives longitude first, then latitude, matching the call in onContinueLocationResult.
     */
    public interface UploadCarLocationListener {
        void onUploadCarLocation(double longitude, double latitude);
    }

    /**
     * 开始定位并持续上传车辆位置
     */
    public void startContinueLocation(Activity activity, UploadCarLocationListener uploadCarLocationListener) {
        //判断activity是否可用
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Stored before the client is built because the client, geocoder and notification all take
        // their context from mActivity.
        mActivity = activity;
        mUploadCarLocationListener = uploadCarLocationListener;
        // stopContinueLocation sets the client to null, so a start after a stop takes this branch
        // again and builds a fresh client, listener and option.
        if (mLocationClientContinue == null) {
            try {
                mLocationClientContinue = new LocationClient(mActivity.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            locationContinueListener = new MyContinueLocationListener();
            mLocationClientContinue.registerLocationListener(locationContinueListener);

            //设置定位参数
            mContinueLocationOption = new LocationClientOption();
            mContinueLocationOption.setIsNeedAddress(true);
            mContinueLocationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // Wi-Fi results older than 5 * 1000 = 5000 ms are not reused.
            mContinueLocationOption.setWifiCacheTimeOut(5 * 1000);
            // Requests Baidu bd09ll coordinates, so callbacks receive coordinates in that system.
            mContinueLocationOption.setCoorType("bd09ll");
            LogUtil.i(TAG, "startContinueLocation: Interval--> " + mInterval);
            // The scan span is the repeat period, here the current mInterval in milliseconds.
            mContinueLocationOption.setScanSpan((int) mInterval);
            mLocationClientContinue.setLocOption(mContinueLocationOption);
        }
        // Covers a client that exists while the listener is still null; the client would otherwise
        // deliver fixes to nobody.
        if (locationContinueListener == null) {
            locationContinueListener = new MyContinueLocationListener();
            mLocationClientContinue.registerLocationListener(locationContinueListener);
        }
        // Same default option as above, built only when the client already existed without one.
        if (mContinueLocationOption == null) {
            mContinueLocationOption = new LocationClientOption();
            mContinueLocationOption.setIsNeedAddress(true);
            mContinueLocationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mContinueLocationOption.setWifiCacheTimeOut(5 * 1000);
            mContinueLocationOption.setCoorType("bd09ll");
            LogUtil.i(TAG, "startContinueLocation: Interval--> " + mInterval);
            mContinueLocationOption.setScanSpan((int) mInterval);
            mLocationClientContinue.setLocOption(mContinueLocationOption);
        }

        //开启定位
        mLocationClientContinue.start();
    }

    /**
     * 持续定位回调，上传位置信息
     */
    public class MyContinueLocationListener extends BDAbstractLocationListener {

        /**
         * Called by the SDK for each continuous fix; all handling is delegated to
         * onContinueLocationResult.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            String address = bdLocation.getAddrStr();
            String country = bdLocation.getCountry();
            String province = bdLocation.getProvince();
            String city = bdLocation.getCity();
            String district = bdLocation.getDistrict();
            String street = bdLocation.getStreet();
            String adcode = bdLocation.getAdCode();
            String town = bdLocation.getTown();
            String time = bdLocation.getTime();

            onContinueLocationResult(bdLocation);
            // Logs the scan span actually set on the option, which shows whether updateInterval
            // took effect.
            LogUtil.i(TAG, "startContinueLocation: interval--> "
                    + mContinueLocationOption.getScanSpan()
                    + "\n" + time);
        }
    }

    /**
     * 持续地图定位上传车辆回调
     */
    private void onContinueLocationResult(BDLocation bdLocation) {
        // Handles one continuous fix: the upload callback gets coordinates at once, and the stored
        // location waits for an address.
        LogUtil.d(TAG, "onAMapContinueLocationResult: ");
        if (bdLocation == null) {
            LogUtil.e(TAG, "onAMapContinueLocationResult: aMapLocation == null");
            return;
        }

        // Stored before geocoding so the geocoder reply can be matched against the newest fix.
        mContinueLocationLongitude = bdLocation.getLongitude();
        mContinueLocationLatitude = bdLocation.getLatitude();
        // The upload happens before and independent of address resolution, so a missing address
        // never delays or blocks the upload.
        if (mUploadCarLocationListener != null) {
            mUploadCarLocationListener.onUploadCarLocation(mContinueLocationLongitude, mContinueLocationLatitude);
        }

        String address = bdLocation.getAddrStr();
        LogUtil.d(TAG, "onAMapContinueLocationResult: aMapLocationAddress--> " + address);
        if (!TextUtils.isEmpty(address)) {
            // A fix that already has an address is recorded directly as the last location.
            MapUtil.getInstance().setLocation(bdLocation);
        } else {
            // Without an address, the fix is reverse-geocoded first. The reply is applied only if
            // its coordinates still exactly equal the latest continuous fix, so a late reply for
            // an older fix is dropped.
            mNimGeocoder = new NimGeocoder(mActivity, location -> {
                // Exact double equality works because the query below sends these same field
                // values.
                if (mContinueLocationLatitude == location.getLatitude()
                        && mContinueLocationLongitude == location.getLongitude()) {
                    LogUtil.d(TAG, "onAMapContinueLocationResult: NimGeocoderLocationAddress--> " + location.getFullAddr());
                    if (location.hasAddress()) {
                        bdLocation.setAddrStr(location.getFullAddr());
                    }
                    MapUtil.getInstance().setLocation(bdLocation);
                }
            });
            // The field is shared with the single flow, so it only holds whichever geocoder was
            // created last.
            mNimGeocoder.queryAddressNow(mContinueLocationLatitude, mContinueLocationLongitude);
        }
    }

    /**
     * 汽车定位服务是否正在运行
     */
    public boolean isUploadCarLocationStarted() {
        // True only while the client exists, the SDK reports it started and an upload listener is
        // set; stopContinueLocation clears the listener and client, making it false.
        return mLocationClientContinue != null &&
                mLocationClientContinue.isStarted() &&
                mUploadCarLocationListener != null;
    }

    /**
     * 停止全部定位
     */
    public void stopLocationService() {
        // Stops the one-shot flow first, then the continuous flow, whose stop also removes the
        // foreground notification.
        stopSingleLocation();
        stopContinueLocation();
    }

    /**
     * 停止一次性定位
     */
    public void stopSingleLocation() {
        // The client is stopped but kept, so the next startOnceLocation reuses it with its
        // registered listener and option; clearing the callback stops a late fix from reaching the
        // old caller.
        if (mLocationClientSingle != null && mLocationClientSingle.isStarted()) {
            mOnGetLocationListener = null;
            mLocationClientSingle.stop();
        }
    }

    /**
     * 停止持续定位
     */
    public void stopContinueLocation() {
        if (mLocationClientContinue != null && mLocationClientContinue.isStarted()) {
            // The foreground notification is dropped while the client still exists, because the
            // cancel method returns early once the client is null.
            cancelNotificationForBackgroundLocation();
            mUploadCarLocationListener = null;
            mLocationClientContinue.stop();
            // Nulling the client makes the next startContinueLocation build a new one instead of
            // restarting this one.
            mLocationClientContinue = null;
        }
    }

    /**
     * @return 返回地图定位到的坐标
     */
    public BDLocation getLocation() {
        // Returns the fix last recorded by either flow, possibly with a geocoded address, or null
        // before any fix.
        return mLastLocation;
    }

    /**
     * 判断GPS是否开启
     */
    public boolean checkGPSIsOpen(Context context) {
        // A null context reports GPS as off rather than failing.
        if (context == null) {
            return false;
        }
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // Checks only the GPS provider; network location being enabled does not count.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 设置地图获取到的坐标
     */
    public void setLocation(BDLocation location) {
        // Logs the location before the null check; a null location is still stored and clears the
        // last fix.
        Log.d(TAG, "setLocation: aMapLocation-> " + location);
        if (location != null) {
            Log.d(TAG, "setLocation: address-> " + location.getAddrStr());
            Log.d(TAG, "setLocation: longitude-> " + location.getLongitude());
            Log.d(TAG, "setLocation: latitude-> " + location.getLatitude());
        }
        this.mLastLocation = location;
    }

    /**
     * Builds the notification shown while the continuous client runs in the foreground; it reads
     * mActivity, so a start method must have run.
     */
    private Notification buildNotification() {
        Notification.Builder builder = null;
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android O上对Notification进行了修改，如果设置的targetSDKVersion>=26建议使用此种方式创建通知栏
            if (null == notificationManager) {
                notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // The package name serves as the channel id, and the channel sound points to the app's
            // raw resource named msg.
            String channelId = mActivity.getPackageName();
            Uri uri = Uri.parse("android.resource://" + mActivity.getPackageName() + "/raw/msg");
            // Guarded so the channel is registered once per process instead of on every build.
            if (!isCreateBackgroundLocationChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        BACKGROUND_LOCATION_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);//是否开启指示灯
                notificationChannel.setLightColor(Color.BLUE);//指示灯颜色
                notificationChannel.setShowBadge(true); //是否显示角标
                notificationChannel.enableVibration(true);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
                notificationChannel.setSound(uri, audioAttributes);
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateBackgroundLocationChannel = true;
            }
            builder = new Notification.Builder(mActivity.getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(mActivity.getApplicationContext());
        }
        builder.setSmallIcon(R.mipmap.logo)
                .setContentText("正在后台运行")
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis());

        // Uses build() from Jelly Bean on and the older getNotification() before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        return notification;
    }

    /**
     * 开始调用之前，需要有前台服务的通知。
     * 建议在调用前先startservice
     */
    public void makeNotificationForBackgroundLocation() {
        // Below Android O this does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Skipped unless the continuous client is running, so call it after startContinueLocation.
        if (mLocationClientContinue == null || !mLocationClientContinue.isStarted()) {
            return;
        }
        int notifyID = 1001;
        // Passes a fixed notification id with a freshly built notification to the SDK to run
        // location in the foreground.
        mLocationClientContinue.enableLocInForeground(notifyID, buildNotification());
    }

    /**
     * 关闭前台定位通知
     */
    public void cancelNotificationForBackgroundLocation() {
        // Nothing to cancel once stopContinueLocation has nulled the client.
        if (mLocationClientContinue == null) {
            return;
        }
        // Passes true to the SDK when leaving foreground location.
        mLocationClientContinue.disableLocInForeground(true);
    }

    /**
     * 开始单次地图定位
     */
    public void startOnceLocation(Activity activity, OnGetLocationListener onGetLocationListener) {
        //判断activity是否可用
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            // Rejected calls never invoke the callback, so callers get no result at all in this
            // case.
            LogUtil.e(TAG, "startOnceLocation: a dead activity can not get location.");
            return;
        }
        mActivity = activity;
        // Replaces any earlier callback, so only the latest caller receives the next single fix.
        mOnGetLocationListener = onGetLocationListener;
        if (mLocationClientSingle == null) {
            try {
                mLocationClientSingle = new LocationClient(mActivity.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Client, listener and option are each created once and reused by later single requests.
        if (mLocationSingleListener == null) {
            mLocationSingleListener = new MyLocationListener();
            mLocationClientSingle.registerLocationListener(mLocationSingleListener);
        }
        if (mLocationClientSingleOption == null) {
            mLocationClientSingleOption = new LocationClientOption();
            mLocationClientSingleOption.setIsNeedAddress(true);
            mLocationClientSingleOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // Scan span of 1000 ms, combined with the once setting below, makes the client return
            // one fix and stop.
            mLocationClientSingleOption.setScanSpan(1000);
            //设置仅定位一次
            mLocationClientSingleOption.setOnceLocation(true);
            mLocationClientSingleOption.setCoorType("bd09ll");
            mLocationClientSingle.setLocOption(mLocationClientSingleOption);
        }
        //开启定位
        mLocationClientSingle.start();
    }

    /**
     * Receives the fix with any geocoded address, or null when the SDK delivered no location.
     */
    public interface OnGetLocationListener {
        void onGetLocation(BDLocation location);
    }

    /**
     * 单次定位回调
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        /**
         * Called by the SDK for each single-location fix; handling is delegated to
         * onSingleLocationResult.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            String address = bdLocation.getAddrStr();
            String country = bdLocation.getCountry();
            String province = bdLocation.getProvince();
            String city = bdLocation.getCity();
            String district = bdLocation.getDistrict();
            String street = bdLocation.getStreet();
            String adcode = bdLocation.getAdCode();
            String town = bdLocation.getTown();
            String time = bdLocation.getTime();

            onSingleLocationResult(bdLocation);

            LogUtil.i(TAG, "startOnceLocation: 定位时间\n" + time);
        }
    }

    /**
     * Delivers one single fix to the current callback, either at once when it has an address or
     * after reverse geocoding.
     */
    private void onSingleLocationResult(BDLocation bdLocation) {
        LogUtil.d(TAG, "onAMapSingleLocationResult: ");
        // A missing fix is still reported, as null, so the caller is not left waiting.
        if (bdLocation == null) {
            LogUtil.e(TAG, "onAMapSingleLocationResult: aMapLocation == null");
            if (mOnGetLocationListener != null) {
                mOnGetLocationListener.onGetLocation(null);
            }
            return;
        }

        // Saved before geocoding so a reply for an older single request can be recognized and
        // dropped.
        mSingleLocationLongitude = bdLocation.getLongitude();
        mSingleLocationLatitude = bdLocation.getLatitude();

        String address = bdLocation.getAddrStr();
        LogUtil.d(TAG, "onAMapSingleLocationResult: aMapLocationAddress--> " + address);
        if (!TextUtils.isEmpty(address)) {
            // The callback runs before setLocation, so during it getLocation still returns the
            // previous fix.
            if (mOnGetLocationListener != null) {
                mOnGetLocationListener.onGetLocation(bdLocation);
            }
            MapUtil.getInstance().setLocation(bdLocation);
        } else {
            //没有地址时通过逆向地址解析补全地址
            mNimGeocoder = new NimGeocoder(mActivity, location -> {
                // Only a reply matching the latest single fix is delivered; replies for superseded
                // requests are ignored.
                if (mSingleLocationLatitude == location.getLatitude()
                        && mSingleLocationLongitude == location.getLongitude()) {
                    LogUtil.d(TAG, "onAMapLocationResult: NimGeocoderLocationAddress--> " + location.getFullAddr());
                    // Without a geocoded address the fix is still delivered, just without one.
                    if (location.hasAddress()) {
                        bdLocation.setAddrStr(location.getFullAddr());
                    }
                    if (mOnGetLocationListener != null) {
                        mOnGetLocationListener.onGetLocation(bdLocation);
                    }
                    MapUtil.getInstance().setLocation(bdLocation);
                }
            });
            mNimGeocoder.queryAddressNow(mSingleLocationLatitude, mSingleLocationLongitude);
        }
    }
}
