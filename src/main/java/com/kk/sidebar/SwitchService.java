/*
 * Runs in the background as the owner of the sidebar: it builds the shared config and a
 * SidebarController, then drives them from broadcasts that show, hide or toggle the panel and show
 * or hide the handle. Preference changes flow through onPreferencesChanged, which reloads the
 * config and passes the changed key to the controller. Screen-off and configuration changes end in
 * a hide-overlay broadcast, which this same receiver handles. START_STICKY asks the system to
 * recreate the service if it is killed.
 */
package com.kk.sidebar;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;
import android.preference.PreferenceManager;
import com.pelvozo.launcher.util.AppUtils;

public class SwitchService extends Service {
    /**
     * True between onCreate and onDestroy; being static, it is shared by every instance of the
     * class.
     */
    private static boolean running = false;
    
    private SidebarConfig config;
    private SidebarController controller;
    private RecentsReceiver receiver;

    private static boolean debugLog = true;
    /**
     * Remembers the last handle show or hide request, so a configuration change restarts the
     * service only while the handle should be visible.
     */
    private boolean handleVisible = true;
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    public class RecentsReceiver extends BroadcastReceiver {
        private void showOverlay() {
            controller.showOverlay();
        }
        
        private void hideOverlay() {
            controller.hideOverlay();
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(debugLog) {
                String message = "onReceive " + action;
            }
            // Show and hide each check the current state first, so a repeated broadcast does
            // nothing.
            if("com.pelvozo.launcher.toucher.ACTION_SHOW_OVERLAY".equals(action)) {
                if (!controller.isOverlayShowing()) {
                    if(debugLog) {
                        String message = "ACTION_SHOW_OVERLAY " + System.currentTimeMillis();
                    }
                    showOverlay();
                }
            }else if("com.pelvozo.launcher.toucher.ACTION_HIDE_OVERLAY".equals(action)) {
                if (controller.isOverlayShowing()) {
                    hideOverlay();
                }
            } else if("com.pelvozo.launcher.toucher.ACTION_HANDLE_SHOW".equals(action)) {
                // The request is remembered even when the handle setting is off, but the window
                // appears only if dragHandleEnabled is true.
                handleVisible = true;
                if(config.dragHandleEnabled) {
                    controller.getHandleWindow().show();
                }
            } else if("com.pelvozo.launcher.toucher.ACTION_HANDLE_HIDE".equals(action)) {
                handleVisible = false;
                controller.getHandleWindow().hide();
            } else if("com.pelvozo.launcher.toucher.ACTION_TOGGLE_OVERLAY".equals(action)) {
                if (controller.isOverlayShowing()) {
                    hideOverlay();
                } else {
                    showOverlay();
                }
            } else  if(Intent.ACTION_SHUTDOWN.equals(action)) {
            } else  if(Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Instead of hiding directly, it broadcasts the hide action, which this receiver
                // then handles in the hide branch.
                SwitchService.this.sendBroadcast(new Intent("com.pelvozo.launcher.toucher.ACTION_HIDE_OVERLAY"));
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        config = SidebarConfig.getInstance(this);
        controller = new SidebarController(this);
        
        receiver = new RecentsReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelvozo.launcher.toucher.ACTION_SHOW_OVERLAY");
        filter.addAction("com.pelvozo.launcher.toucher.ACTION_HIDE_OVERLAY");
        filter.addAction("com.pelvozo.launcher.toucher.ACTION_HANDLE_HIDE");
        filter.addAction("com.pelvozo.launcher.toucher.ACTION_HANDLE_SHOW");
        filter.addAction("com.pelvozo.launcher.toucher.ACTION_TOGGLE_OVERLAY");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        // From Android 14 a receiver of the app's own broadcasts must be registered as not exported.
        AppUtils.registerReceiver(this, receiver, filter);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Runs once with a null key before the listener is registered, so the config and handle
        // start from the saved values.
        onPreferencesChanged(SwitchService.this, prefs, null);
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs,
                    String key) {
                onPreferencesChanged(SwitchService.this, prefs, key);
            }
        };

        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        
        running = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay is hidden while the receiver and controller are still in use, before the
        // receiver is unregistered and the handle released.
        if (controller.isOverlayShowing()) {
            receiver.hideOverlay();
        }
        unregisterReceiver(receiver);
        controller.releaseHandle();
        
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        running = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }
    
    public final void onPreferencesChanged(Context context, SharedPreferences prefs,
            String key) {
        // The config is reloaded before the controller is told the key, so it already holds the
        // new values when the controller reacts.
        config.loadPreferences(context, prefs);
        controller.onPreferenceChanged(key);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any exception while hiding is ignored so the rest of the configuration handling still
        // runs.
        try {
            if (controller.isOverlayShowing()) {
                receiver.hideOverlay();
            }
        } catch(Exception e) {
        }
        if(running) {
            sendBroadcast(new Intent("com.pelvozo.launcher.toucher.ACTION_HIDE_OVERLAY"));
            // restart the service so the handle is rebuilt for the new configuration
            if(handleVisible) {
                Intent intent = new Intent(this, SwitchService.class);
                if(running) {
                    stopService(intent);
                }
                startService(intent);
            }
            // Runs on this instance's controller after the restart request and lays out whichever
            // windows are still visible.
            controller.refreshViews();
        }
    }
}
