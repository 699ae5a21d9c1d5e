/*
 * Lists widget providers across every user profile the UserManager reports, and labels each one
 * through the package manager. getProviders adds each profile's list in profile order, so a
 * provider installed in two profiles appears once for each. WidgetLister picks this class on
 * Lollipop and above.
 */
package com.pelvozo.launcher.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.List;

@TargetApi(21)
final class ProfileWidgetLister extends WidgetLister {
    private final UserManager userManager;
    private final PackageManager packageManager;

    ProfileWidgetLister(Context context) {
        super(context);
        packageManager = context.getPackageManager();
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    @Override
    public final List<AppWidgetProviderInfo> getProviders() {
        List<UserHandle> profiles = userManager.getUserProfiles();
        List<AppWidgetProviderInfo> widgets = new ArrayList<>();
        for (UserHandle handle : profiles) {
            widgets.addAll(manager.getInstalledProvidersForProfile(handle));
        }
        return widgets;
    }

    @Override
    public final String getLabel(AppWidgetProviderInfo widget) {
        // The label is loaded through the package manager instead of being read from the label
        // field.
        return widget.loadLabel(packageManager);
    }
}
