/*
 * Click listener that reports the click and opens ChoseAppsActivity with the packages from
 * getHiddenApps, titled with the select-app-to-hide string.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

import com.pelvozo.launcher.setting.SettingsHelper;

final class LauncherSetting$90
  implements Preference.OnPreferenceClickListener
{
  final LauncherSetting this$0;

  LauncherSetting$90(LauncherSetting setting)
  {
    this.this$0 = setting;
  }

  public final boolean onPreferenceClick(Preference preference)
  {
    LauncherSetting.handlePreferenceClick(preference);
    // The hidden list is read on every click, so the chooser starts from what is stored at that
    // moment.
    ChoseAppsActivity.startWithPackages(this.this$0, SettingsHelper.LauncherSettings.getHiddenApps(this.this$0), this.this$0.getString(R.string.select_app_to_hide));
    return false;
  }
}
