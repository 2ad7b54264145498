package com.cydalio.erp.hdsh.erp.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片转Base64(用于拼接 data:<mime>;base64,... 交给H5)。
 */
public class Base64BitmapUtil {

    private Base64BitmapUtil() {
    }

    /**
     * 以JPEG(质量100)编码，结果不含换行；bitmap为null时返回null。
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
