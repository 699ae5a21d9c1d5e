package com.pelvozo.launcher.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;

/**
 * The prompt shown when a long press hits the locked desktop ("Lock desktop" setting).
 */
public final class LockPromptUtils {

    private LockPromptUtils() {
    }

    /**
     * Tells that the desktop is locked and offers to unlock it. Unlocking makes the desktop
     * editable again and then runs onUnlocked, if not null (e.g. to retry the long press).
     */
    public static void showUnlockPrompt(final Context context, final Runnable onUnlocked) {
        new AlertDialog.Builder(context, R.style.HoloLightAlertDialog)
                .setTitle("Desktop locked")
                .setMessage("Items on the desktop can't be moved, added or removed while it is locked.")
                .setPositiveButton("Unlock", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LauncherSettings.setDesktopEditable(context, true);
                        if (onUnlocked != null) {
                            onUnlocked.run();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
