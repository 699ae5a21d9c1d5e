package com.pelvozo.launcher.debug;

import android.app.Activity;
import android.app.Application;

import com.pelvozo.launcher.util.DeviceInfo;
import com.pelvozo.launcher.util.IoUtils;
import com.pelvozo.launcher.util.StorageUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Debug mode, which the user turns on to send a log. While it is on, the log file
 * (getLogPath) collects a description of the app and device, a dump of the logcat so far, and
 * every Slog line written after it. The file is appended to across launches.
 */
public final class DebugHelper {

    private static final String LOG_FILE = "/debug/launcher_log.txt";

    private static volatile boolean enabled;
    private static volatile String logPath;

    private DebugHelper() {
    }

    public static boolean isDebugMode() {
        return enabled;
    }

    /** Same as isDebugMode. */
    public static boolean isEnabled() {
        return isDebugMode();
    }

    /** The debug log file, or null while debug mode is off. */
    public static String getLogPath() {
        return enabled ? logPath : null;
    }

    /**
     * Turns debug mode on: writes the app and device description to the log file under the
     * storage root, then starts logcat dumping the log so far into it. Throws IOException when
     * the file cannot be written (debug mode then stays off) or logcat cannot be started (debug
     * mode is on, without the dump).
     */
    public static void enableDebug(Application app) throws IOException {
        File file = new File(StorageUtils.getRootPath() + LOG_FILE);
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file, true);
        try {
            writer.write(DeviceInfo.getDeviceInfo(app));
        } finally {
            IoUtils.closeQuietly(writer);
        }
        logPath = file.getAbsolutePath();
        enabled = true;
        Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "time", "-f", logPath});
    }

    /** Same as enableDebug(Application), for a settings screen; a failure is ignored. */
    public static void enableDebug(Activity activity) {
        try {
            enableDebug(activity.getApplication());
        } catch (IOException e) {
            // debug mode stays as far as it got; see enableDebug(Application)
        }
    }
}
