package com.pelvozo.launcher;

import android.widget.SeekBar;
import android.widget.TextView;

final class LauncherSetting$15 implements SeekBar.OnSeekBarChangeListener {

	LauncherSetting$15(final LauncherSetting setting, final TextView valueText) {
		super();
		this.setting = setting;
		this.view = valueText;
	}

	// progress runs 0..255 and is shown as a percentage
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromTouch) {
		// Integer division truncates, so progress 128 gives 12800 / 255 = 50, shown as "50%", and
		// progress 255 gives "100%".
		view.setText(new StringBuilder(String.valueOf(progress * 100 / 255)).append("%").toString());
	}

	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	public void onStopTrackingTouch(final SeekBar seekBar) {
	}

	private final LauncherSetting setting;
	private final TextView view;
}
