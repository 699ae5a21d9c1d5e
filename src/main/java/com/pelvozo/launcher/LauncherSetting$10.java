/*
 * Seek-bar listener that writes the bar's live progress into the supplied TextView as a percentage
 * while the user drags; nothing is saved here.
 */
package com.pelvozo.launcher;

import android.widget.SeekBar;
import android.widget.TextView;

final class LauncherSetting$10 implements SeekBar.OnSeekBarChangeListener {

	LauncherSetting$10(final LauncherSetting setting, final TextView valueText) {
		super();
		this.setting = setting;
		this.view = valueText;
	}

	public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromTouch) {
		// Progress is shown unscaled, so progress 37 reads "37%"; the empty tracking callbacks
		// leave the label alone.
		view.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
	}

	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	public void onStopTrackingTouch(final SeekBar seekBar) {
	}

	private final LauncherSetting setting;
	private final TextView view;
}
