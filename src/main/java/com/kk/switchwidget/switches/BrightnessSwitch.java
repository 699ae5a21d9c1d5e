package com.kk.switchwidget.switches;

import android.app.Activity;
import android.provider.Settings;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

/**
 * Screen brightness. A tap steps low (64), middle (128), high (192), automatic and back to low
 * in the system settings. The icon follows the brightness settings.
 */
public class BrightnessSwitch extends SettingSwitch {
    /** -1 stands for automatic brightness. */
    private static final int[] LEVELS = { 64, 128, 192, -1 };
    private static final int[] ICONS = { R.drawable.switch_brightness_low, R.drawable.switch_brightness_middle,
            R.drawable.switch_brightness_high, R.drawable.switch_brightness_auto };

    public BrightnessSwitch(Activity activity) {
        super(activity, Settings.System.SCREEN_BRIGHTNESS, Settings.System.SCREEN_BRIGHTNESS_MODE);
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.switcher_brightness);
    }

    @Override
    public void onClick() {
        if (SettingsAccess.ensureWritable(getActivity())) {
            int brightness = LEVELS[(getLevel() + 1) % LEVELS.length];
            AppUtils.saveScreenBrightness(getActivity().getContentResolver(), brightness, brightness < 0);
            updateIcon();
        }
    }

    /**
     * The index into LEVELS nearest to the current brightness: 3 for automatic (or no value),
     * else the cut points 96 and 160 lie halfway between the steps.
     */
    private int getLevel() {
        int brightness;
        try {
            brightness = AppUtils.getScreenBrightness(getActivity());
        } catch (Settings.SettingNotFoundException e) {
            brightness = -1;
        }
        if (brightness < 0) {
            return 3;
        } else if (brightness <= 96) {
            return 0;
        } else if (brightness <= 160) {
            return 1;
        }
        return 2;
    }

    @Override
    int getIcon() {
        return ICONS[getLevel()];
    }
}
