/*
 * Base for listing installed widget providers and their display labels, with one shared instance
 * whose subclass depends on the platform level. Subclasses use the AppWidgetManager and context
 * set up here.
 */
package com.pelvozo.launcher.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import com.pelvozo.launcher.BitmapUtils;

import java.util.List;

public abstract class WidgetLister {
    final AppWidgetManager manager;
    final Context context;

    WidgetLister(Context context) {
        this.context = context;
        manager = AppWidgetManager.getInstance(context);
    }

    public abstract List<AppWidgetProviderInfo> getProviders();

    public abstract String getLabel(AppWidgetProviderInfo providerInfo);

    private static WidgetLister instance;
    private static final Object lock = new Object();

    /**
     * The instance is created under the lock on the first call, from the application context;
     * later calls return it whatever context they pass.
     */
    public static WidgetLister getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {

                if (BitmapUtils.isLollipopOrAbove()) {

                    instance = new ProfileWidgetLister(context.getApplicationContext());
                } else {

                    instance = new LegacyWidgetLister(context.getApplicationContext());
                }
            }
            return instance;
        }
    }
}
