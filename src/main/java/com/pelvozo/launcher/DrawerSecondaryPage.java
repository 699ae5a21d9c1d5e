package com.pelvozo.launcher;

import android.content.Context;
import android.util.AttributeSet;

/** A second page of the drawer container, over the first. */
public class DrawerSecondaryPage extends DrawerPage {

    public DrawerSecondaryPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
