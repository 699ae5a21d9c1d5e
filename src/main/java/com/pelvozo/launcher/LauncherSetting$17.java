/*
 * Dialog button handler that passes the index it was built with to LauncherSetting.access$7600,
 * whichever button was pressed.
 */
package com.pelvozo.launcher;

import android.content.DialogInterface;

	final class LauncherSetting$17 implements DialogInterface.OnClickListener {

		LauncherSetting$17(LauncherSetting activity, int index) {
			this.index = index;
			setting = activity;
		}

		public final void onClick(DialogInterface dailog, int which) {
			// The activity is passed twice, once as the target and once as an argument.
			LauncherSetting.access$7600(setting, setting, index);
		}

		final LauncherSetting setting;
		private final int index;
	}
