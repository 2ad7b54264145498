package com.luck.picture.lib.listener;

import java.util.List;

/** Stand-in for PictureSelector's OnResultCallbackListener (not served by any registry): the picked media, or cancel. */
public interface OnResultCallbackListener<T> {
    void onResult(List<T> result);

    void onCancel();
}
