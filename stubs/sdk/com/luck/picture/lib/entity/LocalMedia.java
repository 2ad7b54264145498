package com.luck.picture.lib.entity;

import java.io.Serializable;

/** Stand-in for PictureSelector's LocalMedia (not served by any registry): one picked or shot file. */
public class LocalMedia implements Serializable {

    /** Where it came from (the picker's URI, or the file for a shot). */
    private final String path;
    /** The app's own copy of the file, readable as a File. */
    private final String realPath;
    private final String mimeType;
    private final String fileName;
    private int width;
    private int height;
    /** Video length in ms (0 for images). */
    private long duration;

    public LocalMedia(String path, String realPath, String mimeType, String fileName) {
        this.path = path;
        this.realPath = realPath;
        this.mimeType = mimeType;
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public String getRealPath() {
        return realPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "LocalMedia{" + realPath + " " + mimeType + " " + width + "x" + height + "}";
    }
}
