/*
 * Saves whichever color the user picks in the color picker as the launcher's theme color through
 * the settings helper.
 */
package com.pelvozo.launcher;

import com.pelvozo.launcher.setting.SettingsHelper;
import com.android.colorpicker.ColorPickerSwatch;

final class ColorSelectionListener implements ColorPickerSwatch.OnColorSelectedListener {
	final EditModePagedView pagedView;

	ColorSelectionListener(EditModePagedView aPagedView) {
		pagedView = aPagedView;	
	}

	@Override
	public final void onColorSelected(int color) {
		SettingsHelper.LauncherSettings.setThemeColor(pagedView.launcher2, color);
	}
}
