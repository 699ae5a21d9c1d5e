package com.pelvozo.launcher;

import android.content.Context;
import android.util.AttributeSet;

/** A third page of the drawer container, over the second. */
public class DrawerTertiaryPage extends DrawerPage {

    public DrawerTertiaryPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
