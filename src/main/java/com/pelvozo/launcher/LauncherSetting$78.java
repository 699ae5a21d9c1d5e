/*
 * Click listener that opens SidebarEverywherePrefActivity from the owning LauncherSetting without
 * calling handlePreferenceClick; it returns false so default click handling still runs.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

import com.pelvozo.launcher.setting.pref.SidebarEverywherePrefActivity;

final class LauncherSetting$78
  implements Preference.OnPreferenceClickListener
{
  final LauncherSetting this$0;

  LauncherSetting$78(LauncherSetting setting)
  {
    this.this$0 = setting;
  }

  public final boolean onPreferenceClick(Preference preference)
  {
    SidebarEverywherePrefActivity.start(this.this$0);
    return false;
  }
}
