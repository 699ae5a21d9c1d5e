/*
 * Application entry point that sets up process-wide state before any activity runs. onCreate
 * records the context and classifies the screen as small from its diagonal. On a new install it
 * seeds grid, dock, gesture, search and theme settings before calling LauncherApp.getInstance. It
 * then queues the sidebar start on a background loader thread and starts update, config,
 * favourites, stats and push setup. Static helpers expose the context, the loader queue and the
 * new-install flag.
 */
package com.pelvozo.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.pelvozo.launcher.database.FavoriteManager;
import com.pelvozo.launcher.debug.DebugHelper;
import com.pelvozo.launcher.setting.SettingsHelper;
import com.pelvozo.launcher.update.CheckUpdateService;
import com.pelvozo.launcher.update.InfoCenterConfigService;
import com.pelvozo.launcher.util.AppUtils;
import com.kk.stats.StatsReporter;

import java.io.IOException;

public class LauncherApplication extends Application {


    /**
     * One background thread for the whole process; runnables posted through postToLoader run on it
     * one at a time, in post order.
     */
    private static final HandlerThread loaderThread = new HandlerThread("launcher-loader");
    private static final Handler loaderHandler;
    /**
     * Set in onCreate; getAppContext returns null before that.
     */
    static Context appContext;

    static {
        // The thread must be started before getLooper, which returns null for a thread that has
        // not started.
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LauncherApp.attachContext(this);
        appContext = this;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float metrics = displayMetrics.densityDpi;
        // Root of the squared pixel sides over densityDpi approximates the diagonal in inches.
        // 480x800 at 240 dpi gives about 933 px, or 3.9 inches, so small; 1080x1920 at 480 dpi
        // gives about 4.6 inches, not small.
        int f = displayMetrics.widthPixels
                * displayMetrics.widthPixels
                + displayMetrics.heightPixels
                * displayMetrics.heightPixels;
        if (((float) Math.sqrt(f) / metrics) <= 4.0F) {
            Launcher.isSmallScreen = true;
        } else {
            Launcher.isSmallScreen = false;
        }


        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        // A missing key counts as a new install; onCreate never sets it to false, which is left to
        // clearNewInstall.
        boolean newInstall = prefs.getBoolean("key_new_install", true);

        if (newInstall) {
            int cversion = AppUtils.getVersionCode(appContext);
            prefs.edit().putInt("key_primary_version", cversion).commit();

            // Small screens get 4 desktop rows and others the configured new-install row count;
            // columns always come from configuration.
            SettingsHelper.setDesktopRows(this,
                    Launcher.isSmallScreen ? 4 : getResources()
                            .getInteger(R.integer.config_desktop_grid_new_row));

            SettingsHelper.setDesktopColumns(this,
                    getResources().getInteger(R.integer.config_desktop_grid__new_column));

            SettingsHelper.initDockSettings(this);

            SettingsHelper.initGestureSettings(this);

            SettingsHelper.initSearchSettings(this);

            SettingsHelper.initThemeSettings(this);
        }
        // Built once the new-install grid is stored, so the device profile reads it.
        LauncherApp.getInstance();

        // Fresh installs record first-launch and onboarding marks plus the launch time in
        // milliseconds in a multi-process preference file. Existing installs only call
        // hasPendingUpgrade.
        if (newInstall) {
            SettingsHelper.markFirstLaunch(this);
            SettingsHelper.markOnboarded(this);
            getSharedPreferences("store_pref_file", Context.MODE_MULTI_PROCESS).edit().putLong("launcher_first_launch_time", System.currentTimeMillis()).commit();
        } else {
            AppUtils.hasPendingUpgrade(this);
        }

        // Posted after appContext is set, so the starter can read it on the loader thread.
        postToLoader(new SidebarServiceStarter(this));

        // Debug mode is turned on only when the user opted in and it is not already on; an
        // IOException is printed and startup continues.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_help_to_debug", false)
                && !DebugHelper.isDebugMode()) {
            try {
                DebugHelper.enableDebug(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        CheckUpdateService.checkForUpdate(this, true, false, null);
        InfoCenterConfigService.requestConfig(this, 0);
        FavoriteManager.getInstance(this);
        StatsReporter.getInstance(this);
        // The handler built below is registered with mPushAgent. Only its c override adds
        // behaviour; a and b just call super.
        com.umeng.message.f mPushAgent = com.umeng.message.f.a(getApplicationContext());
        com.umeng.message.j messageHandler = new com.umeng.message.j() {
            @Override
            public void a(Context context, com.umeng.message.a.a_2 message) {
                super.a(context, message);
            }

            @Override
            public void b(Context context, com.umeng.message.a.a_2 message) {
                super.b(context, message);
            }

            @Override
            public void c(Context context, com.umeng.message.a.a_2 message) {
                // When message.u is non-null and its go_to_play_store entry equals "1", the store
                // listing for this package opens and super.c is skipped. Otherwise the message
                // goes to super.c.
                if (message.u != null) {
                    String goToStore = (String) message.u.get("go_to_play_store");
                    if ("1".equals(goToStore)) {
                        AppUtils.openStoreListing(getApplicationContext(), getPackageName());
                        return;
                    }
                }
                super.c(context, message);
            }
        };

        mPushAgent.a(messageHandler);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LauncherApp.getInstance().shutdown();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Queues the runnable on the loader thread and returns at once; it runs after any earlier
     * posts finish.
     */
    public static void postToLoader(Runnable runnable) {
        loaderHandler.post(runnable);
    }


    /**
     * Returns true when the flag was never written, so a fresh preference file reads as a new
     * install.
     */
    public static Boolean isNewInstall(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean("key_new_install", true);
    }

    /**
     * commit writes synchronously, so afterwards isNewInstall and the next onCreate see an
     * existing install.
     */
    public static void clearNewInstall(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).
                edit().putBoolean("key_new_install", false).commit();
    }


    /** Starts the sidebar service when the sidebar and its drag handle are enabled. */
    static final class SidebarServiceStarter implements Runnable {
        final LauncherApplication application;

        SidebarServiceStarter(LauncherApplication application) {
            this.application = application;
        }

        public final void run() {
            try {
                // drag_handle_enable defaults to false, and the sidebar setting must also be true
                // for the service to start; any exception here is caught and ignored.
                boolean sideBarEnabled = PreferenceManager.getDefaultSharedPreferences(LauncherApplication.appContext).getBoolean("drag_handle_enable", false);
                if (SettingsHelper.isSidebarEnabled(LauncherApplication.getAppContext()) && sideBarEnabled) {
                    Intent i = new Intent("com.pelvozo.launcher.LauncherService.ACTION_SIDEBAR");
                    // setPackage limits the intent to this application's own package.
                    i.setPackage(application.getPackageName());
                    i.setFlags(300);
                    application.startService(i);
                }
            } catch (Exception e) {
            }
        }
    }
}
