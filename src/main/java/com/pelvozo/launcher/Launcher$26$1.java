/*
 * Remove button of the search-bar dialog. It clears the desktop search setting through
 * SettingsHelper, removes the bar from the launcher, then logs the click_desktop_search_remove
 * analytics event.
 */
package com.pelvozo.launcher;

import android.content.DialogInterface;

import com.pelvozo.launcher.setting.SettingsHelper;
import com.umeng.analytics.MobclickAgent;

final class Launcher$26$1 implements DialogInterface.OnClickListener {
	final Launcher$26 parent;

	Launcher$26$1(final Launcher$26 parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		SettingsHelper.LauncherSettings.clearDesktopSearch(this.parent.launcher.getApplicationContext());
		this.parent.launcher.removeSearchBar();
		MobclickAgent.onEvent(this.parent.launcher.getApplicationContext(), "click_desktop_search_remove");
	}
}
