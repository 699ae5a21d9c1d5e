package com.pelvozo.launcher;

import android.preference.ListPreference;
import android.preference.Preference;

final class LauncherSetting$100 implements Preference.OnPreferenceChangeListener {

	/**
	 * Keeps the preference whose summary is rewritten on each change, plus the activity used to
	 * load resources.
	 */
	LauncherSetting$100(final LauncherSetting setting, final ListPreference listPreference) {
		super();
		this.setting = setting;
		this.listPreference = listPreference;
	}

	public boolean onPreferenceChange(final Preference pref, final Object next) {
		LauncherSetting.trackChange(pref, next);

		final String[] entries = setting.getResources().getStringArray(R.array.pref_desktop_margin_entries);
		// The new value is the entry index as a string, so "2" shows entries[2].
		listPreference.setSummary(entries[Integer.parseInt((String) next)]);
		// Returning true lets the preference store the new value.
		return true;
	}

	private final LauncherSetting setting;
	private final ListPreference listPreference;
}
