package com.kk.switchwidget.switches;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ImageView;

import com.kk.switchwidget.SwitchItem;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

/**
 * Shows whether the GPS provider is on. Apps may not switch it, so a tap opens the location
 * settings. The icon follows PROVIDERS_CHANGED.
 */
public class GpsSwitch extends SwitchItem {
    private ImageView view;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateIcon();
        }
    };

    public GpsSwitch(Activity activity) {
        super(activity);
    }

    @Override
    public void bindImageView(ImageView view) {
        this.view = view;
        updateIcon();
        getActivity().registerReceiver(stateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.switcher_gps_mode);
    }

    @Override
    public void onClick() {
        AppUtils.startActivitySafely(getActivity(), new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void release() {
        getActivity().unregisterReceiver(stateReceiver);
        view = null;
    }

    private void updateIcon() {
        if (view != null) {
            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            view.setImageResource(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? R.drawable.switch_gps_on : R.drawable.switch_gps_off);
        }
    }
}
