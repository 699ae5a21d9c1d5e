package com.kk.sidebar.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvozo.launcher.LauncherService;

/**
 * Ties the sidebar everywhere to the state of the device for LauncherService: once attached, the
 * screen going off closes an open sidebar panel (ACTION_HIDE_OVERLAY), as Back or a touch outside
 * do. Screen-off reaches only receivers registered at run time, so the service attaches this
 * helper; attaching again does nothing.
 */
public class SidebarHelper {

    static final String ACTION_HIDE_OVERLAY = "com.pelvozo.launcher.toucher.ACTION_HIDE_OVERLAY";

    private final Context appContext;
    private BroadcastReceiver screenOffReceiver;

    public SidebarHelper(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /** Starts following the screen for the service; idempotent. */
    public void attach(LauncherService service) {
        if (screenOffReceiver != null) {
            return;
        }
        screenOffReceiver = new ScreenOffReceiver();
        appContext.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    /** Sends the hide request that the sidebar's receiver handles. */
    private static final class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.sendBroadcast(new Intent(ACTION_HIDE_OVERLAY).setPackage(context.getPackageName()));
        }
    }
}
