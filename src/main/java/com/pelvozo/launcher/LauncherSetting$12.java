package com.pelvozo.launcher;

import android.widget.SeekBar;
import android.widget.TextView;

final class LauncherSetting$12 implements SeekBar.OnSeekBarChangeListener {

	LauncherSetting$12(final LauncherSetting setting, final TextView valueText) {
		super();
		this.setting = setting;
		this.view = valueText;
	}

	public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromTouch) {
		// No scaling is applied here, so progress 60 reads "60%"; touch start and stop do nothing.
		view.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
	}

	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	public void onStopTrackingTouch(final SeekBar seekBar) {
	}

	private final LauncherSetting setting;
	private final TextView view;
}
