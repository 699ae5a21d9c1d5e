/*
 * Change listener that reports the change before checking the threshold, then returns true so the
 * new value is kept.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

import com.pelvozo.launcher.setting.SettingsHelper;

final class LauncherSetting$84
  implements Preference.OnPreferenceChangeListener
{
  final LauncherSetting this$0;

  LauncherSetting$84(LauncherSetting setting)
  {
    this.this$0 = setting;
  }

  public final boolean onPreferenceChange(Preference preference, Object newValue)
  {
    LauncherSetting.handlePreferenceChange(preference, newValue);
    // Values of 7 and above reset the dependent option to "0"
    if (Integer.parseInt((String)newValue) >= 7)
      SettingsHelper.LauncherSettings.setDependentValue(this.this$0, "0");
    // newValue must be a String holding an integer. Otherwise the cast or Integer.parseInt throws
    // before true is returned, for example with "7" the reset runs and with "6" it does not.
    return true;
  }
}
