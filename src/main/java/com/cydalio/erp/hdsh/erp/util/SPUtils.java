package com.cydalio.erp.hdsh.erp.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.cydalio.erp.hdsh.im.CUCCApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences 封装，每个文件名对应一个实例
 */
public class SPUtils {

    private static final String DEFAULT_SP_NAME = "spUtils";
    private static final Map<String, SPUtils> SP_UTILS_MAP = new HashMap<>();

    private final SharedPreferences sp;

    private SPUtils(String spName, int mode) {
        sp = getAppContext().getSharedPreferences(spName, mode);
    }

    public static SPUtils getInstance() {
        return getInstance(DEFAULT_SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SPUtils getInstance(String spName, int mode) {
        SPUtils spUtils = SP_UTILS_MAP.get(spName);
        if (spUtils == null) {
            spUtils = new SPUtils(spName, mode);
            SP_UTILS_MAP.put(spName, spUtils);
        }
        return spUtils;
    }

    /**
     * MapUtil 在静态初始化时就会调用，此时可能还拿不到 CUCCApplication 实例，退回到当前进程的 Application
     */
    private static Context getAppContext() {
        if (CUCCApplication.getInstance() != null) {
            return CUCCApplication.getInstance();
        }
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("SPUtils: no application context", e);
        }
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    public int getInt(String key) {
        return sp.getInt(key, -1);
    }
}
