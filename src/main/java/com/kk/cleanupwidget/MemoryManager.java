package com.kk.cleanupwidget;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Memory figures of the device, in bytes, and the cleaner that frees memory by ending the
 * processes of other apps that run in the background.
 */
public final class MemoryManager {

    private MemoryManager() {
    }

    /** The device's RAM: MemTotal of /proc/meminfo (kB) in bytes, or 0 when it cannot be read. */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("\\D+", "")) * 1024L;
                }
            }
        } catch (IOException | NumberFormatException e) {
        }
        return 0;
    }

    /** The memory the system can still give to apps (MemoryInfo.availMem). */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.availMem;
    }

    /** Same as getAvailableMemory. */
    public static long getFreeMemory(Context context) {
        return getAvailableMemory(context);
    }

    /**
     * Kills the background processes (importance below service) of every package but this one,
     * as ActivityManager.killBackgroundProcesses allows.
     */
    public static void clean(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                    || process.pkgList == null) {
                continue;
            }
            for (String packageName : process.pkgList) {
                if (!packageName.equals(context.getPackageName())) {
                    am.killBackgroundProcesses(packageName);
                }
            }
        }
    }

    /** Same as clean. */
    public static void cleanMemory(Context context) {
        clean(context);
    }

    /** Same as clean. */
    public static void clearMemory(Context context) {
        clean(context);
    }

    /** Same as clean. */
    public static void releaseMemory(Context context) {
        clean(context);
    }
}
