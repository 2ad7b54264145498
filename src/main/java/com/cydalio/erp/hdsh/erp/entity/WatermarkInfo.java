/*
 * Read-only watermark settings parsed from the web page's media request; the comment on each field
 * says what it turns on.
 */
package com.cydalio.erp.hdsh.erp.entity;

/**
 * H5 chooseMediaFile 参数中的 watermarkInfo(由Gson按字段名解析)：
 * {"color":"#FFFFFF","otherInfo":"...","time":"yyyy-MM-dd HH:mm","address":true,"coordinate":true,"fontSize":12}
 */
public class WatermarkInfo {
    /** 文字颜色，如 #D9D1C0 */
    private String color;
    /** 额外的一行说明文字 */
    private String otherInfo;
    /** 时间格式(SimpleDateFormat)，为空则不加时间 */
    private String time;
    /** 是否加位置 */
    private boolean address;
    /** 是否加经纬度 */
    private boolean coordinate;
    /** 字号，0为自动 */
    private int fontSize;

    public String getColor() {
        return color;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public String getTime() {
        return time;
    }

    public boolean isAddress() {
        return address;
    }

    public boolean isCoordinate() {
        return coordinate;
    }

    /**
     * Unset keys leave booleans false, fontSize 0 and strings null, so an empty object asks for no
     * time, address or coordinates.
     */
    public int getFontSize() {
        return fontSize;
    }
}
