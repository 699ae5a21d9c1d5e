package com.pelvozo.launcher;

import android.content.Intent;
import android.preference.Preference;

import com.pelvozo.launcher.util.AppUtils;
import com.kk.wallpaper.KKLiveWallpaper;

final class LauncherSetting$110 implements android.preference.Preference.OnPreferenceClickListener {

	LauncherSetting$110(final LauncherSetting setting) {
		super();
		this.setting = setting;
	}

	public boolean onPreferenceClick(final Preference pref) {
		LauncherSetting.trackClick(pref);
		if (AppUtils.isAppInstalled(setting, packageName))
			AppUtils.launchApp(setting, packageName, className);
		else {
			final Intent intent = new Intent(setting, KKLiveWallpaper.class);
			setting.startActivity(intent);
		}
		return false;
	}

	private final LauncherSetting setting;
	/**
	 * This package name is used both for the installation check and for the launch, together with
	 * className.
	 */
	String packageName = "com.kk.wallpaper";
	String className = "com.kk.wallpaper.main.MainWallpaper";
}
