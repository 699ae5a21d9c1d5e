package com.kk.switchwidget.switches;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

/**
 * Mobile data on or off. Apps may not switch it, so a tap opens the screen where the user can
 * (AppUtils.setMobileDataEnabled). The icon follows connectivity changes.
 */
public class DataSwitch extends BroadcastSwitch {
    public DataSwitch(Activity activity) {
        super(activity, ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.switcher_mobile_data);
    }

    @Override
    public void onClick() {
        AppUtils.setMobileDataEnabled(getActivity(), !AppUtils.isMobileDataEnabled(getActivity()));
        updateIcon();
    }

    @Override
    int getIcon() {
        return AppUtils.isMobileDataEnabled(getActivity())
                ? R.drawable.switch_network_on : R.drawable.switch_network_off;
    }
}
