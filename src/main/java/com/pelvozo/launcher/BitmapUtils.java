package com.pelvozo.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Bitmap helpers for launcher icons and image files, plus the device checks that choose between
 * drawing paths. Icons are square, of the size R.dimen.app_icon_size.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Draws the drawable centred into a new square bitmap of the app icon size, keeping its
     * aspect ratio. The drawable's own bounds are restored afterwards.
     */
    public static Bitmap createIconBitmap(Drawable drawable, Context context) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        int width = size;
        int height = size;
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            if (intrinsicWidth > intrinsicHeight) {
                height = size * intrinsicHeight / intrinsicWidth;
            } else {
                width = size * intrinsicWidth / intrinsicHeight;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Rect oldBounds = new Rect(drawable.getBounds());
        int left = (size - width) / 2;
        int top = (size - height) / 2;
        drawable.setBounds(left, top, left + width, top + height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(oldBounds);
        return bitmap;
    }

    /**
     * Wraps the bitmap in a drawable whose bounds are the app icon size, ready for
     * setCompoundDrawables. The picture is drawn inset by insetDp on each side. Returns null for
     * a null bitmap.
     */
    public static Drawable createIconDrawable(Context context, Bitmap bitmap, int insetDp) {
        if (bitmap == null) {
            return null;
        }
        Resources res = context.getResources();
        int size = res.getDimensionPixelSize(R.dimen.app_icon_size);
        int inset = Math.round(insetDp * res.getDisplayMetrics().density);
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(icon).drawBitmap(bitmap, null, new Rect(inset, inset, size - inset, size - inset),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        BitmapDrawable drawable = new AppIconDrawable(icon);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    /**
     * Scales the bitmap to the large icon size (R.dimen.app_icon_size_large), the size at which
     * store tab icons are drawn before the tab scales them down to the normal icon size.
     */
    public static Bitmap prepareIcon(Context context, Bitmap bitmap) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size_large);
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    /** True on devices with at most two cores or a heap limit of 64 MB or less. */
    public static boolean isLowEndDevice() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.availableProcessors() <= 2 || runtime.maxMemory() <= 64L * 1024 * 1024;
    }

    /**
     * Whether views should pre-build hardware layers before an animation. Low-end devices skip
     * it, since the layers' memory costs them more than the first frames gain.
     */
    public static boolean isLayerSupported() {
        return !isLowEndDevice();
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Decodes the image file at path; null when it is missing or not an image. */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Same as decodeFile. */
    public static Bitmap loadBitmap(String path) {
        return decodeFile(path);
    }

    /**
     * Decodes the image file at path, subsampled by the largest power of two that keeps it at
     * least reqWidth by reqHeight. For example a 1000 x 800 image asked at 200 x 200 is decoded
     * at 250 x 200. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns the largest centred circle of the bitmap as a new square bitmap, transparent
     * outside the circle; null for a null bitmap.
     */
    public static Bitmap cropToCircle(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
                new Rect(0, 0, size, size), paint);
        return output;
    }
}
