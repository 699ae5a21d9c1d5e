package com.pelvozo.launcher.util;

import android.content.Context;
import android.content.res.Resources;

import com.pelvozo.launcher.R;

/** Preference summaries for list values. */
public final class SummaryFormatter {

    private SummaryFormatter() {
    }

    /**
     * The label shown for a drawer slide orientation value: the entry paired with it in
     * R.array.drawer_slide_orientation_entries ("Horizontal" gives "Horizontal" in English), or
     * the value itself when it is not in the list.
     */
    public static String getSummary(Context context, String value) {
        Resources res = context.getResources();
        String[] values = res.getStringArray(R.array.drawer_slide_orientation_values);
        String[] entries = res.getStringArray(R.array.drawer_slide_orientation_entries);
        for (int i = 0; i < values.length && i < entries.length; i++) {
            if (values[i].equals(value)) {
                return entries[i];
            }
        }
        return value;
    }
}
