package com.pelvozo.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.SeekBar;

import com.pelvozo.launcher.setting.SettingsHelper;

final class LauncherSetting$14 implements DialogInterface.OnClickListener {

	LauncherSetting$14(final LauncherSetting setting, final Activity activity, final SeekBar bar) {
		super();
		this.setting = setting;
		this.activity = activity;
		this.bar = bar;
	}

	public void onClick(DialogInterface dialog, int id) {
		// Progress divided by 100.0 gives the stored fraction, so progress 85 saves 0.85f.
		SettingsHelper.LauncherSettings.setIconOpacity(activity, (float) (bar.getProgress() / 100.0));
		// The summary shows the raw progress, here "85%", so it matches the stored fraction times
		// 100.
		setting.iconOpacityPref.setSummary(new StringBuilder(String.valueOf(bar.getProgress())).append("%").toString());
	}

	private final LauncherSetting setting;
	private final Activity activity;
	private final SeekBar bar;
}
