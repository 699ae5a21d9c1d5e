package com.pelvozo.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.pelvozo.launcher.setting.SettingsHelper;

final class LauncherSetting$123 implements DialogInterface.OnClickListener {

	LauncherSetting$123(final LauncherSetting setting, final NumberPicker rowsPicker, final NumberPicker columnsPicker, final Activity activity) {
		super();
		this.setting = setting;
		this.rowsPicker = rowsPicker;
		this.columnsPicker = columnsPicker;
		this.activity = activity;
	}

	public void onClick(final DialogInterface dialog, final int id) {
		final StringBuilder message = new StringBuilder("folderNumRows=")
				.append(rowsPicker.getValue());
		message.append("folderNumColumns=").append(columnsPicker.getValue());
		// The in-memory profile is updated first, and the summary below reads its values back from
		// the profile rather than from the pickers.
		setting.deviceProfile.folderRows = rowsPicker.getValue();
		setting.deviceProfile.folderColumns = columnsPicker.getValue();
		// Persisting through SettingsHelper keeps the choice across restarts, while the profile
		// fields only affect the running activity.
		SettingsHelper.LauncherSettings.setFolderRows(activity, rowsPicker.getValue());
		SettingsHelper.LauncherSettings.setFolderColumns(activity, columnsPicker.getValue());
		// With rows 3 and columns 4, the summary reads "3 x 4".
		setting.folderSizePref.setSummary(new StringBuilder(
				String.valueOf(setting.deviceProfile.folderRows)).append(" x ")
				.append(setting.deviceProfile.folderColumns).toString());
	}

	private final LauncherSetting setting;
	private final NumberPicker rowsPicker;
	private final NumberPicker columnsPicker;
	private final Activity activity;
}
