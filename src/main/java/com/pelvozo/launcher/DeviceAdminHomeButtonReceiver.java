/*
 * Shows a long toast from a string resource whenever device admin for this app is enabled or
 * disabled; both callbacks go through one static helper.
 */
package com.pelvozo.launcher;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class DeviceAdminHomeButtonReceiver extends DeviceAdminReceiver {

    /**
     * Uses the context passed to the callback, so the receiver keeps no stored state.
     */
    private static void showToast(Context context, CharSequence msg) {
        // Show the Toast
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast(context, context.getString(R.string.pref_home_button_enable));
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showToast(context, context.getString(R.string.pref_home_button_disable));
    }
}
