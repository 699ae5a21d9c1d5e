/*
 * Click listener that opens SidebarInLauncherPrefActivity from the owning LauncherSetting without
 * calling handlePreferenceClick; it returns false so default click handling still runs.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

import com.pelvozo.launcher.setting.pref.SidebarInLauncherPrefActivity;

final class LauncherSetting$77
  implements Preference.OnPreferenceClickListener
{
  final LauncherSetting this$0;

  LauncherSetting$77(LauncherSetting setting)
  {
    this.this$0 = setting;
  }

  public final boolean onPreferenceClick(Preference preference)
  {
    SidebarInLauncherPrefActivity.start(this.this$0);
    return false;
  }
}
