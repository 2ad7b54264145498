package com.baidu.location;

import android.location.Address;
import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's BDLocation (not served by any registry): one fix from the
 * platform location service, with the address parts the platform Geocoder found for it.
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final long time;
    private String addrStr;
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;

    BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        time = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
    }

    void setAddress(Address address) {
        // Line 0 is the whole address as one line.
        addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        country = address.getCountryName();
        province = address.getAdminArea();
        city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
        district = address.getSubLocality();
        street = address.getThoroughfare();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Fix time as "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    /** Administrative division code: the platform Geocoder has none. */
    public String getAdCode() {
        // Always null here; the Baidu SDK fills the administrative division code when the address
        // is requested.
        return null;
    }

    /** Township: the platform Geocoder has no such part. */
    public String getTown() {
        // Always null here; the Baidu SDK gives the township when the address is requested.
        return null;
    }

    @Override
    public String toString() {
        return "BDLocation{" + latitude + "," + longitude + " " + addrStr + "}";
    }
}
