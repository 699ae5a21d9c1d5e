package com.pelvozo.launcher;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.pelvozo.launcher.setting.SettingsHelper;

/** Starts the sidebar service when the sidebar and its drag handle are enabled. */
final class LauncherApplication$2 implements Runnable {
    /**
     * Both the sidebar setting and drag_handle_enable must be on; drag_handle_enable defaults to
     * false.
     */
    final LauncherApplication application;

    LauncherApplication$2(LauncherApplication application) {
        this.application = application;
    }

    public final void run() {
        // Any exception is swallowed, so a failed start cannot end the loader thread.
        try {
            boolean sideBarEnabled = PreferenceManager.getDefaultSharedPreferences(LauncherApplication.appContext).getBoolean("drag_handle_enable", false);
            if (SettingsHelper.isSidebarEnabled(LauncherApplication.getAppContext()) && sideBarEnabled) {
                Intent i = new Intent("com.pelvozo.launcher.LauncherService.ACTION_SIDEBAR");
                i.setPackage(application.getPackageName());
                i.setFlags(300);
                application.startService(i);
            }
        } catch (Exception e) {
        }
    }
}
