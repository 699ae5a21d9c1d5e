/*
 * Dialog button handler that saves the brightness chosen on a seek bar and refreshes the summary
 * of the brightness preference.
 */
package com.pelvozo.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.SeekBar;

import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;

	final class LauncherSetting$16 implements DialogInterface.OnClickListener {

		LauncherSetting$16(LauncherSetting setting,
				Activity activity, SeekBar bar) {
			this.activity = activity;
			this.bar = bar;
			this.setting = setting;
		}

		public final void onClick(DialogInterface dailog, int which) {
	// The saved value is inverted, so progress 0 saves 255 and progress 200 saves 55.
	LauncherSettings.setBrightness(activity, 255 - bar.getProgress());
	// Integer division by 255 turns progress into a percent, e.g. progress 128 gives 12800/255 =
	// 50%.
	setting.brightnessPref.setSummary((bar.getProgress() * 100 / 255) + "%");
		}

		final LauncherSetting setting;
		private final Activity activity;
		private final SeekBar bar;
	}
