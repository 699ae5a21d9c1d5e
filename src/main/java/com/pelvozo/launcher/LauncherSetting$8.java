/*
 * Seek bar listener that mirrors progress into valueView as a percent; for example, progress 45
 * shows "45%". It stores nothing itself.
 */
package com.pelvozo.launcher;

import android.widget.SeekBar;
import android.widget.TextView;

final class LauncherSetting$8
  implements SeekBar.OnSeekBarChangeListener
{
  final LauncherSetting this$0;
  private final TextView valueView;

  LauncherSetting$8(LauncherSetting setting, TextView view)
  {
    this.this$0 = setting;
    this.valueView = view;
  }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    this.valueView.setText(String.valueOf(progress) + "%");
  }

  /**
   * Touch start and stop need no action, because the text already changes on every progress
   * update.
   */
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
