package com.pelvozo.launcher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Bundle;

/**
 * A system app widget offered in edit mode and waiting to be added (itemType 4). While it is
 * dragged, its widget id is bound and its host view is made ahead of the drop.
 */
public class WidgetHolder extends ShortcutItemInfo {

    public AppWidgetProviderInfo providerInfo;
    /** The view made for the bound widget id, before the drop places it. */
    public AppWidgetHostView hostView;
    /** The size options sent with the bind (appWidgetMinWidth ... appWidgetMaxHeight). */
    public Bundle options;
    /** The provider's preview image resource, 0 when it has none. */
    public int flags;
    /** The provider's icon resource, drawn when there is no preview image. */
    public int previewSeed;

    public WidgetHolder(AppWidgetProviderInfo info) {
        itemType = ITEM_TYPE_APPWIDGET;
        providerInfo = info;
        componentName = info.provider;
        flags = info.previewImage;
        previewSeed = info.icon;
    }

    /** A copy of another holder, sharing its provider, options and host view. */
    public WidgetHolder(WidgetHolder copy) {
        super(copy);
        providerInfo = copy.providerInfo;
        hostView = copy.hostView;
        options = copy.options;
        flags = copy.flags;
        previewSeed = copy.previewSeed;
    }
}
