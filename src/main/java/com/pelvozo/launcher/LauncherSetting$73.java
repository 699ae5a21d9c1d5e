/*
 * Click listener that reports the click through handlePreferenceClick, then passes the owning
 * LauncherSetting (twice) and its secondaryPickerPref to access$6700; returning false leaves
 * default click handling in place.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

final class LauncherSetting$73
  implements Preference.OnPreferenceClickListener
{
  final LauncherSetting this$0;

  LauncherSetting$73(LauncherSetting setting)
  {
    this.this$0 = setting;
  }

  public final boolean onPreferenceClick(Preference preference)
  {
    LauncherSetting.handlePreferenceClick(preference);
    LauncherSetting.access$6700(this.this$0, this.this$0, this.this$0.secondaryPickerPref);
    return false;
  }
}
