/*
 * Lists widget providers for the current user only and labels each one with its stored label,
 * trimmed; WidgetLister picks it below Lollipop.
 */
package com.pelvozo.launcher.widget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import java.util.List;

final class LegacyWidgetLister extends WidgetLister {
    LegacyWidgetLister(Context context) {
        super(context);
    }

    @Override
    public final List<AppWidgetProviderInfo> getProviders() {
        return manager.getInstalledProviders();
    }

    @Override
    public final String getLabel(AppWidgetProviderInfo widget) {
        return widget.label.trim();
    }
}
