/*
 * Keeps a locally cached "picks" config and its icons in step with a server copy, running on an
 * IntentService worker thread. Callers start it through startUpdate or startUpdateWithAgent, which
 * pass the stored config version. onHandleIntent fetches the server JSON and compares versions;
 * when an update is needed it rewrites the cached file, downloads each pick's icon and hands links
 * outside the app store to RedirectResolverTask for redirect resolution. A boolean "new picks"
 * flag in a multi-process preferences file, read by hasNewPicks and isPicksPending, records that a
 * newer config has been seen but not yet applied, and each change to it is broadcast.
 */
package com.pelvozo.launcher.theme.store.config;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelvozo.launcher.util.HttpRequestUtils;
import com.pelvozo.launcher.util.StorageUtils;
import com.kk.ad.AdAppRecommendActivity;
import com.kk.ad.RedirectUtils;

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
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppPicksConfigService extends IntentService {

	static final String ACTION_GET_APP_PICKS_CONFIG = "com.pelvozo.launcher.ACTION_GET_APP_PICKS_CONFIG";

	private static final String PICKS_CONFIG_URL = "https://cdn.example/app_picks_config.txt";

	/**
	 * Same file name as ThemeConfigService.THEME_PREF_FILE, so both new-content flags live in one
	 * preferences file under different keys.
	 */
	public static final String PICKS_PREF_FILE = "store_pref_file";

	private static final String KEY_PICKS_NEW = "PICKS_NEW";

	/**
	 * Used both as the intent extra name and as the key of the stored version in default shared
	 * preferences; 0 there means no config has been applied yet.
	 */
	private static final String KEY_PICKS_VERSION = "extra_picks_version";

	final static String EXTRA_USERAGENT = "EXTRA_USERAGENT";

	private static final String TAG = "AppPicksConfigService";

	public AppPicksConfigService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null
				|| !ACTION_GET_APP_PICKS_CONFIG.equals(intent.getAction())) {
			return;
		}

		try {
			// Version the caller read from default preferences; 0 when absent, so any positive
			// server version counts as newer.
			int currentVersion = intent.getIntExtra(KEY_PICKS_VERSION, 0);
			String userAgent = intent.getStringExtra(EXTRA_USERAGENT);
			boolean onlyGetIfNew = intent.getBooleanExtra(
					"extra_picks_only_if_new_version", false);
			// Any exception thrown from here on ends the run in the empty catch at the end, before
			// the version is saved, so the next start tries again.
			String picksConfigString = HttpRequestUtils.request(PICKS_CONFIG_URL, new Bundle());
			JSONObject picksConfigJson = new JSONObject(picksConfigString);
			int serverVersion = picksConfigJson.getInt("config_version");// 服务器选单版本
			boolean needDownload = true;
			int localConfigExist = 1;
			File configFile = new File(getConfigFilePath());
			// A missing cache file is created empty and forces a download even when the versions
			// match, e.g. stored 5, server 5, no file still downloads.
			if (!configFile.exists()) {
				needDownload = true;
				configFile.getParentFile().mkdirs();
				configFile.createNewFile();
				localConfigExist = 0;
			}

			if (currentVersion < serverVersion || localConfigExist == 0) {
				needDownload = true;
				// The flag is raised before the onlyGetIfNew check, so a check-only run still
				// leaves hasNewPicks true.
				setPicksNew(this, true);
			} else {
				needDownload = false;
			}
			if (needDownload) {
				// Check-only run: announce that a newer config exists and stop without caching, so
				// the stored version stays old and a later full run still downloads.
				if (onlyGetIfNew) {
					sendBroadcast(new Intent("com.pelvozo.launcher.ACTION_APP_PICKS_IS_NEW"));
					return;
				}
				// 保存配置文件
				BufferedWriter writer = null;
				try {
					// Overwrites the cache with the raw server text; readCachedConfig later
					// returns only its first line.
					writer = new BufferedWriter(new FileWriter(configFile));
					writer.write(picksConfigString);
					writer.flush();
				} finally {
					writer.close();
				}
				JSONArray themesJsonArray = picksConfigJson.getJSONArray("picks");
				ArrayList<String> unInstalledUrls = new ArrayList<String>();
				for (int i = 0; i < themesJsonArray.length(); i++) {
					JSONObject eachTheme = themesJsonArray.getJSONObject(i);
					final String icon = eachTheme.optString("icon");
					String pkgName = eachTheme.optString("pkg_name");
					int iconChanged = eachTheme.optInt("is_icon_changed", 0);
					boolean isIconChanged = iconChanged == 1;
					// Downloads only when the icon file is missing or is_icon_changed is 1; the
					// returned bitmap is not used here.
					downloadIcon(icon,pkgName,isIconChanged);
					String marketUrl = eachTheme.optString("market_url");
					// Links that point at neither the Play web site nor a market: URI go to
					// redirect resolution; optString gives an empty string for a missing
					// market_url, which resolveUninstalledUrls then skips.
					if (!marketUrl.contains("play.google.com") && !marketUrl.contains("market://")) {
						unInstalledUrls.add(marketUrl);
					}
				}
				// 解析非应用市场的链接，跳过已经保存过的
				resolveUninstalledUrls(unInstalledUrls,userAgent);
				// 保存新的配置版本
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putInt(KEY_PICKS_VERSION, serverVersion).commit();
				// Redirects resolve in background tasks, so this broadcast and the flag reset
				// below happen without waiting for them.
				sendBroadcast(new Intent(
						"com.pelvozo.launcher.ACTION_UPDATE_APP_PICKS"));
				// Clearing the flag sends the icon-change broadcast a second time in this run.
				setPicksNew(this, false);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Starts one RedirectResolverTask per non-empty URL not yet recorded; a URL counts as recorded
	 * when it is a substring of any saved entry, which onPostExecute stores as
	 * "original;;resolved", e.g. url "u1" matches saved "u1;;u2".
	 */
	private void resolveUninstalledUrls(ArrayList<String> unInstalledUrls,String userAgent) {
		Set<String> hadSavedUrls = AdAppRecommendActivity.getParseUrls(AppPicksConfigService.this);
		for (String url : unInstalledUrls) {
			if (!TextUtils.isEmpty(url)) {
				boolean shouldParse = true;
				if (hadSavedUrls != null) {
					boolean hadSaved = false;
					for (String saved : hadSavedUrls) {
						if (saved.contains(url)) {
							hadSaved = true;
						}
					}
					if (hadSaved) {
						shouldParse = false;
					}
				}
				if (shouldParse) {
					new RedirectResolverTask(url).execute(userAgent);
				}
			}
		}
	}

	/**
	 * Saves the image at icon as a PNG under the picks icon directory and returns the bitmap, or
	 * null when nothing was stored. It returns null early if pkgName resolves outside that
	 * directory (for example one containing "../"), if the file exists and isIconChanged is false,
	 * or if an outdated file cannot be deleted.
	 */
	public static Bitmap downloadIcon(String icon, String pkgName,
			boolean isIconChanged) {
		HttpURLConnection connection = null;
		InputStream is = null;
		OutputStream os = null;
		Bitmap bm = null;
		File pendingFile = null;
		try {
			String localPath = getIconPath(pkgName);
			File iconFile = new File(localPath);
			File iconDir = new File(getPicksDir() + "icon/");
			if (!iconFile.getCanonicalPath().startsWith(
					iconDir.getCanonicalPath() + File.separator)) {
				return null;
			}
			if (!iconFile.exists()) {
				iconFile.getParentFile().mkdirs();
				iconFile.createNewFile();
			} else if (isIconChanged) {
				// 服务器的图标有变化，把原来的删除。
				if (iconFile.delete()) {
					iconFile.createNewFile();
				} else {
					return null;
				}
			} else {
				// icon 已存在，并且不需要更新
				return null;
			}
			// From here the file exists but is empty, so if decoding fails bm stays null and the
			// finally block deletes it, keeping a blank icon from counting as present next run.
			pendingFile = iconFile;
			// get img from network
			URL url = new URL(icon);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			is = connection.getInputStream();
			// save img to local
			os = new FileOutputStream(iconFile);
			// Decoding yields null for data that is not an image, which leads to the file being
			// removed below.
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
			if (bm == null && pendingFile != null) {
				pendingFile.delete();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bm;
	}

	/**
	 * Returns only the first line of the cached config; throws when the file cannot be opened.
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
		return getPicksDir() + "icon/" + pkgName;
	}

	private static String getConfigFilePath() {
		return getPicksDir() + "qiniu_app_picks_config";
	}

	private static String getPicksDir() {
		return StorageUtils.getPicksRootPath() + "/.picks/";
	}

	/**
	 * onlyIfHasNew true makes the service only raise the new flag and broadcast, without caching
	 * anything.
	 */
	public static void startUpdate(Context context, boolean onlyIfHasNew) {
		int currentVersion = PreferenceManager.getDefaultSharedPreferences(
				context).getInt(KEY_PICKS_VERSION, 0);
		Intent service = new Intent(context, AppPicksConfigService.class);
		service.setAction(ACTION_GET_APP_PICKS_CONFIG);
		service.putExtra(KEY_PICKS_VERSION, currentVersion);
        service.putExtra("extra_picks_only_if_new_version", onlyIfHasNew);
		context.startService(service);
	}

    /**
     * Runs a full update, since the check-only extra is absent and reads as false, and passes
     * agent on as the user-agent extra.
     */
    public static void startUpdateWithAgent(Context context,String agent){
        int currentVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                KEY_PICKS_VERSION, 0);
        Intent service = new Intent(context, AppPicksConfigService.class);
        service.putExtra(EXTRA_USERAGENT,agent);
        service.setAction(ACTION_GET_APP_PICKS_CONFIG);
        service.putExtra(KEY_PICKS_VERSION, currentVersion);
        context.startService(service);
    }

	/**
	 * MODE_MULTI_PROCESS lets other processes see the change; commit writes synchronously before
	 * the broadcast goes out.
	 */
	public static void setPicksNew(Context context, boolean newPicks) {
		SharedPreferences preferences = context.getSharedPreferences(
				PICKS_PREF_FILE, Context.MODE_MULTI_PROCESS);
		preferences.edit().putBoolean(KEY_PICKS_NEW, newPicks).commit();
		context.sendBroadcast(new Intent("com.pelvozo.launcher.ACTION_KK_PICKS_ICON_CHANGE"));
	}

	public static boolean hasNewPicks(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PICKS_PREF_FILE, Context.MODE_MULTI_PROCESS);
		return preferences.getBoolean(KEY_PICKS_NEW, false);
	}

	/**
	 * True when no version has ever been stored or a newer config has been flagged and not yet
	 * applied.
	 */
	public static boolean isPicksPending(Context context) {
		int currentVersion = PreferenceManager.getDefaultSharedPreferences(
				context).getInt(KEY_PICKS_VERSION, 0);
		return currentVersion == 0 || hasNewPicks(context);
	}

	/**
	 * Inner and non-static so onPostExecute can use the enclosing service as the Context for
	 * saving.
	 */
	final class RedirectResolverTask extends AsyncTask<String, Void, String> {
		private String marketUrl = null;

		public RedirectResolverTask(String url) {
			marketUrl = url;
			String s = url + "-->302 ";
		}

		/**
		 * Returns null when RedirectUtils throws, so onPostExecute saves nothing and the URL is
		 * tried again on a later update.
		 */
		private static String resolveRedirect(String... params) {
			String location = null;
			try {
				location = RedirectUtils.getRedirectUrl(null, params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return location;
		}

		@Override
		protected final String doInBackground(String... params) {
			return resolveRedirect(marketUrl);
		}

		@Override
		protected final void onPostExecute(String fullURL) {
			super.onPostExecute(fullURL);
			// Only a resolved URL is recorded; the saved pair is what resolveUninstalledUrls
			// matches against.
			if (fullURL != null) {
				String s = "302--> " + fullURL;
				// 保存 原链接;;跳转后的链接
				AdAppRecommendActivity.saveParseUrl(AppPicksConfigService.this,
						marketUrl + ";;" + fullURL);
			}
		}
	}

}
