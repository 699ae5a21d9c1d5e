// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent:
// records events and page resumes/pauses in memory instead of sending them.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {

    private static final int MAX_RECORDS = 500;
    private static final List<String> records = new ArrayList<String>();

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        record(eventId + " " + attributes);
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
