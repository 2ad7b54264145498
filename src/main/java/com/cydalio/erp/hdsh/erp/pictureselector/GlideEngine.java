package com.cydalio.erp.hdsh.erp.pictureselector;

import com.luck.picture.lib.engine.ImageEngine;

/**
 * 图片选择器的图片加载引擎。
 */
public class GlideEngine implements ImageEngine {

    private static final GlideEngine INSTANCE = new GlideEngine();

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        return INSTANCE;
    }
}
