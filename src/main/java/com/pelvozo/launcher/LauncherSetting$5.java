/*
 * Dialog button handler that saves the icon scale chosen on a seek bar and shows it as a percent
 * in the icon scale summary.
 */
package com.pelvozo.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.SeekBar;

import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;

	final class LauncherSetting$5 implements DialogInterface.OnClickListener {

		LauncherSetting$5(LauncherSetting launcherSetting,
				Activity activity, SeekBar seekBar) {
			this.activity = activity;
			this.bar = seekBar;
			setting = launcherSetting;
		}

		public final void onClick(DialogInterface dailog, int which) {
			// Progress is offset by 50 and divided by 100.0, so progress 0 saves 0.5 and progress
			// 50 saves 1.0.
			LauncherSettings.setIconScale(activity,
					(float) ((bar.getProgress() + 50) / 100.0));
			// The summary repeats the same offset, so a scale of 1.0 reads "100%".
			setting.iconScalePref.setSummary(String.valueOf((bar.getProgress() + 50)) + "%");
		}

		final LauncherSetting setting;
		private final Activity activity;
		private final SeekBar bar;
	}
