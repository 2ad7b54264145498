package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector 2.x (not served by any registry): picking media from the album or
 * shooting it with the camera through the system's own picker / camera, see
 * {@link PictureSelectorActivity}.
 */
public final class PictureSelector {

    static final String EXTRA_RESULT = "extra_result_media";

    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Pick from the album; chooseMode is PictureMimeType.ofAll/ofImage/ofVideo. */
    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(mActivity, chooseMode, false);
    }

    /** Shoot with the camera (a photo, or a video for ofVideo). */
    public PictureSelectionModel openCamera(int chooseMode) {
        return new PictureSelectionModel(mActivity, chooseMode, true);
    }

    /** The media of a forResult(requestCode) pick, from the result Intent; empty when none. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        if (data != null && data.getSerializableExtra(EXTRA_RESULT) instanceof ArrayList) {
            return (List<LocalMedia>) data.getSerializableExtra(EXTRA_RESULT);
        }
        return new ArrayList<>();
    }

    /** The result Intent carrying these media. */
    public static Intent putIntentResult(List<LocalMedia> media) {
        return new Intent().putExtra(EXTRA_RESULT, new ArrayList<>(media));
    }
}
