/*
 * Backup agent whose onCreate adds no helpers, so nothing is registered here for backup or
 * restore.
 */
package com.pelvozo.launcher;

import android.app.backup.BackupAgentHelper;

public class LauncherBackupAgentHelper extends BackupAgentHelper {

    @Override
    public void onCreate() {
    }
}
