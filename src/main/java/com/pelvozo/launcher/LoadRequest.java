package com.pelvozo.launcher;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The previews of one edit-mode page to load: its items, the preview size, the steps LoadTask
 * runs, and the bitmaps made.
 */
final class LoadRequest {

    enum Type {
        LoadWidgetPreviewData
    }

    int page;
    ArrayList<Object> items;
    ArrayList<Bitmap> generatedImages;
    int maxImageWidth;
    int maxImageHeight;
    TaskListener backgroundCallback;
    TaskListener postExecuteCallback;
    WidgetPreviewRenderer widgetPreviewRenderer;

    LoadRequest(int page, ArrayList<Object> items, int cellWidth, int cellHeight, TaskListener background,
            TaskListener postExecute, WidgetPreviewRenderer renderer) {
        this.page = page;
        this.items = items;
        this.generatedImages = new ArrayList<Bitmap>();
        this.maxImageWidth = cellWidth;
        this.maxImageHeight = cellHeight;
        this.backgroundCallback = background;
        this.postExecuteCallback = postExecute;
        this.widgetPreviewRenderer = renderer;
    }

    /** Recycles the bitmaps made when the load was cancelled (they were never shown). */
    void cleanup(boolean cancelled) {
        if (generatedImages != null) {
            if (cancelled) {
                for (Bitmap b : generatedImages) {
                    if (b != null) {
                        b.recycle();
                    }
                }
            }
            generatedImages.clear();
        }
    }
}
