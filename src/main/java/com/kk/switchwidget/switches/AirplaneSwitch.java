package com.kk.switchwidget.switches;

import android.app.Activity;
import android.content.Intent;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

/**
 * Airplane mode on or off. A tap switches it before Android 4.2 and opens the airplane mode
 * settings from then on (AppUtils.toggleAirplaneMode). The icon follows AIRPLANE_MODE changes.
 */
public class AirplaneSwitch extends BroadcastSwitch {
    public AirplaneSwitch(Activity activity) {
        super(activity, Intent.ACTION_AIRPLANE_MODE_CHANGED);
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.kk_switch_airplane);
    }

    @Override
    public void onClick() {
        AppUtils.toggleAirplaneMode(getActivity());
        updateIcon();
    }

    @Override
    int getIcon() {
        return AppUtils.isAirplaneModeOn(getActivity())
                ? R.drawable.switch_airplane_on : R.drawable.switch_airplane_off;
    }
}
