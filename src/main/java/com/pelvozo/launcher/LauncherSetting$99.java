/*
 * Change listener that reports the change and sets summaryPref's summary to the
 * pref_desktop_margin_entries item at the index held by the new value.
 */
package com.pelvozo.launcher;

import android.preference.ListPreference;
import android.preference.Preference;

final class LauncherSetting$99
  implements Preference.OnPreferenceChangeListener
{
  final LauncherSetting this$0;
  private final ListPreference summaryPref;

  LauncherSetting$99(LauncherSetting setting, ListPreference listPreference)
  {
    this.this$0 = setting;
    this.summaryPref = listPreference;
  }

  public final boolean onPreferenceChange(Preference preference, Object newValue)
  {
    LauncherSetting.handlePreferenceChange(preference, newValue);
    String[] entries = this.this$0.getResources().getStringArray(R.array.pref_desktop_margin_entries);
    // newValue must be a String holding a valid index; for example, "2" shows the third entry, and
    // an out-of-range value throws. summaryPref is the captured ListPreference, not necessarily
    // the one that changed.
    this.summaryPref.setSummary(entries[Integer.parseInt((String)newValue)]);
    return true;
  }
}
