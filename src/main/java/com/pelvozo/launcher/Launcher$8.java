package com.pelvozo.launcher;

import android.content.DialogInterface;

import com.pelvozo.launcher.setting.pref.CommonPrefActivity;

/**
 * Any dialog button opens the settings screen, since paramInt is ignored.
 */
final class Launcher$8 implements DialogInterface.OnClickListener {
    final Launcher launcher;

    Launcher$8(Launcher paramLauncher) {
        this.launcher = paramLauncher;
    }


    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        CommonPrefActivity.start(launcher);
    }
}
