package com.kk.kkwidget.rahmen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The photo frame widget's settings and broadcasts. Each frame is kept under its widget id in
 * prefs "rahmen_widget_pref" as "photoFileName;style"; the photo file is one of
 * ImageFileUtils'.
 */
public final class FrameWidgetHelper {

    /** Sent by SelectRahmenActivity for a new frame; edit mode then places the widget. */
    public static final String ACTION_WIDGET_CREATED = "com.kk.kkwidget.rahmen.ACTION_WIDGET_CREATED";
    /** Sent when the frame of EXTRA_WIDGET_ID changed or was placed; that widget shows it again. */
    public static final String ACTION_WIDGET_UPDATED = "com.kk.kkwidget.rahmen.ACTION_WIDGET_UPDATED";
    public static final String EXTRA_WIDGET_ID = "widget_id";
    public static final String EXTRA_IS_DROP_WIDGET = "is_drop_widget";
    public static final String EXTRA_IS_UPDATE_WIDGET = "is_update_widget";
    public static final int INVALID_WIDGET_ID = -1;

    /** Frame colours by style: white, black, wood. */
    static final int[] FRAME_COLORS = { 0xFFFFFFFF, 0xFF202020, 0xFF8B5A2B };

    private static final String PREFS_NAME = "rahmen_widget_pref";

    private FrameWidgetHelper() {
    }

    static void saveFrame(Context context, int widgetId, String photoName, int style) {
        prefs(context).edit().putString(String.valueOf(widgetId), photoName + ";" + style).commit();
    }

    /** The photo file name of the frame, or null when the frame has none yet. */
    static String getPhoto(Context context, int widgetId) {
        String[] frame = prefs(context).getString(String.valueOf(widgetId), "").split(";");
        return frame.length == 2 ? frame[0] : null;
    }

    /** The frame style (index into FRAME_COLORS), 0 when none is saved. */
    static int getStyle(Context context, int widgetId) {
        String[] frame = prefs(context).getString(String.valueOf(widgetId), "").split(";");
        return frame.length == 2 ? Integer.parseInt(frame[1]) : 0;
    }

    /** Tells the frame widget with this id, just placed on the home screen, to show its photo. */
    public static void notifyWidgetAdded(Context context, int widgetId) {
        context.sendBroadcast(new Intent(ACTION_WIDGET_UPDATED).putExtra(EXTRA_WIDGET_ID, widgetId));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
