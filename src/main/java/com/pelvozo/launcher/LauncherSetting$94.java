/*
 * Click listener that reports the click, then copies circleEffectPref's checked state into
 * effectPref as "Circle" or "Zoom" and into previewColorPref as black or white.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

final class LauncherSetting$94
  implements Preference.OnPreferenceClickListener
{
  final LauncherSetting this$0;

  LauncherSetting$94(LauncherSetting setting)
  {
    this.this$0 = setting;
  }

  public final boolean onPreferenceClick(Preference preference)
  {
    LauncherSetting.handlePreferenceClick(preference);
    // effectPref and previewColorPref are each skipped when null, but circleEffectPref is read
    // without a check. It must be set before this listener runs.
    if (this.this$0.effectPref != null)
    {
      String effect;
      if (this.this$0.circleEffectPref.isChecked())
        effect = "Circle";
      else
        effect = "Zoom";
      this.this$0.effectPref.setEffectName(effect);
    }
    if (this.this$0.previewColorPref != null)
    {
      int color;
      if (this.this$0.circleEffectPref.isChecked())
        color = this.this$0.getResources().getColor(android.R.color.black);
      else
        color = this.this$0.getResources().getColor(android.R.color.white);
      this.this$0.previewColorPref.setPreviewColor(color);
    }
    return false;
  }
}
