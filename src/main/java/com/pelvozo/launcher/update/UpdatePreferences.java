/*
 * Gives all callers one shared handle to the "update_data" preferences file. That file holds the
 * cached update log and the information-center flag. The instance is created lazily on the first
 * getInstance call, and any later context argument is ignored.
 */
package com.pelvozo.launcher.update;

import android.content.Context;
import android.content.SharedPreferences;

public final class UpdatePreferences {
	
	private SharedPreferences preferences;
	
	private static UpdatePreferences instance;
	private final String prefName = "UpdateConfigPreference";
	
	private UpdatePreferences (Context context){
		// MODE_MULTI_PROCESS asks the platform to reload the file when other processes write to
		// it.
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
	}
	
	public static UpdatePreferences getInstance(Context context){
		if (instance == null) {
			instance = new UpdatePreferences(context);
		}
		return instance;
	}
	
	public final SharedPreferences getPreferences(){
		return preferences;
	}
	
	public static final String PREF_UPDATE_LOG = "pref_update_log";
	public static final String PREF_NAME = "update_data";
	public static final String PREF_INFORMATION_CENTER_NEW = "pref_information_center_new";
}
