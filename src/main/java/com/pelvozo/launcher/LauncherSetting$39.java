/*
 * Click handler for the translation help preference that shows a dialog with two buttons. The
 * positive button hands over to a nested handler, which updates the preference text and calls
 * access$2300 to open HelpActivity. The negative button has a null listener, so it only dismisses
 * the dialog.
 */
package com.pelvozo.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;

import com.pelvozo.launcher.util.HelpActivity;

	final class LauncherSetting$39 implements Preference.OnPreferenceClickListener {

		LauncherSetting$39(LauncherSetting activity,
				Preference pref) {
			setting = activity;
			preference = pref;
		}

		/**
		 * The parameter shadows the field, so the nested handler receives the field captured at
		 * construction.
		 */
		public final boolean onPreferenceClick(Preference preference) {
			LauncherSetting.logClick(preference);
			AlertDialog dialog = (new android.app.AlertDialog.Builder(setting))
					.setTitle(R.string.pref_help_to_translate_title)
					.setMessage(R.string.help_to_translate_msg).setPositiveButton(
							R.string.pref_translators_thanks_title,
							new LauncherSetting$39$1(this, this.preference)).setNegativeButton(
							R.string.got_it, null).create();
			dialog.show();
			return false;
		}

		// Opens the help page listing the translators
		static void access$2300(LauncherSetting$39 listener, Activity activity) {
			// The activity argument serves only as the Context for the explicit intent, and the
			// start itself goes through listener.setting.
			Intent intent = new Intent(activity, HelpActivity.class);
			// The two integer extras are passed to HelpActivity as they are, and that activity
			// reads them.
			intent.putExtra("show_or_hide_title", 101);
			intent.putExtra("switch_webview_select", 204);
			listener.setting.startActivity(intent);
		}

		final LauncherSetting setting;
		private final Preference preference;
	}
