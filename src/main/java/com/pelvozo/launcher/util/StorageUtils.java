package com.pelvozo.launcher.util;

import android.os.Environment;

import java.io.File;

/**
 * The launcher's folder on external storage, under which the stores keep their caches (each
 * caller appends its own hidden sub-folder such as "/.theme/" or "/.picks/"), and small file
 * helpers.
 */
public final class StorageUtils {

    private static final String ROOT_FOLDER = "Example Home";

    private StorageUtils() {
    }

    /** The launcher's folder on external storage, without a trailing slash. */
    public static String getRootPath() {
        return new File(Environment.getExternalStorageDirectory(), ROOT_FOLDER).getAbsolutePath();
    }

    /** The folder holding the app picks cache; same as getRootPath. */
    public static String getPicksRootPath() {
        return getRootPath();
    }

    /** The folder holding changed icons; same as getRootPath. */
    public static String getStoragePath() {
        return getRootPath();
    }

    /** Whether a file or folder exists at path; false for a null path. */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Same as exists. */
    public static boolean fileExists(String path) {
        return exists(path);
    }

    /** Deletes the file at path, if there is one. */
    public static void delete(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /** Same as delete. */
    public static void deleteFile(String path) {
        delete(path);
    }
}
