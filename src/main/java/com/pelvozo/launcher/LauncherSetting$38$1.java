/*
 * Positive button handler for the debug notice dialog; it does nothing, so pressing the button
 * only closes the dialog.
 */
package com.pelvozo.launcher;

import android.content.DialogInterface;

		final class LauncherSetting$38$1 implements DialogInterface.OnClickListener {

			LauncherSetting$38$1(LauncherSetting$38 listener) {
				outer = listener;
			}

			public final void onClick(DialogInterface dailog, int whichButton) {
			}

			/**
			 * The outer listener is kept but never read here.
			 */
			final LauncherSetting$38 outer;
		}
