package com.pelvozo.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.pelvozo.launcher.setting.SettingsHelper;

final class LauncherSetting$126 implements DialogInterface.OnClickListener {

	LauncherSetting$126(final LauncherSetting setting, final NumberPicker rowsPicker, final NumberPicker columnsPicker, final Activity activity) {
		super();
		this.setting = setting;
		this.rowsPicker = rowsPicker;
		this.columnsPicker = columnsPicker;
		this.activity = activity;
	}

	public void onClick(final DialogInterface dialog, final int id) {
		final StringBuilder message = new StringBuilder("numRows=").append(rowsPicker.getValue());
		message.append("numColumns=").append(columnsPicker.getValue());
		// The profile is set before the summary is built because the summary reads these fields.
		setting.deviceProfile.cellRows = rowsPicker.getValue();
		setting.deviceProfile.cellColumns = columnsPicker.getValue();
		// The save uses the picker values, which match what was just put in the profile.
		SettingsHelper.LauncherSettings.setCellRows(activity, rowsPicker.getValue());
		SettingsHelper.LauncherSettings.setCellColumns(activity, columnsPicker.getValue());
		// The casts to int make the summary show whole numbers, for example "5 x 4".
		setting.cellSizePref.setSummary(new StringBuilder(String.valueOf((int) setting.deviceProfile.cellRows))
				.append(" x ").append((int) setting.deviceProfile.cellColumns).toString());
	}

	private final LauncherSetting setting;
	private final NumberPicker rowsPicker;
	private final NumberPicker columnsPicker;
	private final Activity activity;
}
