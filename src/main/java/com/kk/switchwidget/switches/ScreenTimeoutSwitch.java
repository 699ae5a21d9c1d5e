package com.kk.switchwidget.switches;

import android.app.Activity;
import android.provider.Settings;

import com.pelvozo.launcher.R;

/**
 * Screen timeout. A tap steps 10 s, 30 s, 1 min, 5 min, 10 min, never and back to 10 s in the
 * system settings. The icon follows SCREEN_OFF_TIMEOUT.
 */
public class ScreenTimeoutSwitch extends SettingSwitch {
    private static final int[] TIMEOUTS = { 10000, 30000, 60000, 300000, 600000, Integer.MAX_VALUE };
    private static final int[] ICONS = { R.drawable.switch_screentimeout_10s, R.drawable.switch_screentimeout_30s,
            R.drawable.switch_screentimeout_1m, R.drawable.switch_screentimeout_5m,
            R.drawable.switch_screentimeout_10m, R.drawable.switch_screentimeout_infinity };

    public ScreenTimeoutSwitch(Activity activity) {
        super(activity, Settings.System.SCREEN_OFF_TIMEOUT);
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.switcher_screen_sleep);
    }

    @Override
    public void onClick() {
        if (SettingsAccess.ensureWritable(getActivity())) {
            Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    TIMEOUTS[(getLevel() + 1) % TIMEOUTS.length]);
            updateIcon();
        }
    }

    /** The first step at or above the current timeout (30 s when unset); beyond 10 min is never. */
    private int getLevel() {
        int timeout = Settings.System.getInt(getActivity().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        for (int i = 0; i < TIMEOUTS.length - 1; i++) {
            if (timeout >= 0 && timeout <= TIMEOUTS[i]) {
                return i;
            }
        }
        return TIMEOUTS.length - 1;
    }

    @Override
    int getIcon() {
        return ICONS[getLevel()];
    }
}
