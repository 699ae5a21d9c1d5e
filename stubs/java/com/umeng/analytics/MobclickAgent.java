// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent:
// delegates to the in-memory recorder com.umeng.a.b.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.a.b;

import java.util.Map;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        b.b(context);
    }

    public static void onPause(Context context) {
        b.a(context);
    }

    public static void onEvent(Context context, String eventId) {
        b.a(context, eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        b.a(context, eventId, attributes);
    }
}
