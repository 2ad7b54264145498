/*
 * Singleton helpers for the image cache: a recursive byte count of a folder, and clearing Glide's
 * memory cache at once and its disk cache on a new thread.
 */
package com.cydalio.erp.hdsh.erp.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Glide图片缓存的大小计算与清除。
 */
public class GlideCacheUtil {

    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    private GlideCacheUtil() {
    }

    /**
     * 文件夹(含子文件夹)内所有文件的字节数；不存在时为0。
     */
    public long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error or for a non-directory, and such a folder counts
        // as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 在主线程调用：清除内存缓存，并另起线程清除磁盘缓存(须在子线程)。
     */
    public void clearImageAllCache(Context context) {
        Glide glide = Glide.get(context.getApplicationContext());
        glide.clearMemory();
        // Glide rejects clearDiskCache on the main thread and clearMemory off it, hence the split.
        new Thread(glide::clearDiskCache, "glide-clear-disk-cache").start();
    }
}
