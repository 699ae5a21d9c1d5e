/*
 * Click listener for the unlock pattern. With no stored pattern it shows pattern creation;
 * otherwise it calls UnlockPatternActivity.startUnlock with request code 1102 and two null
 * arguments.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

import com.pelvozo.launcher.locker.UnlockPatternActivity;
import com.pelvozo.launcher.setting.SettingsHelper;

final class LauncherSetting$98
  implements Preference.OnPreferenceClickListener
{
  final LauncherSetting this$0;

  LauncherSetting$98(LauncherSetting setting)
  {
    this.this$0 = setting;
  }

  public final boolean onPreferenceClick(Preference preference)
  {
    LauncherSetting.handlePreferenceClick(preference);
    String pattern = SettingsHelper.LauncherSettings.getUnlockPattern(this.this$0);
    // A null pattern and an empty string both count as no pattern, so either one leads to creation
    // instead of unlock.
    if ((pattern == null) || (pattern.isEmpty()))
      LauncherSetting.showCreatePattern(this.this$0);
    else
      UnlockPatternActivity.startUnlock(this.this$0, 1102, null, null);
    return false;
  }
}
