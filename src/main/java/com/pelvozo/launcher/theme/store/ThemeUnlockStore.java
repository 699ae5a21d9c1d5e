package com.pelvozo.launcher.theme.store;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Premium themes unlocked by installing a recommended app, kept in the prefs file
 * "theme_ad_pref" under "pref_theme_ad_packagename" as entries "theme;;app".
 */
public final class ThemeUnlockStore {

    private ThemeUnlockStore() {
    }

    /** Theme package to the app that unlocked it. */
    public static Map<String, String> getUnlockedPackages(Context context) {
        Map<String, String> unlocked = new HashMap<String, String>();
        Set<String> entries = context.getSharedPreferences("theme_ad_pref", Context.MODE_PRIVATE)
                .getStringSet("pref_theme_ad_packagename", null);
        if (entries != null) {
            for (String entry : entries) {
                int split = entry.indexOf(";;");
                if (split > 0) {
                    unlocked.put(entry.substring(0, split), entry.substring(split + 2));
                }
            }
        }
        return unlocked;
    }
}
