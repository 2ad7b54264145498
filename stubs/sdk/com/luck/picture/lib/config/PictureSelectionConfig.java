package com.luck.picture.lib.config;

import java.io.Serializable;

/** Stand-in for PictureSelector's PictureSelectionConfig (not served by any registry): the options of one pick the picker screen uses, carried to it. */
public class PictureSelectionConfig implements Serializable {

    /** PictureMimeType.ofAll/ofImage/ofVideo. */
    public int chooseMode;
    /** Shoot with the camera instead of picking. */
    public boolean camera;
    public int maxSelectNum = 9;
    public int minSelectNum;
    /** Most videos in one pick; 0 = only maxSelectNum applies. */
    public int maxVideoSelectNum;
    /** With ofAll: whether images and videos may be picked together. */
    public boolean withVideoImage;
    /** Offer only videos up to this many seconds; 0 = any. */
    public int videoMaxSecond;
    /** Longest video the camera records, in seconds; 0 = the camera's own limit. */
    public int recordVideoSecond;
    /** Whether an empty pick is returned (otherwise it counts as cancel). */
    public boolean returnEmpty;
    public boolean gif = true;
}
