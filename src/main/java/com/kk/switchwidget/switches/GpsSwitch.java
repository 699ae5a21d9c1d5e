package com.kk.switchwidget.switches;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

/**
 * Shows whether the GPS provider is on. Apps may not switch it, so a tap opens the location
 * settings. The icon follows PROVIDERS_CHANGED.
 */
public class GpsSwitch extends BroadcastSwitch {
    public GpsSwitch(Activity activity) {
        super(activity, LocationManager.PROVIDERS_CHANGED_ACTION);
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
    int getIcon() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? R.drawable.switch_gps_on : R.drawable.switch_gps_off;
    }
}
