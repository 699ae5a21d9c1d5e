/*
 * Dialog button listener that saves the seek bar's progress as a fraction through setPercentRatio
 * and shows it as a percent in percentPref's summary.
 */
package com.pelvozo.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.SeekBar;

import com.pelvozo.launcher.setting.SettingsHelper;

final class LauncherSetting$9
  implements DialogInterface.OnClickListener
{
  final LauncherSetting this$0;
  private final Activity activity;
  private final SeekBar seekBar;

  LauncherSetting$9(LauncherSetting setting, Activity activity, SeekBar seekBar)
  {
    this.this$0 = setting;
    this.activity = activity;
    this.seekBar = seekBar;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // Dividing by 100.0 gives a double before the float cast. Progress 45 therefore stores 0.45
    // rather than the 0 that integer division would give.
    SettingsHelper.LauncherSettings.setPercentRatio(this.activity, (float)(this.seekBar.getProgress() / 100.0));
    // Both values are read from seekBar at click time, so the saved ratio and the summary match.
    this.this$0.percentPref.setSummary(String.valueOf(this.seekBar.getProgress()) + "%");
  }
}
