/*
 * Change listener that treats "Circle" and "CircleSpeedy" as circle effects. These check
 * circleEffectPref and set a black preview color; every other value unchecks it and sets white.
 */
package com.pelvozo.launcher;

import android.preference.Preference;
import android.text.TextUtils;

final class LauncherSetting$93
  implements Preference.OnPreferenceChangeListener
{
  final LauncherSetting this$0;

  LauncherSetting$93(LauncherSetting setting)
  {
    this.this$0 = setting;
  }

  public final boolean onPreferenceChange(Preference preference, Object newValue)
  {
    LauncherSetting.handlePreferenceChange(preference, newValue);
    boolean circle;
    // newValue is cast to CharSequence, so it must be a String or another CharSequence.
    if ((!TextUtils.equals((CharSequence)newValue, "Circle")) && (!TextUtils.equals((CharSequence)newValue, "CircleSpeedy")))
      circle = false;
    else
      circle = true;
    // Either dependent preference may be null, so each one is updated only when present.
    if (this.this$0.circleEffectPref != null)
      this.this$0.circleEffectPref.setChecked(circle);
    if (this.this$0.previewColorPref != null)
    {
      int color;
      if (circle)
        color = this.this$0.getResources().getColor(android.R.color.black);
      else
        color = this.this$0.getResources().getColor(android.R.color.white);
      this.this$0.previewColorPref.setPreviewColor(color);
    }
    return true;
  }
}
