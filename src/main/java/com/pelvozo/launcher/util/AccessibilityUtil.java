package com.pelvozo.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Reads which accessibility services the user has turned on.
 */
public final class AccessibilityUtil {

    private AccessibilityUtil() {
    }

    /**
     * True when accessibility is on and the service, given flattened as "pkg/cls", is among
     * the enabled services.
     */
    public static boolean isServiceEnabled(Context context, String service) {
        ComponentName wanted = ComponentName.unflattenFromString(service);
        if (wanted == null || Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return false;
        }
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String entry : splitter) {
            if (wanted.equals(ComponentName.unflattenFromString(entry))) {
                return true;
            }
        }
        return false;
    }
}
