/*
 * Saves, shares, looks up and deletes screenshot PNG files in two external-storage directories.
 * Files whose paths come from buildPath live under baseDir, and saveScreenshot, hasScreenshot,
 * deleteScreenshot and insertIntoMediaStore all use them, keyed by the same timestamp string.
 * saveScreenshotPng writes into screenshotDir instead, which is the directory ScreenShotService
 * watches, using the kkscreenshot prefix that its observer accepts. Share images go to one fixed
 * file that each call overwrites.
 */
package com.kk.kkscreenshot.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelvozo.launcher.util.IoUtils;
import com.kk.kkscreenshot.service.ScreenShotService;

import java.io.File;
import java.io.FileOutputStream;

public final class ScreenshotStorage {
	public static String baseDir = String.valueOf(Environment.getExternalStorageDirectory()) + "/ExemplarLauncher/KKScreenShot";
	/**
	 * The trailing slash is included, so callers append a file name directly.
	 */
	public static String screenshotDir = String.valueOf(Environment.getExternalStorageDirectory()) + "/Pictures/Screenshots/";
	
	public static boolean ensureBaseDir() {
		File dir = new File(baseDir);
		// Returns false only when the directory is missing, cannot be created and storage is not
		// mounted. A failed mkdirs on mounted storage still returns true.
		if ((!dir.exists()) && (!dir.mkdirs()) && (!Environment.getExternalStorageState().equals("mounted"))) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true only if creating, compressing and closing the file all finish without an
	 * exception. The quality value of 100 is ignored for PNG, which is lossless.
	 */
	public static boolean saveScreenshot(Bitmap bitmap, String timestamp) {
		boolean bool = false;
		FileOutputStream fos = null;
		try {
			String file = buildPath(timestamp);
			File imagefile = new File(file);
			if (!imagefile.exists()) {
				imagefile.createNewFile();
			}
			fos = new FileOutputStream(imagefile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			bool = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This close runs after the one in the try block, or on its own when an exception
			// skipped that one, and any failure it raises is ignored.
			if (fos != null)
				try {
					fos.close();
				} catch (Exception ex) {
				}
		};
		return bool;
	}
	
	public static boolean saveScreenshotPng(Bitmap bitmap, String timestamp) {
		boolean bool = false;
		FileOutputStream fos = null;
		try {
			String file = screenshotDir + "kkscreenshot" + timestamp + ".png";
			File imagefile = new File(file);
			if (!imagefile.exists()) {
				imagefile.createNewFile();
			}
			fos = new FileOutputStream(imagefile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			bool = true;
		} catch (Exception e) {
			// A failed save also clears the service's own-app flag.
			ScreenShotService.sIsTopSelf = false;
			e.printStackTrace();
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (Exception ex) {
				}
		};
		return bool;
	}
	
	/**
	 * Returns the path of share.png, or an empty string if any step throws.
	 */
	public static String saveShareImage(Bitmap bitmap) {
		FileOutputStream fos = null;
		try {
			String directory = baseDir+"/share";
			File dirFile = new File(directory);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			String file = directory + "/share.png";
			File shareFile = new File(file);
			if(!shareFile.exists()){
				shareFile.createNewFile();
			}
			fos = new FileOutputStream(shareFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(fos);
		}
		return "";
	}

	/**
	 * share.png is deleted first, because the directory can only be removed once it is empty.
	 */
	public static void deleteShareImage() {
		try {
			String directory = baseDir+"/share";
			File dirFile = new File(directory);
			if (dirFile.exists()) {
				String file = directory + "/share.png";
				File shareFile = new File(file);
				if(shareFile.exists()){
					shareFile.delete();
				}
				dirFile.delete();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * For a timestamp T this gives baseDir + "/kkscreenshotT.png".
	 */
	private static String buildPath(String timestamp) {
		return baseDir + "/kkscreenshot" + timestamp + ".png";
	}
	public static boolean hasScreenshot(String timestamp) {
		return new File(buildPath(timestamp)).exists();
	}

	public static boolean deleteScreenshot(String timestamp) {
		File file = new File(buildPath(timestamp));
		if (file.exists()) {
			// Returns false both when the file is absent and when deletion fails.
			return file.delete();
		}
		return false;
	}

	public static void insertIntoMediaStore(Context context, String timestamp) {
		try {
			ContentValues values = new ContentValues();
			// Registers the baseDir path rather than screenshotDir, so this pairs with
			// saveScreenshot. Failures are only printed.
			values.put(MediaStore.Images.ImageColumns.DATA, buildPath(timestamp).toString());
			values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "photo");
			values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
			context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
