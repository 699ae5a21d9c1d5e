package com.kk.kkwidget.freestyle.util;

import android.content.ComponentName;

/**
 * One app placed in a free-style widget: the slot it sits in and the activity it starts.
 */
public class FreeStyleAppInfo {
    private final int position;
    private final ComponentName componentName;

    public FreeStyleAppInfo(int position, ComponentName componentName) {
        this.position = position;
        this.componentName = componentName;
    }

    /** The slot number, from 0. */
    public int getPosition() {
        return position;
    }

    /** The same as getPosition. */
    public int getIndex() {
        return position;
    }

    public ComponentName getComponentName() {
        return componentName;
    }
}
