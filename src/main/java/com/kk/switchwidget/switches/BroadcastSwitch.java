package com.kk.switchwidget.switches;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;

import com.kk.switchwidget.SwitchItem;

/**
 * A switch whose icon follows one broadcast: while bound it listens for the action and draws
 * the icon that getIcon gives for the current state.
 */
abstract class BroadcastSwitch extends SwitchItem {
    private final String action;
    private ImageView view;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateIcon();
        }
    };

    BroadcastSwitch(Activity activity, String action) {
        super(activity);
        this.action = action;
    }

    /** The icon for the current state. */
    abstract int getIcon();

    @Override
    public void bindImageView(ImageView view) {
        this.view = view;
        updateIcon();
        getActivity().registerReceiver(stateReceiver, new IntentFilter(action));
    }

    @Override
    public void release() {
        getActivity().unregisterReceiver(stateReceiver);
        view = null;
    }

    final void updateIcon() {
        if (view != null) {
            view.setImageResource(getIcon());
        }
    }
}
