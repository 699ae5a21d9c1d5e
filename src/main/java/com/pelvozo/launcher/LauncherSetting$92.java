/*
 * Change listener that reports the change, enables horizontalOnlyPref only for the new value
 * "Horizontal", and sets the summary SummaryFormatter builds.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

import com.pelvozo.launcher.util.SummaryFormatter;

final class LauncherSetting$92
  implements Preference.OnPreferenceChangeListener
{
  final LauncherSetting this$0;

  LauncherSetting$92(LauncherSetting setting)
  {
    this.this$0 = setting;
  }

  public final boolean onPreferenceChange(Preference preference, Object newValue)
  {
    LauncherSetting.handlePreferenceChange(preference, newValue);
    // The match is exact and case-sensitive, so "horizontal" disables the preference.
    this.this$0.horizontalOnlyPref.setEnabled(newValue.toString().equals("Horizontal"));
    preference.setSummary(SummaryFormatter.getSummary(this.this$0, (String)newValue));
    return true;
  }
}
