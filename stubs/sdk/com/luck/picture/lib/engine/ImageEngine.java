package com.luck.picture.lib.engine;

/**
 * Stand-in for PictureSelector's ImageEngine (not served by any registry): the image loader the
 * app hands to the picker. Here picking goes to the system picker, which draws its own
 * thumbnails, so the engine is taken and nothing is loaded through it.
 */
public interface ImageEngine {
}
