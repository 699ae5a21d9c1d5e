/*
 * Holds one clock theme entry: layout id, key, selected flag, whether it comes from the theme
 * package, and its preview view.
 */
package com.kk.kkwidget.clock;

import android.view.View;

public final class ClockTheme {
    int layoutId;
    View view;
    String key;
    boolean selected;
    boolean fromTheme;

    public ClockTheme(final int layoutId, final String key, final boolean selected, final boolean fromTheme) {
        this.layoutId = layoutId;
        this.key = key;
        this.selected = selected;
        this.fromTheme = fromTheme;
    }
}
