package com.kk.switchwidget.switches;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;

import com.kk.switchwidget.SwitchItem;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

/**
 * Airplane mode on or off. A tap switches it before Android 4.2 and opens the airplane mode
 * settings from then on (AppUtils.toggleAirplaneMode). The icon follows AIRPLANE_MODE changes.
 */
public class AirplaneSwitch extends SwitchItem {
    private ImageView view;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateIcon();
        }
    };

    public AirplaneSwitch(Activity activity) {
        super(activity);
    }

    @Override
    public void bindImageView(ImageView view) {
        this.view = view;
        updateIcon();
        getActivity().registerReceiver(stateReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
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
    public void release() {
        getActivity().unregisterReceiver(stateReceiver);
        view = null;
    }

    private void updateIcon() {
        if (view != null) {
            view.setImageResource(AppUtils.isAirplaneModeOn(getActivity())
                    ? R.drawable.switch_airplane_on : R.drawable.switch_airplane_off);
        }
    }
}
