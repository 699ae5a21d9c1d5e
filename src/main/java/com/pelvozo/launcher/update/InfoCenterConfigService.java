/*
 * Fetches a remote information-center configuration, caches it as a file under a hidden ".info"
 * directory in external storage, and downloads its optional content image to a fixed path beside
 * it. requestConfig passes the caller's version in the intent. The service skips caching only when
 * the remote version is lower. readCachedConfig and the path getters let other code read the
 * cached data. The "new information" flag lives in UpdatePreferences and is read and cleared
 * through the two static helpers.
 */
package com.pelvozo.launcher.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.pelvozo.launcher.util.HttpRequestUtils;
import com.pelvozo.launcher.util.StorageUtils;
import com.pelvozo.launcher.util.UrlUtils;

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

import org.json.JSONObject;

public class InfoCenterConfigService extends IntentService {

	public InfoCenterConfigService() {
		super("InfoCenterConfigService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent ==  null || !ACTION_GET_INFORMATION_CONFIG.equals(intent.getAction())) {
			return;
		}
		
		// Any failure, such as an empty response that fails JSON parsing or a storage error, is
		// swallowed and leaves the previous cached file as it was.
		try {
			int localVersion = intent.getIntExtra(
					EXTRA_INFORMATION_VERSION, 0);
			String config = HttpRequestUtils.doRequest(INFORMATION_CONFIG_URL, new Bundle());
			
			JSONObject root = new JSONObject(config);
			int newVersion=root.getInt("message_version");
			
			// Equal versions do not return here, so the same configuration is written again and
			// its image downloaded again.
			if(localVersion > newVersion) {
				return;
			}			
			
			String configFilePath = getConfigFilePath();
			File configFile = new File(configFilePath);
			if(!configFile.exists()) {
				configFile.getParentFile().mkdirs();
				configFile.createNewFile();
			}
			
			BufferedWriter out = null;
			try {
				// FileWriter truncates the file, so the cache always holds only the latest
				// configuration.
				out = new BufferedWriter(new FileWriter(configFile));
				out.write(config);
				out.flush();
				
			} finally {
				out.close();
			}
			
			// optString returns an empty string when "content_image" is absent, which skips the
			// image download.
			String bg_url=root.optString("content_image");
			if(!bg_url.equals("")){
				downloadImage(bg_url);
			}
			
		} catch(Exception e) {
			// failures are ignored silently
		} 
	}
	
	 private static Bitmap downloadImage(String urlStr){
		   Bitmap bitmap = null;
		   HttpURLConnection httpConn =null;
		   OutputStream os=null;
		   InputStream in=null;
		   try {
			
					String path=getContainImagePath();
					File imgFile = new File(path);
					// An existing image is deleted first, and if the delete fails the download is
					// skipped, so the old image stays in place.
					if(!imgFile.exists() || imgFile.delete()) {
						imgFile.getParentFile().mkdirs();
						imgFile.createNewFile();
						if(!urlStr.equals("")){
							URL url = UrlUtils.buildUrl(urlStr, new Bundle());
							httpConn = (HttpURLConnection) url.openConnection();
							httpConn.setDoInput(true);
							httpConn.connect();
							in = httpConn.getInputStream();
							os=new FileOutputStream(imgFile);
							// The image is decoded and then re-encoded as PNG. The quality value
							// of 100 has no effect for PNG because PNG is lossless.
							bitmap = BitmapFactory.decodeStream(in); 
							if (bitmap != null) {
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
							}
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				} finally {
						if(httpConn!=null)
							httpConn.disconnect();
						try {
							in.close();
						}catch (Exception e) {}
						try {
							os.close();
						} catch (Exception e) {
						}
			     }
			   return bitmap;
	 }
	
	/**
	 * Returns only the first line of the cached file. The JSON is written without line breaks, so
	 * that line is usually the whole configuration.
	 */
	public static String readCachedConfig() throws Exception {
		String configFilePath = getConfigFilePath();
		File configFile = new File(configFilePath);
		BufferedReader in = null;
		String config = null; 
		try {
			in = new BufferedReader(new FileReader(configFile));
			config = in.readLine();
		} finally {
			in.close();
		}
		
		return config;
	}
	
	public static String getContainImagePath(){
		// Yields "<root>/.info/icon/contain_image", inside the same hidden directory as the
		// configuration file.
		return getInfoDirPath() + "icon" + "/" + "contain_image";
	}
	
	public static String getConfigFilePath() {
		return getInfoDirPath() + FILE_INFORMATION_CONFIG;
	}
	
	private static String getInfoDirPath() {
		String storagePath = StorageUtils.getRootPath();
		
		return storagePath + "/.info/";
	}

	/**
	 * Unlike the wallpaper service, the caller supplies the version here and it is not read from
	 * preferences.
	 */
	public static void requestConfig(Context context, int version) {
		Intent intent = new Intent(context, InfoCenterConfigService.class);
		intent.setAction(ACTION_GET_INFORMATION_CONFIG);
		intent.putExtra(EXTRA_INFORMATION_VERSION, version);
		context.startService(intent);
		
	}
	
	/**
	 * Defaults to false when the flag has never been written.
	 */
	public static boolean hasNewInformation(Context context){
		return UpdatePreferences.getInstance(context)
				.getPreferences().
				getBoolean(UpdatePreferences.PREF_INFORMATION_CENTER_NEW, 
						false);
	}
	
	public static void clearNewInformationFlag(Context context){
		UpdatePreferences.getInstance(context)
		.getPreferences()
		.edit()
		.putBoolean(UpdatePreferences.PREF_INFORMATION_CENTER_NEW, 
				false)
		.commit();
	}
	
	
	
	public static final String ACTION_GET_INFORMATION_CONFIG = "com.pelvozo.launcher.ACTION_GET_INFORMATION_CONFIG";

	private static final String INFORMATION_CONFIG_URL = "https://203.0.113.10/launcher/message_notify/message_config.txt";
	private static final String FILE_INFORMATION_CONFIG = "information_center_config";
	private static final String EXTRA_INFORMATION_VERSION = "extra_information_version";

	
}
