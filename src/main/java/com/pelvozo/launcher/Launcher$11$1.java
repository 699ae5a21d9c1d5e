/*
 * Positive-button handler for the first-use search notice: it records through SettingsHelper that
 * the notice was shown, refreshes the launcher's search bar, then starts search through the
 * enclosing Launcher$11.
 */
package com.pelvozo.launcher;

import android.content.DialogInterface;

import com.pelvozo.launcher.setting.SettingsHelper;

final class Launcher$11$1 implements DialogInterface.OnClickListener {
	final Launcher$11 parent;

	Launcher$11$1(final Launcher$11 parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		SettingsHelper.LauncherSettings.setGoogleNoticeShown(parent.launcher);
		this.parent.launcher.refreshSearchBar();
		this.parent.launchGoogleSearch();
	}
}
