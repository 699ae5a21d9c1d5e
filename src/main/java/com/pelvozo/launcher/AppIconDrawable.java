package com.pelvozo.launcher;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** An app icon: a bitmap drawable whose bitmap editors and previews read back. */
public class AppIconDrawable extends BitmapDrawable {

    @SuppressWarnings("deprecation")
    public AppIconDrawable(Bitmap bitmap) {
        super(bitmap);
    }
}
