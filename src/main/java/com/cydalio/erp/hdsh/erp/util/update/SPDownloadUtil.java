/*
 * Stores download resume offsets in a private SharedPreferences file named after the package with
 * a .downloadSp suffix, obtained from CUCCApplication on first use. Keys are download URLs and
 * values are byte offsets. save and clear use commit, so they write synchronously and return
 * whether the write succeeded; get returns defValue for a url that was never saved.
 */
package com.cydalio.erp.hdsh.erp.util.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydalio.erp.hdsh.im.CUCCApplication;

public class SPDownloadUtil {
    private static SPDownloadUtil instance;
    private static SharedPreferences mSharedPreferences;
    private SPDownloadUtil() {
    }
    public static SPDownloadUtil getInstance() {
        if (mSharedPreferences == null || instance == null) {
            synchronized (SPDownloadUtil.class) {
                if (mSharedPreferences == null || instance == null) {
                    instance = new SPDownloadUtil();
                    mSharedPreferences = CUCCApplication.getInstance().getSharedPreferences(CUCCApplication.getInstance().getPackageName() + ".downloadSp", Context.MODE_PRIVATE);
                }
            }
        }
        return instance;
    }

    public boolean clear() {
        return mSharedPreferences.edit().clear().commit();
    }

    public boolean save(String key, long value) {
        return mSharedPreferences.edit().putLong(key, value).commit();
    }

    public long get(String key,long defValue) {
        return mSharedPreferences.getLong(key, defValue);
    }

}
