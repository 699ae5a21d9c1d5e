/*
 * Dialog button handler that starts the lock pattern chooser with code 1102 whichever button is
 * pressed.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvozo.launcher.locker.ChooseLockPattern;

	final class LauncherSetting$20 implements DialogInterface.OnClickListener {

		LauncherSetting$20(Context ctx) {
	requestCode = 101;
	context = ctx;
		}

		public final void onClick(DialogInterface dialog, int which) {
	// requestCode is fixed at 101 in the constructor, so the 101 branch is always taken.
	switch (requestCode) {
	case 101:
		ChooseLockPattern.launch(context, 1102);
		break;
	}
		}

		private final int requestCode;
		private final Context context;
	}
