package com.pelvozo.launcher;

import android.content.DialogInterface;

import com.pelvozo.launcher.setting.pref.CommonPrefActivity;

/**
 * Any dialog button opens the settings screen, since which is ignored.
 */
final class Launcher$8 implements DialogInterface.OnClickListener {
    final Launcher launcher;

    Launcher$8(Launcher launcher) {
        this.launcher = launcher;
    }


    public void onClick(DialogInterface dialog, int which) {
        CommonPrefActivity.start(launcher);
    }
}
