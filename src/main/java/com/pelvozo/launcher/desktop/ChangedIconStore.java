/*
 * Keeps user-chosen replacement icons for app activities, identified by package and class name:
 * the icon path goes in the "change_icon" SharedPreferences file and the bitmap is a PNG file in a
 * hidden folder under the storage path. Preference keys and file names use the same key string.
 * Entries stored under the older key format are moved to the current format the first time
 * getIconPath reads them. removeIcon clears both the preference and the file, and falls back to
 * the older key when no current-format file exists.
 */
package com.pelvozo.launcher.desktop;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.pelvozo.launcher.BitmapUtils;
import com.pelvozo.launcher.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class ChangedIconStore {
	
	/**
	 * Created lazily from the first Context passed to getInstance; contexts passed in later calls
	 * are ignored.
	 */
	private static ChangedIconStore mInstance = null;
	/**
	 * Resolved once, when the class loads.
	 */
	private static final String cacheDir = StorageUtils.getStoragePath() + "/.changeicon";
	private SharedPreferences mPrefs;
			
	private ChangedIconStore(Context context) {
		mPrefs = context.getSharedPreferences("change_icon", 0);
	}
	
	public static ChangedIconStore getInstance(Context context) {
		if(mInstance == null)
			mInstance = new ChangedIconStore(context);
		return mInstance;
	}
	
	/**
	 * The older key is checked first. If an entry is found there, it is removed and written again
	 * under iconKey, so later calls find it through the else branch. Returns null when neither key
	 * holds a path.
	 */
	public final String getIconPath(String packageName, String className) {
		String path = null;
		
		path = mPrefs.getString(legacyKey(packageName, className), null);
		if(path != null) {
			mPrefs.edit().remove(legacyKey(packageName, className)).commit();
			setIconPath(packageName, className, path);
		} else {
			path = mPrefs.getString(iconKey(packageName, className), null);
		}
		
		return path;
	}
	
	public final boolean setIconPath(String packageName, String className, String path) {
		boolean result = false;
		// Empty names are rejected without writing anything. The result is whether commit
		// succeeded.
		if(packageName.equals("") || className.equals("")) return false;
		result = mPrefs.edit().putString(iconKey(packageName, className), path).commit();
		return result;
	}
	
	/**
	 * Only packageName is checked for null; the file name comes entirely from key. The folder is
	 * created on demand.
	 */
	private static File iconFile(String packageName, String key) {
		if(packageName == null) return null;
		
		File dir = new File(cacheDir);
		
		if(!dir.exists()) {
			dir.mkdirs();
		}
		
		File file = new File(dir, key);
		
		return file;
	}
	
	// Older key format; entries found under it are moved to iconKey when read.
	private static String legacyKey(String packageName, String className) {
		// Example: "com.a" and "Main" give "com.a:Main".
		String key = packageName;
		if(className != null) {
			key += ":" + className;
		}
		return key;
	}
	
	/**
	 * Example: "com.a" and "Main" give "com.a_Main"; a null className gives just "com.a".
	 */
	private static String iconKey(String packageName, String className) {
		String key = packageName;
		if(className != null) {
			key += "_" + className;
		}
		return key;
	}
		
	public static Bitmap loadIconBitmap(String packageName, String className) {
		return BitmapUtils.decodeFile(iconFile(packageName, iconKey(packageName, className)).getAbsolutePath());
	}
	
	public static Bitmap loadLegacyIconBitmap(String packageName, String className) {
		return BitmapUtils.decodeFile(iconFile(packageName, legacyKey(packageName, className)).getAbsolutePath());
	}
	
	/**
	 * Opening the stream creates or truncates the file, so a null bitmap leaves an empty file.
	 * Exceptions are swallowed. PNG ignores the quality value of 100.
	 */
	public static void saveIconBitmap(Bitmap bitmap, String packageName, String className) {
		
		
		String tmp = "saveBmp,pkg=" + packageName + "//cls=" + className;
		
		OutputStream out = null;
		try {
			out = new FileOutputStream(iconFile(packageName, iconKey(packageName, className)));
			if(bitmap != null)
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {} finally {
			try {
				out.close();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * The current-key preference is always removed. When the current file exists it is deleted and
	 * true is returned. Otherwise the older key's preference and file are tried, and false is
	 * returned only when neither file exists.
	 */
	public final boolean removeIcon(String packageName, String className) {
		boolean ret = true;
		mPrefs.edit().remove(iconKey(packageName, className)).commit();
		File file = iconFile(packageName, iconKey(packageName, className));
		if(file.exists()) {
			file.delete();
		} else {
			mPrefs.edit().remove(legacyKey(packageName, className)).commit();
			file = iconFile(packageName, legacyKey(packageName, className));
			if(file.exists()) {
				file.delete();
			} else {
				ret = false;
			}
		}
		return ret;
	}
}
