package com.pelvozo.launcher;

import android.widget.SeekBar;
import android.widget.TextView;

	/**
	 * Seek bar listener that mirrors the current progress, plus 50, as a percent in a TextView
	 * while the bar moves.
	 */
	final class LauncherSetting$4 implements
			android.widget.SeekBar.OnSeekBarChangeListener {

		LauncherSetting$4(LauncherSetting activity,
				TextView view) {
			this.view = view;
			setting = activity;
		}

		/**
		 * Starting and stopping a drag need no action, because the label is updated on each
		 * progress change.
		 */
		public final void onStopTrackingTouch(SeekBar seekbar) {
		}

		public final void onStartTrackingTouch(SeekBar seekbar) {
		}

		public final void onProgressChanged(SeekBar seekbar, int progress,
				boolean fromUser) {
			// Uses the same +50 offset as the font and icon scale save handlers, so progress 30
			// shows "80%".
			view.setText((new StringBuilder(String.valueOf(progress + 50))).append(
					"%").toString());
		}

		final LauncherSetting setting;
		private final TextView view;
	}
