package com.kk.kkwidget.rahmen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Pictures of the photo frame and contact widgets, kept as PNG files in the app's private files;
 * they are named by the file name alone (no path), which callers store and later delete with
 * Context.deleteFile.
 */
public final class ImageFileUtils {

    private ImageFileUtils() {
    }

    /**
     * Writes the bitmap to a new private file and returns its name, or null when the file could
     * not be written. A null bitmap writes nothing, so loadBitmap later gives null for that name.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        String name = "image_" + UUID.randomUUID() + ".png";
        if (bitmap != null) {
            try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("PNG not written");
                }
            } catch (IOException e) {
                context.deleteFile(name);
                return null;
            }
        }
        return name;
    }

    /** The picture saved under name, or null when there is none. */
    public static Bitmap loadBitmap(Context context, String name) {
        try (FileInputStream in = context.openFileInput(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
