package com.pelvozo.launcher.util;

import android.graphics.Bitmap;

import com.pelvozo.launcher.BitmapUtils;

/** Loads cached ad and pick icons from their files. */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    /** The bitmap in the image file at path; null when it is missing or not an image. */
    public static Bitmap loadBitmap(String path) {
        return BitmapUtils.decodeFile(path);
    }
}
