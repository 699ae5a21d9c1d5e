package com.kk.switchwidget.switches;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;

import com.kk.switchwidget.SwitchItem;

/**
 * A switch whose icon follows system settings: while bound it observes the named
 * Settings.System entries and draws the icon that getIcon gives for the current state.
 */
abstract class SettingSwitch extends SwitchItem {
    private final String[] settings;
    private ImageView view;

    private final ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            updateIcon();
        }
    };

    SettingSwitch(Activity activity, String... settings) {
        super(activity);
        this.settings = settings;
    }

    /** The icon for the current state. */
    abstract int getIcon();

    @Override
    public void bindImageView(ImageView view) {
        this.view = view;
        updateIcon();
        for (String setting : settings) {
            getActivity().getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(setting), false, observer);
        }
    }

    @Override
    public void release() {
        getActivity().getContentResolver().unregisterContentObserver(observer);
        view = null;
    }

    final void updateIcon() {
        if (view != null) {
            view.setImageResource(getIcon());
        }
    }
}
