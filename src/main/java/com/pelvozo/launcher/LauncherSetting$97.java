/*
 * Click listener that reports the click through handlePreferenceClick, then calls access$6300 with
 * the owning LauncherSetting as both arguments; returning false keeps default click handling.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

final class LauncherSetting$97
  implements Preference.OnPreferenceClickListener
{
  final LauncherSetting this$0;

  LauncherSetting$97(LauncherSetting setting)
  {
    this.this$0 = setting;
  }

  public final boolean onPreferenceClick(Preference preference)
  {
    LauncherSetting.handlePreferenceClick(preference);
    LauncherSetting.access$6300(this.this$0, this.this$0);
    return false;
  }
}
