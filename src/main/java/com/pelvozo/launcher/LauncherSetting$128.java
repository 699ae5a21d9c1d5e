package com.pelvozo.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.SeekBar;

import com.pelvozo.launcher.setting.SettingsHelper;

final class LauncherSetting$128 implements DialogInterface.OnClickListener {

	LauncherSetting$128(final LauncherSetting setting, final Activity activity, final SeekBar bar) {
		super();
		this.setting = setting;
		this.activity = activity;
		this.bar = bar;
	}

	public void onClick(DialogInterface dialog, int id) {
		// Dividing by 100.0 maps progress 0..100 onto 0.0..1.0, so progress 30 saves 0.3f.
		SettingsHelper.LauncherSettings.setLabelOpacity(activity, (float) (bar.getProgress() / 100.0));
		// The summary uses the raw progress, giving "30%" for the same example.
		setting.labelOpacityPref
				.setSummary(new StringBuilder(String.valueOf(bar.getProgress())).append("%").toString());
	}

	private final LauncherSetting setting;
	private final Activity activity;
	private final SeekBar bar;
}
