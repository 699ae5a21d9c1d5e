/*
 * Downloads the locker theme config and its preview images into a locker subfolder of the theme
 * storage, running as an IntentService. startUpdate passes the version held in default
 * preferences. onHandleIntent fetches the server JSON; when the server version is newer or no
 * cached file exists, it rewrites the cache, stores the new version and fetches a preview for each
 * theme. Unlike the other two services here it keeps no new-content flag and sends no broadcast.
 */
package com.pelvozo.launcher.theme.store.config;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.pelvozo.launcher.util.HttpRequestUtils;
import com.pelvozo.launcher.util.StorageUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class LockerThemeConfigService extends IntentService {

	/**
	 * onHandleIntent ignores intents whose action is not exactly this string.
	 */
	static final String ACTION_GET_THEME_CONFIG = "play.google.com/store/apps/developer?id=ExampleDev.ACTION_GET_THEME_CONFIG";

	private static final String URL_THEME_CONFIG = "https://203.0.113.10/locker/theme/theme_config.txt";

	/**
	 * Key for both the intent extra and the stored version in default preferences; 0 means none
	 * stored.
	 */
	private static final String KEY_LOCKER_VERSION = "extra_locker_version";

	private static final String TAG = "ThemeConfigService";

	public LockerThemeConfigService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null
				|| !ACTION_GET_THEME_CONFIG.equals(intent
						.getAction())) {
			return;
		}
		try {
			int currentVersion = intent.getIntExtra(KEY_LOCKER_VERSION, 0);
			String themeConfigString = HttpRequestUtils.request(
					URL_THEME_CONFIG, new Bundle());
			JSONObject themeConfigJson = new JSONObject(themeConfigString);
			int serverVersion = themeConfigJson.getInt("config_version");// 服务器选单版本
			boolean needDownload = true;
			int localConfigExist = 1;
			File configFile = new File(getConfigFilePath());
			// Creating an empty cache file here forces a download on this run even when the
			// versions are equal.
			if (!configFile.exists()) {
				needDownload = true;
				configFile.getParentFile().mkdirs();
				configFile.createNewFile();
				localConfigExist = 0;
			}

			if (currentVersion < serverVersion || localConfigExist == 0) {
				needDownload = true;
			} else {
				needDownload = false;
			}
			if (needDownload) {
				// 保存配置文件
				BufferedWriter writer = null;
				try {
					writer = new BufferedWriter(new FileWriter(configFile));
					writer.write(themeConfigString);
					writer.flush();
				} finally {
					writer.close();
				}
				// 保存新的配置版本
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putInt(KEY_LOCKER_VERSION, serverVersion).commit();
				// The version is stored before the previews are fetched, so a preview that fails
				// now is fetched again only after the server version goes up.
				JSONArray themesJsonArray = themeConfigJson
						.getJSONArray("themes");
				for (int i = 0; i < themesJsonArray.length(); i++) {
					JSONObject eachTheme = themesJsonArray.getJSONObject(i);
					final String icon = eachTheme.optString("theme_preview");
					String pkgName = eachTheme.optString("package_name");
					// Themes whose preview file already exists are skipped inside the call; the
					// returned bitmap is not used.
					downloadThemePreview(icon, pkgName);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Saves the image at icon as a PNG named by pkgName under the locker icon directory and
	 * returns it. Returns null when pkgName resolves outside that directory, when the file already
	 * exists, or when download or decoding fails.
	 */
	private static Bitmap downloadThemePreview(String icon, String pkgName) {
		HttpURLConnection connection = null;
		InputStream is = null;
		OutputStream os = null;
		Bitmap bm = null;
		File iconFile = null;
		boolean created = false;
		try {
			String localPath = getIconPath(pkgName);
			iconFile = new File(localPath);
			File iconDir = new File(getThemesDir() + "icon/");
			if (!iconFile.getCanonicalPath().startsWith(
					iconDir.getCanonicalPath() + File.separator)) {
				return null;
			}
			if (!iconFile.exists()) {
				iconFile.getParentFile().mkdirs();
				iconFile.createNewFile();
				// Marks the file as made by this call, so the finally block deletes only a file it
				// created, never a preview that was already there.
				created = true;
			} else {
				// 预览图已存在，不再下载
				return null;
			}
			// get img from network
			URL url = new URL(icon);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			is = connection.getInputStream();
			// save img to local
			os = new FileOutputStream(iconFile);
			bm = BitmapFactory.decodeStream(is);
			if (bm != null) {
				bm.compress(Bitmap.CompressFormat.PNG, 100, os);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
			try {
				os.close();
			} catch (Exception e) {
			}
			// An empty or undecodable file left behind would make the existence check skip this
			// preview on every later run, hence the delete.
			if (created && bm == null) {
				iconFile.delete();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bm;
	}

	/**
	 * Returns only the first line of the cached locker config; throws when the file cannot be
	 * opened.
	 */
	public static String readCachedConfig() throws Exception {
		File configFile = new File(getConfigFilePath());
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(configFile));
			return reader.readLine();
		} finally {
			reader.close();
		}
	}

	public static String getIconPath(String pkgName) {
		return getThemesDir() + "icon/" + pkgName;
	}

	private static String getConfigFilePath() {
		return getThemesDir() + "theme_config";
	}

	private static String getThemesDir() {
		// Same root as ThemeConfigService but one folder deeper, so the config files and icon
		// folders stay apart: root + "/.theme/locker/icon/pkg" here versus root +
		// "/.theme/icon/pkg" there.
		return StorageUtils.getRootPath() + "/.theme/locker/";
	}

	public static void startUpdate(Context context) {
		int currentVersion = PreferenceManager.getDefaultSharedPreferences(
				context).getInt(KEY_LOCKER_VERSION, 0);
		Intent service = new Intent(context, LockerThemeConfigService.class);
		service.setAction(ACTION_GET_THEME_CONFIG);
		service.putExtra(KEY_LOCKER_VERSION, currentVersion);
		context.startService(service);
	}
}
