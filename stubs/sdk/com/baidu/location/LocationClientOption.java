package com.baidu.location;

/** Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry): what a LocationClient asks for. */
public class LocationClientOption {

    public enum LocationMode {
        /** GPS and network positioning. */
        Hight_Accuracy,
        /** Network positioning only. */
        Battery_Saving,
        /** GPS only. */
        Device_Sensors
    }

    boolean isNeedAddress;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    /** How old a cached (last known) fix may be to be reported at start, in ms; 0 = default. */
    int wifiCacheTimeOut;
    /** Report interval in ms; below 1000 means a single fix. */
    int scanSpan;
    boolean onceLocation;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setWifiCacheTimeOut(int timeOut) {
        this.wifiCacheTimeOut = timeOut;
    }

    /** Coordinate system name the caller wants; fixes are reported as the platform gives them (WGS84). */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }
}
