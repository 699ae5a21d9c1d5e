/*
 * Click listener that reports the click and opens ChoseAppsActivity with a new empty component
 * list, the drawer folder app selection title and the value 34.
 */
package com.pelvozo.launcher;

import android.content.ComponentName;
import android.preference.Preference;

import java.util.ArrayList;

final class LauncherSetting$89
  implements Preference.OnPreferenceClickListener
{
  final LauncherSetting this$0;

  LauncherSetting$89(LauncherSetting setting)
  {
    this.this$0 = setting;
  }

  public final boolean onPreferenceClick(Preference preference)
  {
    LauncherSetting.handlePreferenceClick(preference);
    ChoseAppsActivity.startWithComponents(this.this$0, new ArrayList<ComponentName>(), this.this$0.getString(R.string.select_drawer_folder_apps_title), 34);
    // Returning false keeps the preference's default click handling.
    return false;
  }
}
