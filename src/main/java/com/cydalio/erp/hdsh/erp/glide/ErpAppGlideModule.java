package com.cydalio.erp.hdsh.erp.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide的应用模块：注解处理器据此在本包生成 GlideApp。
 * 磁盘缓存放在 cacheDir/ZLErpImgCacheDir (即 Glide.getPhotoCacheDir(context, DISK_CACHE_NAME))，
 * 我的页面据此计算和清除图片缓存。
 */
@GlideModule
public final class ErpAppGlideModule extends AppGlideModule {

    private static final String DISK_CACHE_NAME = "ZLErpImgCacheDir";

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, DISK_CACHE_NAME, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
