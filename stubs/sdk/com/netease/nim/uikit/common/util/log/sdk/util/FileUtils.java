package com.netease.nim.uikit.common.util.log.sdk.util;

import android.content.Context;

import java.io.File;

/** Stand-in for the NIM UI kit's FileUtils (not served by any registry): app folders for generated files and videos, created on demand. */
public class FileUtils {

    public static String getFilePath(Context context) {
        return dir(context, "file");
    }

    public static String getVideoFilePath(Context context) {
        return dir(context, "video");
    }

    private static String dir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
