package com.pelvozo.launcher;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The installed apps that have a launcher activity, as the model last read them.
 */
public class AllAppsList {

    /** The apps, sorted by name. Read on the main thread; replaced there by the model. */
    public final ArrayList<AppInfo> data = new ArrayList<AppInfo>();

    /** Replaces the apps. */
    void replaceWith(Collection<AppInfo> apps) {
        data.clear();
        data.addAll(apps);
    }
}
