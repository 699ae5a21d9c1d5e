package com.pelvozo.launcher.util;

import android.graphics.Bitmap;

import com.pelvozo.launcher.BitmapUtils;

/** Loads images from files. */
public final class ImageUtils {

    private ImageUtils() {
    }

    /** The bitmap in the image file at path; null when it is missing or not an image. */
    public static Bitmap loadBitmap(String path) {
        return BitmapUtils.decodeFile(path);
    }
}
