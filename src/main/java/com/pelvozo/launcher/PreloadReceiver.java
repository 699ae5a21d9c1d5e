/*
 * Handles a preload broadcast by loading the default favorites into the launcher provider on a
 * background thread. It uses the bundled XML workspace layout named in the intent extra when one
 * matches, and does nothing if the provider does not exist yet.
 */
package com.pelvozo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class PreloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final LauncherProvider provider = LauncherApp.getLauncherProvider();
        if (provider != null) {
            int workspaceResId = 0;
            String workspaceName = intent.getStringExtra("com.pelvozo.launcher.action.EXTRA_WORKSPACE_NAME");
            if (!TextUtils.isEmpty(workspaceName)) {
                // Try to find the set of bundled workspace resources by name
                workspaceResId = context.getResources().getIdentifier(workspaceName, "xml", "com.pelvozo.launcher");
            }
            final int finalWorkspaceResId = workspaceResId;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    provider.loadDefaultFavoritesIfNecessary(finalWorkspaceResId, null);
                }
            }).start();
        }
    }
}
