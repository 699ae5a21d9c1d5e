package com.kk.switchwidget.switches;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.kk.switchwidget.SwitchItem;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

/**
 * Mobile data on or off. Apps may not switch it, so a tap opens the screen where the user can
 * (AppUtils.setMobileDataEnabled). The icon follows connectivity changes.
 */
public class DataSwitch extends SwitchItem {
    private ImageView view;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateIcon();
        }
    };

    public DataSwitch(Activity activity) {
        super(activity);
    }

    @Override
    public void bindImageView(ImageView view) {
        this.view = view;
        updateIcon();
        getActivity().registerReceiver(stateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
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
    public void release() {
        getActivity().unregisterReceiver(stateReceiver);
        view = null;
    }

    private void updateIcon() {
        if (view != null) {
            view.setImageResource(AppUtils.isMobileDataEnabled(getActivity())
                    ? R.drawable.switch_network_on : R.drawable.switch_network_off);
        }
    }
}
