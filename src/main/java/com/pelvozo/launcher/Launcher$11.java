/*
 * Handles a tap on the launcher search bar. While SettingsHelper says the notice is still due, a
 * non-cancelable notice dialog is shown and stored on the launcher, and search starts only when
 * its button is pressed, through Launcher$11$1. Otherwise launchGoogleSearch runs at once. That
 * method first tries the Google search app's search action, then falls back to the system global
 * search activity. Exceptions from either attempt are swallowed.
 */
package com.pelvozo.launcher;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.pelvozo.launcher.setting.SettingsHelper;

final class Launcher$11 implements Launcher.OnSearchClickListener {
	final Launcher launcher;

	Launcher$11(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public final void onSearchClicked() {
		if (SettingsHelper.LauncherSettings.shouldShowGoogleNotice(launcher)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					launcher, R.style.HoloLightAlertDialog);
			builder
					.setTitle(R.string.notice)
					.setMessage(R.string.open_google_first_time_message)
					.setPositiveButton(R.string.got_it,
							new Launcher$11$1(this)).setCancelable(false);
			launcher.googleNoticeDialog = builder.show();
			Launcher.access$3800(launcher);
		} else {
			launchGoogleSearch();
		}
	}

	final void launchGoogleSearch() {
		try {
			Intent launchIntent = launcher.getPackageManager()
					.getLaunchIntentForPackage(
							"com.google.android.googlequicksearchbox");
			// The search action is tried only when the package manager returns a launch intent for
			// the Google search app; that launch intent itself is never started.
			if (launchIntent != null) {
				Intent searchIntent = new Intent();
				searchIntent.setAction("com.google.android.googlequicksearchbox.GOOGLE_SEARCH");
				searchIntent.addCategory("android.intent.category.DEFAULT");
				searchIntent.addCategory("android.intent.category.BROWSABLE");
				try {
					launcher.startActivity(searchIntent);
					// The static flag is set only after startActivity returns without throwing, so
					// a failed start leaves it false and the global search fallback below runs.
					Launcher.googleSearchLaunched = true;
				} catch (Exception e) {

				}
			}
			// Fall back to the system's global search activity
			if (!Launcher.googleSearchLaunched) {
				ComponentName globalSearchActivity = ((SearchManager) launcher
						.getSystemService(Context.SEARCH_SERVICE))
						.getGlobalSearchActivity();
				Intent globalSearchIntent = new Intent();
				globalSearchIntent.setComponent(globalSearchActivity);
				launcher.startActivity(globalSearchIntent);
				Launcher.googleSearchLaunched = true;
			}
		} catch (Exception e) {

		}
	}
}
