package com.pelvozo.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.pelvozo.launcher.setting.SettingsHelper;

final class LauncherSetting$125 implements DialogInterface.OnClickListener {

	LauncherSetting$125(final LauncherSetting setting, final NumberPicker rowsPicker, final NumberPicker columnsPicker,
						final Activity activity) {
		super();
		this.setting = setting;
		this.rowsPicker = rowsPicker;
		this.columnsPicker = columnsPicker;
		this.activity = activity;
	}

	public void onClick(final DialogInterface dialog, final int id) {
		final StringBuilder message = new StringBuilder("numLandscapeRows=")
				.append(rowsPicker.getValue());
		message.append("numLandscapeColumns=").append(columnsPicker.getValue());
		// Landscape values live in their own profile fields, separate from the portrait ones set
		// by the portrait dialog.
		setting.deviceProfile.landscapeRows = rowsPicker.getValue();
		setting.deviceProfile.landscapeColumns = columnsPicker.getValue();
		// Each picker is read again for saving, so both profile and settings receive the same
		// numbers.
		SettingsHelper.LauncherSettings.setLandscapeRows(activity, rowsPicker.getValue());
		SettingsHelper.LauncherSettings.setLandscapeColumns(activity, columnsPicker.getValue());
		// Picking rows 4 and columns 6 makes the summary "4 x 6".
		setting.landscapeSizePref.setSummary(new StringBuilder(String.valueOf(rowsPicker.getValue())).append(" x ")
				.append(columnsPicker.getValue()).toString());
	}

	private final LauncherSetting setting;
	private final NumberPicker rowsPicker;
	private final NumberPicker columnsPicker;
	private final Activity activity;
}
