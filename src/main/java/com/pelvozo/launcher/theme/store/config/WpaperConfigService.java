/*
 * Downloads a remote wallpaper configuration in the background, and when its version is newer than
 * the caller's, stores it and fetches a thumbnail for each listed wallpaper. requestConfig reads
 * the last stored version from default shared preferences and passes it to the service in the
 * intent. The service stores the new version back under the same key only after all thumbnails
 * have been tried. Thumbnail decoding and saving go through WallpaperStore.
 */
package com.pelvozo.launcher.theme.store.config;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.widget.Toast;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.theme.store.util.WallpaperStore;
import com.pelvozo.launcher.util.HttpRequestUtils;
import com.pelvozo.launcher.util.IoUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class WpaperConfigService extends IntentService {

	public WpaperConfigService() {
		super("WpaperConfigService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents with a different action are ignored, so this service handles only the
		// configuration request.
		if(intent ==  null || !ACTION_GET_THEME_CONFIG.equals(intent.getAction())) {
			return;
		}
		
		try {
			int localVersion = intent.getIntExtra(
					EXTRA_WALLPAPER_VERSION, 0);
			String config = HttpRequestUtils.doRequest(WALLPAPER_CONFIG_URL, new Bundle());
			if(config == null || config.length() == 0) return;
			int networkVersion = WallpaperStore.getConfigVersion(config);
			// Nothing is saved when the versions are equal. For example, local 3 and remote 3
			// skips the download, while local 3 and remote 4 saves the config and fetches the
			// thumbnails.
			if(localVersion < networkVersion) {
				WallpaperStore.saveConfig(this, config);
				JSONObject root = new JSONObject(config);
				JSONArray list = root.getJSONArray("wallpaper");
				for(int i = 0; i < list.length(); i++) {
					JSONObject wallpaper = (JSONObject) list.get(i);
					
					String insUrl = wallpaper.getString("wallpaperthumburi");
					downloadThumbnail(this,Uri.parse(insUrl));
				}
				// The version is stored only after the loop, so an exception while parsing leaves
				// the old version in place and the next request tries again.
				PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt(EXTRA_WALLPAPER_VERSION, networkVersion).commit();
			}
			
				
		} catch(Exception e) {
			e.printStackTrace();
		} 
	}

	public static Bitmap downloadThumbnail(Context context,Uri uri){
		Bitmap bitmap = null;
		HttpURLConnection httpConn =null;
        
		// Only plain "http" URIs are fetched, and any other scheme returns null without a network
		// call.
		if(uri.getScheme().equals("http")){	
	    	String urlStr = uri.getPath();
	    	int extractPos=urlStr.lastIndexOf(".");
	    	int fmtPos=urlStr.lastIndexOf("/");
	    	// The file name is the text between the last '/' and the last '.'. For example,
	    	// "/thumbs/sea_01.jpg" gives "sea_01", saved as "sea_01.png".
	    	String picName=urlStr.substring(fmtPos+1, extractPos);
	    	InputStream in=null;
			try {
				Pair<InputStream,HttpURLConnection> conns=WallpaperStore.openConnection(context,uri);
				in = conns.first;
				httpConn = conns.second;
				bitmap = BitmapFactory.decodeStream(in);
				WallpaperStore.saveThumbnail(bitmap,picName+".png");
			}catch (Exception ex) {
				Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
				ex.printStackTrace();
			}finally {
				// The stream and the connection are released in the finally block, whether the
				// decode succeeded or failed.
				IoUtils.closeQuietly(in);
				if(httpConn!=null)
					httpConn.disconnect();
			}
		}
		return bitmap;		
	}
	
	/**
	 * The stored version is sent as the intent extra, so the service compares it against the
	 * remote version.
	 */
	public static void requestConfig(Context context) {
		final int version = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(EXTRA_WALLPAPER_VERSION, 0);
		Intent intent = new Intent(context, WpaperConfigService.class);
		intent.setAction(ACTION_GET_THEME_CONFIG);
		intent.putExtra(EXTRA_WALLPAPER_VERSION, version);
		context.startService(intent);
		
	}
	
	public static final String ACTION_GET_THEME_CONFIG = "com.pelvozo.launcher.ACTION_GET_THEME_CONFIG";

	private static final String WALLPAPER_CONFIG_URL = "https://203.0.113.10/store/wallpaper/wallpaper_config.txt";
	private static final String EXTRA_WALLPAPER_VERSION = "extra_wallpaper_version";


}
