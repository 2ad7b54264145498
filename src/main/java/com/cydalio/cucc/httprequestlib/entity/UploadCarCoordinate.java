/*
 * Server reply to a position upload: back_type 0 means keep uploading every interval seconds, 1
 * means stop; read-only.
 */
package com.cydalio.cucc.httprequestlib.entity;

/**
 * 上报位置的返回: back_type 0 按 interval(秒)继续上报, 1 停止上报
 */
public class UploadCarCoordinate {
    private int back_type;
    private int interval;

    public int getBack_type() {
        return back_type;
    }

    public int getInterval() {
        return interval;
    }

    @Override
    public String toString() {
        return "UploadCarCoordinate{back_type=" + back_type + ", interval=" + interval + '}';
    }
}
