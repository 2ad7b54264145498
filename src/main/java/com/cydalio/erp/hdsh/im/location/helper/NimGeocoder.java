/*
 * Reverse-geocodes one coordinate pair with the platform Geocoder. Each call to queryAddressNow
 * starts a new thread, which builds a NimLocation, fills in its address and posts it to the
 * listener on the main looper. The listener always receives a result: the address is null when no
 * geocoder exists, nothing was found or the lookup threw. Callers therefore check hasAddress
 * instead of waiting for an error callback.
 */
package com.cydalio.erp.hdsh.im.location.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydalio.erp.hdsh.im.DemoCache;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * 逆地理编码：后台线程用系统 Geocoder 查询地址，结果回到主线程
 */
public class NimGeocoder {

    private static final String TAG = "NimGeocoder";

    public interface NimGeocoderListener {
        void onGeoCoderResult(NimLocation location);
    }

    /**
     * 查询结果：坐标与查到的地址（可能没有）
     */
    public static class NimLocation {
        private final double latitude;
        private final double longitude;
        /**
         * Not final because the worker thread fills it after construction, before the result is
         * posted.
         */
        private String fullAddr;

        NimLocation(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getFullAddr() {
            return fullAddr;
        }

        public boolean hasAddress() {
            return !TextUtils.isEmpty(fullAddr);
        }
    }

    private final Context context;
    private final NimGeocoderListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NimGeocoder(Context context, NimGeocoderListener listener) {
        // An application context is kept, so a pending lookup does not hold an activity; a null
        // argument falls back to the one cached in DemoCache.
        this.context = context != null ? context.getApplicationContext() : DemoCache.getContext();
        this.listener = listener;
    }

    public void queryAddressNow(double latitude, double longitude) {
        new Thread(() -> {
            NimLocation location = new NimLocation(latitude, longitude);
            location.fullAddr = queryAddress(latitude, longitude);
            // Posting through the main handler lets listener code touch views directly.
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onGeoCoderResult(location);
                }
            });
        }, TAG).start();
    }

    private String queryAddress(double latitude, double longitude) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            // Blocking lookup asking for at most one result, which is why it runs only off the
            // main thread.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            // Prefers the first formatted address line. Otherwise the parts are joined from
            // largest area to smallest with no separators, so province, city, district, street and
            // feature run together.
            if (address.getMaxAddressLineIndex() >= 0 && !TextUtils.isEmpty(address.getAddressLine(0))) {
                return address.getAddressLine(0);
            }
            StringBuilder sb = new StringBuilder();
            for (String part : new String[]{address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                    address.getThoroughfare(), address.getFeatureName()}) {
                if (!TextUtils.isEmpty(part)) {
                    sb.append(part);
                }
            }
            return sb.length() > 0 ? sb.toString() : null;
        } catch (Exception e) {
            LogUtil.e(TAG, "queryAddress failed", e);
            return null;
        }
    }
}
