// Stand-in for the obfuscated Umeng analytics SDK com.umeng.a (class b, its
// MobclickAgent): records events and page resumes/pauses in memory instead of sending them.
package com.umeng.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class b {

    private static final int MAX_RECORDS = 500;
    private static final List<String> records = new ArrayList<String>();

    private b() {
    }

    /** Event without attributes. */
    public static void a(Context context, String eventId) {
        record(eventId);
    }

    /** Event with attributes. */
    public static void a(Context context, String eventId, Map<String, String> attributes) {
        record(eventId + " " + attributes);
    }

    /** Page resumed. */
    public static void b(Context context) {
        record("resume " + context.getClass().getName());
    }

    /** Page paused. */
    public static void a(Context context) {
        record("pause " + context.getClass().getName());
    }

    /** A copy of the latest records, oldest first. */
    public static List<String> records() {
        synchronized (records) {
            return new ArrayList<String>(records);
        }
    }

    private static void record(String entry) {
        synchronized (records) {
            if (records.size() >= MAX_RECORDS) {
                records.remove(0);
            }
            records.add(entry);
        }
    }
}
