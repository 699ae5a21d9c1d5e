package com.kk.switchwidget.switches;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;

import com.kk.switchwidget.SwitchItem;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

/**
 * Auto-rotation on or off (AppUtils.toggleAutoRotation, which opens the display settings when
 * the app may not write the system settings). The icon follows ACCELEROMETER_ROTATION.
 */
public class TiltlockSwitch extends SwitchItem {
    private ImageView view;

    private final ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            updateIcon();
        }
    };

    public TiltlockSwitch(Activity activity) {
        super(activity);
    }

    @Override
    public void bindImageView(ImageView view) {
        this.view = view;
        updateIcon();
        getActivity().getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, observer);
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.switcher_screen_rotate);
    }

    @Override
    public void onClick() {
        AppUtils.toggleAutoRotation(getActivity(), AppUtils.getAutoRotation(getActivity()));
        updateIcon();
    }

    @Override
    public void release() {
        getActivity().getContentResolver().unregisterContentObserver(observer);
        view = null;
    }

    private void updateIcon() {
        if (view != null) {
            view.setImageResource(AppUtils.getAutoRotation(getActivity()) == 1
                    ? R.drawable.switch_auto_rotate_on : R.drawable.switch_auto_rotate_off);
        }
    }
}
