package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

/** Stand-in for PictureSelector's PictureSelectionModel (not served by any registry): the options of one pick, then its start. */
public class PictureSelectionModel {

    private final Activity mActivity;
    private final PictureSelectionConfig mConfig = new PictureSelectionConfig();

    PictureSelectionModel(Activity activity, int chooseMode, boolean camera) {
        mActivity = activity;
        mConfig.chooseMode = chooseMode;
        mConfig.camera = camera;
    }

    public PictureSelectionModel maxSelectNum(int num) {
        mConfig.maxSelectNum = num;
        return this;
    }

    public PictureSelectionModel minSelectNum(int num) {
        mConfig.minSelectNum = num;
        return this;
    }

    public PictureSelectionModel maxVideoSelectNum(int num) {
        mConfig.maxVideoSelectNum = num;
        return this;
    }

    public PictureSelectionModel isWithVideoImage(boolean together) {
        mConfig.withVideoImage = together;
        return this;
    }

    public PictureSelectionModel videoMaxSecond(int seconds) {
        mConfig.videoMaxSecond = seconds;
        return this;
    }

    public PictureSelectionModel recordVideoSecond(int seconds) {
        mConfig.recordVideoSecond = seconds;
        return this;
    }

    public PictureSelectionModel isReturnEmpty(boolean returnEmpty) {
        mConfig.returnEmpty = returnEmpty;
        return this;
    }

    public PictureSelectionModel isGif(boolean gif) {
        mConfig.gif = gif;
        return this;
    }

    // The vendor's own picker screen options (image engine, theme, grid, preview, crop, compression,
    // sounds): the system picker used here has its own screen, so they are accepted and ignored.

    public PictureSelectionModel imageEngine(ImageEngine engine) {
        return this;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        return this;
    }

    public PictureSelectionModel isWeChatStyle(boolean weChatStyle) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int count) {
        return this;
    }

    public PictureSelectionModel setRequestedOrientation(int orientation) {
        return this;
    }

    public PictureSelectionModel isPreviewImage(boolean preview) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean cameraButton) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel isCompress(boolean compress) {
        return this;
    }

    public PictureSelectionModel compressQuality(int quality) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean sync) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        return this;
    }

    public PictureSelectionModel isPreviewEggs(boolean previewEggs) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circle) {
        return this;
    }

    public PictureSelectionModel setCircleStrokeWidth(int width) {
        return this;
    }

    public PictureSelectionModel isOpenClickSound(boolean sound) {
        return this;
    }

    /** Starts the pick; the activity's onActivityResult gets requestCode with the media (see PictureSelector.obtainMultipleResult). */
    public void forResult(int requestCode) {
        PictureSelectorActivity.sListener = null;
        mActivity.startActivityForResult(intent(), requestCode);
    }

    /** Starts the pick; the listener gets the media or the cancel. */
    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        PictureSelectorActivity.sListener = listener;
        mActivity.startActivity(intent());
    }

    private Intent intent() {
        return new Intent(mActivity, PictureSelectorActivity.class).putExtra(PictureSelectorActivity.EXTRA_CONFIG, mConfig);
    }
}
