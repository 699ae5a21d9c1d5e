package com.pelvozo.launcher.util;

import android.util.Log;

import com.pelvozo.launcher.debug.DebugHelper;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Trace logging that also goes into the debug log file while debug mode is on. */
public final class Slog {

    private Slog() {
    }

    /**
     * Logs msg under tag through android.util.Log and, in debug mode, appends it to the debug
     * log as a line "MM-dd HH:mm:ss.SSS tag: msg". A failed write is ignored.
     */
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
        String path = DebugHelper.getLogPath();
        if (!DebugHelper.isEnabled() || path == null) {
            return;
        }
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            writer = new FileWriter(path, true);
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // the debug log is best effort
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }
}
