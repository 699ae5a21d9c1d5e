package com.pelvozo.launcher;

import android.util.DisplayMetrics;

/** Converts density-independent pixels to pixels. */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /** The pixel size of dp on the given display, rounded: 21 dp at density 3 gives 63. */
    public static int pxFromDp(float dp, DisplayMetrics metrics) {
        return Math.round(dp * metrics.density);
    }

    /** Same as pxFromDp. */
    public static int dpToPx(int dp, DisplayMetrics metrics) {
        return pxFromDp(dp, metrics);
    }
}
