package com.pelvozo.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.SeekBar;

import com.pelvozo.launcher.setting.SettingsHelper;

final class LauncherSetting$11 implements DialogInterface.OnClickListener {

	LauncherSetting$11(final LauncherSetting setting, final Activity activity, final SeekBar bar) {
		super();
		this.setting = setting;
		this.activity = activity;
		this.bar = bar;
	}

	public void onClick(final DialogInterface dialog, final int id) {
		// Progress is divided by 100.0 to give a fraction, so progress 75 saves 0.75f. The summary
		// then reads "75%", built from the same progress.
		SettingsHelper.LauncherSettings.setDrawerOpacity(activity, (float) (bar.getProgress() / 100.0));
		setting.drawerOpacityPref
				.setSummary(new StringBuilder(String.valueOf(bar.getProgress())).append("%").toString());
	}

	private final LauncherSetting setting;
	private final Activity activity;
	private final SeekBar bar;
}
