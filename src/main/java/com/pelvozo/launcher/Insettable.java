package com.pelvozo.launcher;

import android.graphics.Rect;

/**
 * A view that lays itself out around the system bars: the launcher hands it the window insets.
 */
public interface Insettable {
    void setInsets(Rect insets);
}
