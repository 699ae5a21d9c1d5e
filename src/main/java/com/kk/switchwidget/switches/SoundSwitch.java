package com.kk.switchwidget.switches;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

/**
 * Ringer mode. A tap moves normal to silent, silent to vibrate and vibrate to normal. The icon
 * follows RINGER_MODE_CHANGED.
 */
public class SoundSwitch extends BroadcastSwitch {
    /** Indexed by ringer mode: 0 silent, 1 vibrate, 2 normal. */
    private static final int[] ICONS = { R.drawable.switch_ringer_off_vibrate_off,
            R.drawable.switch_ringer_off_vibrate_on, R.drawable.switch_ringer_on_vibrate_off };

    public SoundSwitch(Activity activity) {
        super(activity, AudioManager.RINGER_MODE_CHANGED_ACTION);
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.switcher_ring_mode);
    }

    @Override
    public void onClick() {
        AppUtils.setRingerMode(getActivity(), (getRingerMode() + 1) % 3);
        updateIcon();
    }

    private int getRingerMode() {
        return ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    @Override
    int getIcon() {
        return ICONS[getRingerMode()];
    }
}
