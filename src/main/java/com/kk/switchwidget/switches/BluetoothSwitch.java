/*
 * A Bluetooth switch whose icon BroadcastSwitch keeps current by listening for adapter state
 * changes.
 */
package com.kk.switchwidget.switches;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

/**
 * Bluetooth on or off, switched through BluetoothAdapter where the app may
 * (AppUtils.setBluetoothEnabled). The icon follows BluetoothAdapter.ACTION_STATE_CHANGED.
 */
public class BluetoothSwitch extends BroadcastSwitch {
    public BluetoothSwitch(Activity activity) {
        super(activity, BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.switcher_bluetooth);
    }

    @Override
    public void onClick() {
        // Reads the state once and asks for its opposite; the registered broadcast redraws the
        // icon again when the adapter reports the change.
        AppUtils.setBluetoothEnabled(!AppUtils.isBluetoothEnabled());
        updateIcon();
    }

    @Override
    int getIcon() {
        return AppUtils.isBluetoothEnabled()
                ? R.drawable.switch_bluetooth_on : R.drawable.switch_bluetooth_off;
    }
}
