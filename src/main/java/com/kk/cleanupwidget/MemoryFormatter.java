package com.kk.cleanupwidget;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Writes a memory size in bytes the way the cleaners show it: "512MB", "1.5GB". */
public final class MemoryFormatter {

    private MemoryFormatter() {
    }

    /** Whole megabytes below 1 GB (whole kilobytes below 1 MB), else gigabytes with one decimal. */
    public static String format(long bytes) {
        if (bytes >= 1L << 30) {
            return new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US))
                    .format(bytes / (double) (1L << 30)) + "GB";
        }
        if (bytes >= 1L << 20) {
            return (bytes >> 20) + "MB";
        }
        return (bytes >> 10) + "KB";
    }

    /** Same as format. */
    public static String formatSize(long bytes) {
        return format(bytes);
    }
}
