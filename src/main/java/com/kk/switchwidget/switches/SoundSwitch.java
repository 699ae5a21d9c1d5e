package com.kk.switchwidget.switches;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.widget.ImageView;

import com.kk.switchwidget.SwitchItem;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

/**
 * Ringer mode. A tap moves normal to silent, silent to vibrate and vibrate to normal. The icon
 * follows RINGER_MODE_CHANGED.
 */
public class SoundSwitch extends SwitchItem {
    /** Indexed by ringer mode: 0 silent, 1 vibrate, 2 normal. */
    private static final int[] ICONS = { R.drawable.switch_ringer_off_vibrate_off,
            R.drawable.switch_ringer_off_vibrate_on, R.drawable.switch_ringer_on_vibrate_off };

    private ImageView view;

    private final BroadcastReceiver modeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateIcon();
        }
    };

    public SoundSwitch(Activity activity) {
        super(activity);
    }

    @Override
    public void bindImageView(ImageView view) {
        this.view = view;
        updateIcon();
        getActivity().registerReceiver(modeReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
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

    @Override
    public void release() {
        getActivity().unregisterReceiver(modeReceiver);
        view = null;
    }

    private int getRingerMode() {
        return ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    private void updateIcon() {
        if (view != null) {
            view.setImageResource(ICONS[getRingerMode()]);
        }
    }
}
