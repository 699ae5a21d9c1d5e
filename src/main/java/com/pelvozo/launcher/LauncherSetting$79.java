/*
 * Click listener for the "pref_sidebar_phone" item: it reports the click, passes that key's stored
 * state and the key to updateSidebarItem, then calls access$5600.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

import com.pelvozo.launcher.setting.SettingsHelper;

final class LauncherSetting$79
  implements Preference.OnPreferenceClickListener
{
  final LauncherSetting this$0;

  LauncherSetting$79(LauncherSetting setting)
  {
    this.this$0 = setting;
  }

  public final boolean onPreferenceClick(Preference preference)
  {
    LauncherSetting.handlePreferenceClick(preference);
    // The state is read fresh on each click, so updateSidebarItem gets the value stored at that
    // moment.
    LauncherSetting.updateSidebarItem(this.this$0, SettingsHelper.LauncherSettings.getSidebarItemState(this.this$0, "pref_sidebar_phone"), "pref_sidebar_phone");
    LauncherSetting.access$5600(this.this$0);
    return false;
  }
}
