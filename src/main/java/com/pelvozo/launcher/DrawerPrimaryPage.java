package com.pelvozo.launcher;

import android.content.Context;
import android.util.AttributeSet;

/** The drawer's first page: the tabs of apps (AppsCustomizeTabHost). */
public class DrawerPrimaryPage extends DrawerPage {

    public DrawerPrimaryPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
