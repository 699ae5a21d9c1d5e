package com.kk.switchwidget.switches;

import android.app.Activity;
import android.net.wifi.WifiManager;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

/**
 * Wi-Fi on or off. A tap switches it where apps may (before Android 10); from Android 10 it
 * opens the system Wi-Fi panel. The icon follows WIFI_STATE_CHANGED.
 */
public class WifiSwitch extends BroadcastSwitch {
    public WifiSwitch(Activity activity) {
        super(activity, WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.switcher_wifi);
    }

    @Override
    public void onClick() {
        AppUtils.setWifiEnabled(getActivity(), !AppUtils.isWifiEnabled(getActivity()));
        updateIcon();
    }

    @Override
    int getIcon() {
        return AppUtils.isWifiEnabled(getActivity())
                ? R.drawable.switch_wifi_on : R.drawable.switch_wifi_off;
    }
}
