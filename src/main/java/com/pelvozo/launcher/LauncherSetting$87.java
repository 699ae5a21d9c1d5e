/*
 * Change listener for notificationToolbarPref. When the new value differs from the current checked
 * state, it starts this app's notification toolbar service with operation 100 for on or 101 for
 * off.
 */
package com.pelvozo.launcher;

import android.content.Intent;
import android.preference.Preference;

final class LauncherSetting$87
  implements Preference.OnPreferenceChangeListener
{
  final LauncherSetting this$0;

  LauncherSetting$87(LauncherSetting setting)
  {
    this.this$0 = setting;
  }

  public final boolean onPreferenceChange(Preference preference, Object newValue)
  {
    // newValue is a Boolean and isChecked() is autoboxed, so equals compares the two states and no
    // service starts when nothing changes. setPackage limits the intent to this app's package.
    if (!newValue.equals(this.this$0.notificationToolbarPref.isChecked()))
    {
      if (((Boolean)newValue).booleanValue())
        this.this$0.startService(new Intent("com.pelvozo.launcher.ACTION_NOTIFICATION_TOOLBAR").setPackage(this.this$0.getPackageName()).putExtra("extra_tools_notify_operation", 100));
      else
        this.this$0.startService(new Intent("com.pelvozo.launcher.ACTION_NOTIFICATION_TOOLBAR").setPackage(this.this$0.getPackageName()).putExtra("extra_tools_notify_operation", 101));
    }
    return true;
  }
}
