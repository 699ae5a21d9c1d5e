package com.pelvozo.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.pelvozo.launcher.setting.SettingsHelper;

final class LauncherSetting$124 implements DialogInterface.OnClickListener {

	LauncherSetting$124(final LauncherSetting setting, final NumberPicker rowsPicker, final NumberPicker columnsPicker,
						final Activity activity) {
		super();
		this.setting = setting;
		this.rowsPicker = rowsPicker;
		this.columnsPicker = columnsPicker;
		this.activity = activity;
	}

	public void onClick(final DialogInterface dialog, final int id) {
		final StringBuilder message = new StringBuilder("numRows=").append(rowsPicker.getValue());
		message.append("numColumns=").append(columnsPicker.getValue());
		// The profile fields change before saving, so other code reading deviceProfile sees the
		// new grid at once.
		setting.deviceProfile.portraitRows = rowsPicker.getValue();
		setting.deviceProfile.portraitColumns = columnsPicker.getValue();
		// SettingsHelper stores rows and columns as two separate values, both read from the
		// pickers again.
		SettingsHelper.LauncherSettings.setPortraitRows(activity, rowsPicker.getValue());
		SettingsHelper.LauncherSettings.setPortraitColumns(activity, columnsPicker.getValue());
		// The summary uses the picker values directly; rows 5 and columns 4 give "5 x 4".
		setting.workspaceSizePref.setSummary(new StringBuilder(String.valueOf(rowsPicker.getValue())).append(" x ")
				.append(columnsPicker.getValue()).toString());
	}

	private final LauncherSetting setting;
	private final NumberPicker rowsPicker;
	private final NumberPicker columnsPicker;
	private final Activity activity;
}
