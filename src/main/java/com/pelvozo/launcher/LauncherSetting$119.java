package com.pelvozo.launcher;

import android.content.Intent;
import android.preference.Preference;

import com.pelvozo.launcher.util.HelpActivity;

final class LauncherSetting$119 implements Preference.OnPreferenceClickListener {

	LauncherSetting$119(final LauncherSetting setting) {
		super();
		this.setting = setting;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		LauncherSetting.trackClick(pref);

		final Intent intent = new Intent(setting,HelpActivity.class);

		// Both extras are plain int constants. Their keys and values must match whatever
		// HelpActivity reads.
		intent.putExtra("show_or_hide_title", 101);

		intent.putExtra("switch_webview_select", 202);

		setting.startActivity(intent);
		return false;
	}

	private final LauncherSetting setting;
}
