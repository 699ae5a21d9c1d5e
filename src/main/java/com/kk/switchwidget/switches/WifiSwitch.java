package com.kk.switchwidget.switches;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.kk.switchwidget.SwitchItem;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

/**
 * Wi-Fi on or off. A tap switches it where apps may (before Android 10); from Android 10 it
 * opens the system Wi-Fi panel. The icon follows WIFI_STATE_CHANGED.
 */
public class WifiSwitch extends SwitchItem {
    private ImageView view;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateIcon();
        }
    };

    public WifiSwitch(Activity activity) {
        super(activity);
    }

    @Override
    public void bindImageView(ImageView view) {
        this.view = view;
        updateIcon();
        getActivity().registerReceiver(stateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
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
    public void release() {
        getActivity().unregisterReceiver(stateReceiver);
        view = null;
    }

    private void updateIcon() {
        if (view != null) {
            view.setImageResource(AppUtils.isWifiEnabled(getActivity())
                    ? R.drawable.switch_wifi_on : R.drawable.switch_wifi_off);
        }
    }
}
