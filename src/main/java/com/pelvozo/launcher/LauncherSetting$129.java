package com.pelvozo.launcher;

import android.widget.SeekBar;
import android.widget.TextView;

final class LauncherSetting$129 implements SeekBar.OnSeekBarChangeListener {

	LauncherSetting$129(final LauncherSetting setting, final TextView valueText) {
		super();
		this.setting = setting;
		this.view = valueText;
	}

	// the bar starts at 50%
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromTouch) {
		// Progress 0 shows "50%" and progress 30 shows "80%". Only the text is offset, not the
		// bar's own value.
		view.setText(new StringBuilder(String.valueOf(progress + 50)).append("%").toString());
	}

	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	public void onStopTrackingTouch(final SeekBar seekBar) {
	}

	private final LauncherSetting setting;
	private final TextView view;
}
