/*
 * Binds the shared stream volume bar to the music stream, its title string and the music volume
 * setting, whose changes elsewhere move the bar through the parent's observer.
 */
package com.kk.switchwidget.util;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.AttributeSet;

import com.pelvozo.launcher.R;

/**
 * Volume bar for music and other media (STREAM_MUSIC).
 */
public class MediaSeekBar extends StreamVolumeSeekBar {

    public MediaSeekBar(Context context) {
        this(context, null);
    }

    public MediaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, AudioManager.STREAM_MUSIC, R.string.kk_switch_seekbar_media,
                Settings.System.VOLUME_MUSIC);
    }
}
