package com.pelvozo.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the previews of the edit-mode widget tab: a system widget's preview image (or its icon
 * on a tile of its span), a shortcut activity's icon, a built-in widget's preview. Previews are
 * made to fit the size of a tab cell (setPreviewSize).
 */
final class WidgetPreviewRenderer {

    private final Launcher launcher;
    private final PackageManager packageManager;
    private int previewWidth;
    private int previewHeight;

    WidgetPreviewRenderer(Launcher launcher) {
        this.launcher = launcher;
        this.packageManager = launcher.getPackageManager();
    }

    /** The size a preview may take: the cell's, as measured on the page. */
    void setPreviewSize(int width, int height, PagedViewCellLayout layout) {
        previewWidth = width;
        previewHeight = height;
    }

    /** The width of a span of desktop cells, in px. */
    int getMaxWidthForSpan(int spanX) {
        return launcher.getWorkspace().getCellSpanPixels(spanX, 1, true)[0];
    }

    /** The preview of an item of the widget tab (AppWidgetProviderInfo, ResolveInfo or WidgetInfo). */
    Bitmap generatePreview(Object item) {
        int maxWidth = previewWidth > 0 ? previewWidth : getMaxWidthForSpan(2);
        int[] out = new int[1];
        if (item instanceof AppWidgetProviderInfo) {
            AppWidgetProviderInfo info = (AppWidgetProviderInfo) item;
            int[] span = Launcher.getMinSpan(launcher, info);
            return renderWidget(info.provider, info.previewImage, info.icon, span[0], span[1], maxWidth, null, out);
        }
        if (item instanceof ResolveInfo) {
            Drawable icon = ((ResolveInfo) item).loadIcon(packageManager);
            return drawIcon(icon);
        }
        WidgetInfo info = (WidgetInfo) item;
        return renderWidget(new ComponentName(launcher, Launcher.class), WidgetDefaults.resolveWidgetSource(info),
                R.mipmap.ic_launcher_home, info.spanX, info.spanY, maxWidth, null, out);
    }

    /**
     * A widget's preview: its preview image scaled to at most maxWidth (and the preview height),
     * or its icon centred on a tile of its span. preScaledWidthOut gets the width before scaling.
     */
    Bitmap renderWidget(ComponentName provider, int previewImage, int iconId, int spanX, int spanY, int maxWidth,
            Bitmap preview, int[] preScaledWidthOut) {
        Drawable drawable = previewImage != 0 ? loadDrawable(provider.getPackageName(), previewImage) : null;
        int width;
        int height;
        if (drawable != null) {
            width = Math.max(1, drawable.getIntrinsicWidth());
            height = Math.max(1, drawable.getIntrinsicHeight());
        } else {
            int[] size = launcher.getWorkspace().getCellSpanPixels(spanX, spanY, true);
            width = Math.max(1, size[0]);
            height = Math.max(1, size[1]);
        }
        if (preScaledWidthOut != null && preScaledWidthOut.length > 0) {
            preScaledWidthOut[0] = width;
        }
        float scale = 1f;
        if (maxWidth > 0 && width > maxWidth) {
            scale = maxWidth / (float) width;
        }
        if (previewHeight > 0 && height * scale > previewHeight) {
            scale = previewHeight / (float) height;
        }
        int w = Math.max(1, (int) (width * scale));
        int h = Math.max(1, (int) (height * scale));
        Bitmap b = preview != null && preview.getWidth() >= w && preview.getHeight() >= h ? preview
                : Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            drawDrawable(drawable, b, 0, 0, w, h);
        } else {
            // The icon on a translucent tile of the widget's size.
            b.eraseColor(Color.argb(0x44, 0xff, 0xff, 0xff));
            Drawable icon = iconId != 0 ? loadDrawable(provider.getPackageName(), iconId) : null;
            if (icon != null) {
                int size = Math.min(w, h) / 2;
                drawDrawable(icon, b, (w - size) / 2, (h - size) / 2, size, size);
            }
        }
        return b;
    }

    private Bitmap drawIcon(Drawable icon) {
        int size = Math.max(1, launcher.getResources().getDimensionPixelSize(R.dimen.app_icon_size));
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        if (icon != null) {
            drawDrawable(icon, b, 0, 0, size, size);
        }
        return b;
    }

    private Drawable loadDrawable(String packageName, int resId) {
        if (packageName.equals(launcher.getPackageName())) {
            return launcher.getResources().getDrawable(resId);
        }
        return packageManager.getDrawable(packageName, resId, null);
    }

    /** Draws the drawable into the bitmap at x, y with the size w, h. */
    static void drawDrawable(Drawable d, Bitmap bitmap, int x, int y, int w, int h) {
        if (bitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        Rect old = new Rect(d.getBounds());
        d.setBounds(x, y, x + w, y + h);
        d.draw(canvas);
        d.setBounds(old);
        canvas.setBitmap(null);
    }
}
