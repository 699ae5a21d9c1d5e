package com.pelvozo.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

final class LauncherSetting$122 implements DialogInterface.OnClickListener {

	LauncherSetting$122(final LauncherSetting setting, final Activity activity) {
		super();
		this.setting = setting;
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		editor.putInt("key_later_counts", 8);
		// commit() writes synchronously, so the value is on disk before onClick returns.
		editor.commit();
	}

	private final LauncherSetting setting;
	private final Activity activity;
}
