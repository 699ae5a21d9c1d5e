package com.kk.switchwidget.switches;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.pelvozo.launcher.util.AppUtils;

/**
 * From Android 6.0 writing the system settings needs a permission the user grants on its own
 * screen. Switches that write them ask here first.
 */
final class SettingsAccess {

    private SettingsAccess() {
    }

    /** True when the system settings may be written; otherwise opens the screen that grants it. */
    static boolean ensureWritable(Context context) {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
            AppUtils.startActivitySafely(context, new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())));
            return false;
        }
        return true;
    }
}
