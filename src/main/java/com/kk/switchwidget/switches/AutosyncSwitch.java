/*
 * Shows and flips the device-wide master auto-sync flag. bindImageView draws the icon, then
 * registers statusObserver for sync-settings changes and keeps the returned handle. release uses
 * that handle to remove the listener and drops the view, so later callbacks do nothing.
 */
package com.kk.switchwidget.switches;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.widget.ImageView;

import com.kk.switchwidget.SwitchItem;
import com.pelvozo.launcher.R;

/**
 * Auto-sync of all accounts on or off (ContentResolver master sync). The icon follows sync
 * setting changes, which arrive off the main thread and are posted to the view.
 */
public class AutosyncSwitch extends SwitchItem {
    private ImageView view;
    private Object statusHandle;

    private final Runnable updateIconTask = new Runnable() {
        @Override
        public void run() {
            updateIcon();
        }
    };

    private final SyncStatusObserver statusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int which) {
            // Reads the field once into a local, so a release running between the null check and
            // post cannot make this call hit null.
            ImageView shown = view;
            if (shown != null) {
                shown.post(updateIconTask);
            }
        }
    };

    public AutosyncSwitch(Activity activity) {
        super(activity);
    }

    @Override
    public void bindImageView(ImageView view) {
        this.view = view;
        updateIcon();
        // Registered after the first draw; the returned handle is the only way release can remove
        // the listener.
        statusHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS,
                statusObserver);
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.switcher_auto_sync);
    }

    @Override
    public void onClick() {
        // Inverts the current value and redraws at once rather than waiting for the observer.
        ContentResolver.setMasterSyncAutomatically(!ContentResolver.getMasterSyncAutomatically());
        updateIcon();
    }

    @Override
    public void release() {
        ContentResolver.removeStatusChangeListener(statusHandle);
        view = null;
    }

    private void updateIcon() {
        if (view != null) {
            view.setImageResource(ContentResolver.getMasterSyncAutomatically()
                    ? R.drawable.switch_sync_on : R.drawable.switch_sync_off);
        }
    }
}
