/*
 * Change listener for a boolean preference that reports the change, calls access$5300, and then
 * keeps mainSwitchPref in step with the new value.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

final class LauncherSetting$76
  implements Preference.OnPreferenceChangeListener
{
  final LauncherSetting this$0;

  LauncherSetting$76(LauncherSetting setting)
  {
    this.this$0 = setting;
  }

  public final boolean onPreferenceChange(Preference preference, Object newValue)
  {
    LauncherSetting.handlePreferenceChange(preference, newValue);
    LauncherSetting.access$5300(this.this$0);
    // A click is reported, and the switch enabled or disabled, only on a real transition. For
    // example, true while mainSwitchPref is already checked does nothing more.
    if (((Boolean)newValue).booleanValue())
    {
      if (!this.this$0.mainSwitchPref.isChecked())
      {
        LauncherSetting.handlePreferenceClick(preference);
        LauncherSetting.enableMainSwitch(this.this$0);
      }
    }
    else if (this.this$0.mainSwitchPref.isChecked())
    {
      LauncherSetting.handlePreferenceClick(preference);
      LauncherSetting.disableMainSwitch(this.this$0);
    }
    return true;
  }
}
