package com.baidu.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's LocationClient (not served by any registry): a client of
 * the platform LocationManager. start() asks the providers of the option's mode for updates
 * (every scan span, or a single fix when the span is under 1000 ms or onceLocation is set), reports
 * a recent cached fix at once, looks each fix's address up with the platform Geocoder when the
 * option needs it, and hands the BDLocation to the registered listeners on the main thread.
 */
public class LocationClient {

    private static final String TAG = "LocationClient";
    private static final int DEFAULT_CACHE_AGE_MS = 2 * 60 * 1000;

    private static boolean sPrivacyAgreed;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;
    /** Bumped by stop(), so fixes still being geocoded for an earlier start are dropped. */
    private int mGeneration;
    private int mForegroundNotificationId;

    private final LocationListener mPlatformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        // Needed below API 30, where these are abstract.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /** The user's consent to the location privacy terms; no client can be made before it. */
    public static void setAgreePrivacy(boolean agree) {
        sPrivacyAgreed = agree;
    }

    public LocationClient(Context context) throws Exception {
        if (!sPrivacyAgreed) {
            throw new Exception("LocationClient: the location privacy terms were not agreed (setAgreePrivacy)");
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        List<String> providers = providers();
        if (providers.isEmpty()) {
            Log.w(TAG, "start: no enabled location provider for " + mOption.locationMode);
            return;
        }
        mStarted = true;
        boolean single = isSingle();
        // Periodic reports come from the best provider only (GPS when the mode allows it), so each
        // span brings one fix; a single fix takes whichever provider answers first.
        List<String> requested = single ? providers : providers.subList(0, 1);
        long minTime = single ? 0 : mOption.scanSpan;
        try {
            for (String provider : requested) {
                mLocationManager.requestLocationUpdates(provider, minTime, 0, mPlatformListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.e(TAG, "start: no location permission", e);
            stop();
            return;
        }
        Location cached = recentCachedFix(providers);
        if (cached != null) {
            int generation = mGeneration;
            mMainHandler.post(() -> {
                if (generation == mGeneration) {
                    onFix(cached);
                }
            });
        }
    }

    public void stop() {
        mGeneration++;
        mStarted = false;
        mLocationManager.removeUpdates(mPlatformListener);
    }

    /** Shows the notice that keeps location running while the app is in the background. */
    public void enableLocInForeground(int notifyId, Notification notification) {
        // Here the notification is only posted. In the Baidu SDK this call also runs its location
        // service in the foreground with that notification.
        mForegroundNotificationId = notifyId;
        notificationManager().notify(notifyId, notification);
    }

    public void disableLocInForeground(boolean removeNotification) {
        if (removeNotification && mForegroundNotificationId != 0) {
            notificationManager().cancel(mForegroundNotificationId);
        }
        mForegroundNotificationId = 0;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private boolean isSingle() {
        return mOption.onceLocation || mOption.scanSpan < 1000;
    }

    /** Enabled providers for the mode, best first. */
    private List<String> providers() {
        List<String> wanted = new ArrayList<>();
        if (mOption.locationMode != LocationClientOption.LocationMode.Battery_Saving) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        if (mOption.locationMode != LocationClientOption.LocationMode.Device_Sensors) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        List<String> enabled = new ArrayList<>();
        for (String provider : wanted) {
            if (mLocationManager.getAllProviders().contains(provider) && mLocationManager.isProviderEnabled(provider)) {
                enabled.add(provider);
            }
        }
        return enabled;
    }

    private Location recentCachedFix(List<String> providers) {
        long maxAgeNanos = (mOption.wifiCacheTimeOut > 0 ? mOption.wifiCacheTimeOut : DEFAULT_CACHE_AGE_MS) * 1000000L;
        Location best = null;
        try {
            for (String provider : providers) {
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null && SystemClock.elapsedRealtimeNanos() - last.getElapsedRealtimeNanos() <= maxAgeNanos
                        && (best == null || last.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos())) {
                    best = last;
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "recentCachedFix: no location permission", e);
        }
        return best;
    }

    private void onFix(Location location) {
        if (!mStarted) {
            return;
        }
        if (isSingle()) {
            // A single fix ends the run; the client can be started again.
            mStarted = false;
            mLocationManager.removeUpdates(mPlatformListener);
        }
        final int generation = mGeneration;
        BDLocation bdLocation = new BDLocation(location);
        if (!mOption.isNeedAddress || !Geocoder.isPresent()) {
            deliver(bdLocation, generation);
            return;
        }
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    withAddress(bdLocation, addresses, generation);
                }

                @Override
                public void onError(String errorMessage) {
                    Log.w(TAG, "geocode failed: " + errorMessage);
                    deliver(bdLocation, generation);
                }
            });
        } else {
            new Thread(() -> {
                List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (Exception e) {
                    Log.w(TAG, "geocode failed", e);
                }
                withAddress(bdLocation, addresses, generation);
            }, "LocationClient-geocode").start();
        }
    }

    private void withAddress(BDLocation bdLocation, List<Address> addresses, int generation) {
        if (addresses != null && !addresses.isEmpty()) {
            bdLocation.setAddress(addresses.get(0));
        }
        deliver(bdLocation, generation);
    }

    private void deliver(BDLocation bdLocation, int generation) {
        mMainHandler.post(() -> {
            if (generation != mGeneration) {
                return;
            }
            for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(bdLocation);
            }
        });
    }
}
