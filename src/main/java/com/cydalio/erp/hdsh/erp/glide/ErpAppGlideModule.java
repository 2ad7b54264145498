/*
 * Glide application module that puts the disk cache in a named folder under the app's internal
 * cache directory, with Glide's default size limit, so other code can find that folder to measure
 * or clear it.
 */
package com.cydalio.erp.hdsh.erp.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.cydalio.erp.hdsh.erp.constants.ErpConstants;

/**
 * Glide的应用模块：注解处理器据此在本包生成 GlideApp。
 * 磁盘缓存放在 cacheDir/ZLErpImgCacheDir (即 Glide.getPhotoCacheDir(context, ErpConstants.DEFAULT_GLIDE_IMAGE_CACHE_DIR_NAME))，
 * 我的页面据此计算和清除图片缓存。
 */
@GlideModule
public final class ErpAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, ErpConstants.DEFAULT_GLIDE_IMAGE_CACHE_DIR_NAME, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false skips scanning the manifest for legacy module declarations.
        return false;
    }
}
