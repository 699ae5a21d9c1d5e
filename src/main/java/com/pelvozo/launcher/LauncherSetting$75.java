/*
 * Change listener for the sidebar mode that reports the change and, when the mode really changes,
 * stores a sidebar background color that matches the new mode.
 */
package com.pelvozo.launcher;

import android.preference.Preference;
import android.text.TextUtils;

import com.pelvozo.launcher.setting.SettingsHelper;

final class LauncherSetting$75
  implements Preference.OnPreferenceChangeListener
{
  final LauncherSetting this$0;

  LauncherSetting$75(LauncherSetting setting)
  {
    this.this$0 = setting;
  }

  public final boolean onPreferenceChange(Preference preference, Object newValue)
  {
    LauncherSetting.handlePreferenceChange(preference, newValue);
    String value = newValue.toString();
    // The stored mode is still the old one at this point, because a change listener runs before
    // the new value is saved. Reselecting the current mode therefore leaves the stored color
    // untouched.
    if (!TextUtils.equals(value, SettingsHelper.LauncherSettings.getSidebarMode(this.this$0)))
    {
      // Only the exact text "not full screen" selects the not-full-screen color resource; any
      // other value gets the full screen color.
      if (TextUtils.equals(value, "not full screen"))
        SettingsHelper.LauncherSettings.setSidebarBackgroundColor(this.this$0, this.this$0.getResources().getColor(R.color.sidebar_background_color_not_full_screen));
      else
        SettingsHelper.LauncherSettings.setSidebarBackgroundColor(this.this$0, this.this$0.getResources().getColor(R.color.sidebar_background_color_full_screen));
    }
    // Returning true lets the new mode be saved.
    return true;
  }
}
