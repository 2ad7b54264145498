package com.cydalio.erp.hdsh.erp.pictureselector;

import com.luck.picture.lib.engine.ImageEngine;

/**
 * 图片选择器的图片加载引擎(选择器界面由系统选择器绘制缩略图，这里只需提供引擎实例)。
 */
public class GlideEngine implements ImageEngine {

    private static final GlideEngine INSTANCE = new GlideEngine();

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        return INSTANCE;
    }
}
