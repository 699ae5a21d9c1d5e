package com.kk.switchwidget.switches;

import android.app.Activity;
import android.provider.Settings;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

/**
 * Auto-rotation on or off (AppUtils.toggleAutoRotation, which opens the display settings when
 * the app may not write the system settings). The icon follows ACCELEROMETER_ROTATION.
 */
public class TiltlockSwitch extends SettingSwitch {
    public TiltlockSwitch(Activity activity) {
        super(activity, Settings.System.ACCELEROMETER_ROTATION);
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.switcher_screen_rotate);
    }

    @Override
    public void onClick() {
        AppUtils.toggleAutoRotation(getActivity(), AppUtils.getAutoRotation(getActivity()));
        updateIcon();
    }

    @Override
    int getIcon() {
        return AppUtils.getAutoRotation(getActivity()) == 1
                ? R.drawable.switch_auto_rotate_on : R.drawable.switch_auto_rotate_off;
    }
}
