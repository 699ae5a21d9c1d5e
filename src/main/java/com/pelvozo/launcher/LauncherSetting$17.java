package com.pelvozo.launcher;

import android.content.DialogInterface;

	final class LauncherSetting$17 implements DialogInterface.OnClickListener {

		LauncherSetting$17(LauncherSetting paramLauncherSetting, int paramInt) {
			this.index = paramInt;
			setting = paramLauncherSetting;
		}

		/**
		 * Uses the index captured when the dialog was built; the which argument is ignored.
		 */
		public final void onClick(DialogInterface dailog, int which) {
			LauncherSetting.access$7600(setting, setting, index);
		}

		final LauncherSetting setting;
		private final int index;
	}
