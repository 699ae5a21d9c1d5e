package com.pelvozo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The drawer's stack of pages (DrawerPrimaryPage and the pages over it). Other views laid over
 * the top page, such as the app search panels, are its overlays.
 */
public class DrawerContainer extends FrameLayout {

    public DrawerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The children over the topmost drawer page. */
    public int getOverlayChildCount() {
        int count = 0;
        for (int i = getChildCount() - 1; i >= 0 && !(getChildAt(i) instanceof DrawerPage); i--) {
            count++;
        }
        return count;
    }
}
