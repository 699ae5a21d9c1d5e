package com.kk.switchwidget.switches;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;

import com.kk.switchwidget.SwitchItem;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

/**
 * Bluetooth on or off, switched through BluetoothAdapter where the app may
 * (AppUtils.setBluetoothEnabled). The icon follows BluetoothAdapter.ACTION_STATE_CHANGED.
 */
public class BluetoothSwitch extends SwitchItem {
    private ImageView view;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateIcon();
        }
    };

    public BluetoothSwitch(Activity activity) {
        super(activity);
    }

    @Override
    public void bindImageView(ImageView view) {
        this.view = view;
        updateIcon();
        getActivity().registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.switcher_bluetooth);
    }

    @Override
    public void onClick() {
        AppUtils.setBluetoothEnabled(!AppUtils.isBluetoothEnabled());
        updateIcon();
    }

    @Override
    public void release() {
        getActivity().unregisterReceiver(stateReceiver);
        view = null;
    }

    private void updateIcon() {
        if (view != null) {
            view.setImageResource(AppUtils.isBluetoothEnabled()
                    ? R.drawable.switch_bluetooth_on : R.drawable.switch_bluetooth_off);
        }
    }
}
