/*
 * Binds the shared stream volume bar to the alarm stream, its title string and the alarm volume
 * setting, which the parent watches so the bar follows changes made elsewhere.
 */
package com.kk.switchwidget.util;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.AttributeSet;

import com.pelvozo.launcher.R;

/**
 * Volume bar for alarms (STREAM_ALARM).
 */
public class AlarmsSeekBar extends StreamVolumeSeekBar {

    public AlarmsSeekBar(Context context) {
        this(context, null);
    }

    public AlarmsSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, AudioManager.STREAM_ALARM, R.string.kk_switch_seekbar_alarms,
                Settings.System.VOLUME_ALARM);
    }
}
