package com.pelvozo.launcher;

import android.widget.SeekBar;
import android.widget.TextView;

final class LauncherSetting$127 implements SeekBar.OnSeekBarChangeListener {

	LauncherSetting$127(final LauncherSetting setting, final TextView opacityValueText) {
		super();
		this.setting = setting;
		this.view = opacityValueText;
	}

	public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromTouch) {
		// Progress is not scaled, so progress 40 reads "40%"; only the label changes and nothing
		// is saved.
		view.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
	}
	
	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	public void onStopTrackingTouch(final SeekBar seekBar) {
	}

	private final LauncherSetting setting;
	private final TextView view;
}
