/*
 * Positive button handler for the translation help dialog that sets the preference text and then
 * opens the help page through the outer listener.
 */
package com.pelvozo.launcher;

import android.content.DialogInterface;
import android.preference.Preference;

	final class LauncherSetting$39$1 implements DialogInterface.OnClickListener {

		LauncherSetting$39$1(LauncherSetting$39 outerListener,
				Preference pref) {
			outer = outerListener;
			preference = pref;
		}

		public final void onClick(DialogInterface dailog, int whichButton) {
			// This preference is the one captured when the outer listener was built, not the one
			// from the click event.
			LauncherSetting.setPreferenceText(preference, "Translators");
			// The outer listener's activity is passed as the Context, and the outer listener
			// starts the intent.
			LauncherSetting$39.access$2300(outer, outer.setting);
		}

		final LauncherSetting$39 outer;
		private final Preference preference;
	}
