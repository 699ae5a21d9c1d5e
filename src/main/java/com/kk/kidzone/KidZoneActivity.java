/*
 * Shows a full-screen grid of the apps saved under KEY_APPS, each launched by a tap. On creation
 * it applies the saved Wi-Fi and mobile data switches through NetworkControl, then listens for
 * Wi-Fi state and connectivity broadcasts until onDestroy. If no kid zone password is saved, the
 * pattern chooser starts at once, and a failed result ends the activity. The exit button, the
 * settings button and back all cover the screen with a KidzoneLockView, and only its onUnlocked
 * callback removes it before opening settings or finishing.
 */
package com.kk.kidzone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.locker.ChooseLockPattern;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The kids' home screen: only the apps chosen in the kid zone settings, each opened by a tap. The
 * network switches of the "Kids_Zone" settings are applied on entry and held by SwitchLockReceiver
 * while it is open. Leaving it, or opening its settings, takes the unlock pattern; without a saved
 * pattern the user is asked to draw one first.
 */
public class KidZoneActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /** The kid zone's preferences file, shared with KidzoneConfigActivity and NetworkControl. */
    public static final String PREFS = "Kids_Zone";
    /** Chosen apps, flattened components each followed by ";". */
    public static final String KEY_APPS = "kidzone_apps";
    /**
     * Request code for the pattern chooser; onActivityResult matches it so that the activity
     * finishes when no pattern was set.
     */
    static final int REQUEST_PATTERN = 1100;

    private GridView grid;
    private FrameLayout root;
    /**
     * Non-null only while the lock covers the screen; onBackPressed tests it to choose between
     * hiding the lock and showing it.
     */
    private KidzoneLockView lockView;
    /**
     * Registered in onCreate and unregistered in onDestroy, so this one instance spans the
     * activity's whole life.
     */
    private final SwitchLockReceiver switchLockReceiver = new SwitchLockReceiver();

    /** Opens the kid zone; adds NEW_TASK when context is not an Activity. */
    public static void startKidZone(Context context) {
        Intent intent = new Intent(context, KidZoneActivity.class);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task, or
            // startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String getApps(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS).getString(KEY_APPS, "");
    }

    public static void setApps(Context context, String apps) {
        context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS).edit()
                .putString(KEY_APPS, apps).commit();
    }

    /** The chosen apps that are still installed, sorted by label. */
    public static ArrayList<AppInfo> loadApps(Context context) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        PackageManager pm = context.getPackageManager();
        // Entries are split on ";", so "a/.A;b/.B;" gives "a/.A" and "b/.B", because split drops
        // trailing empty strings. Entries without a "/" come back null from unflattenFromString
        // and are skipped.
        for (String entry : getApps(context).split(";")) {
            ComponentName component = ComponentName.unflattenFromString(entry);
            if (component == null) {
                continue;
            }
            try {
                ActivityInfo info = pm.getActivityInfo(component, 0);
                apps.add(new AppInfo(info.loadLabel(pm).toString(), component.getPackageName(),
                        component.getClassName(), Intent.ACTION_MAIN, info.loadIcon(pm)));
            } catch (PackageManager.NameNotFoundException e) {
                // Uninstalled since it was chosen.
            }
        }
        Collections.sort(apps);
        return apps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kidzone_activity);
        root = (FrameLayout) findViewById(R.id.kidzone_root);
        grid = (GridView) findViewById(R.id.kidzone_grid);
        // The empty view takes the grid's place whenever the adapter has no apps.
        grid.setEmptyView(findViewById(R.id.kidzone_empty));
        grid.setOnItemClickListener(this);
        findViewById(R.id.kidzone_settings).setOnClickListener(this);
        findViewById(R.id.kidzone_exit).setOnClickListener(this);

        // Applies the saved switches once, on entry, before the receiver starts watching for
        // changes.
        NetworkControl.setWifiEnabled2(this, NetworkControl.isWifiSwitchOn(this));
        NetworkControl.setMobileDataEnabled(this, NetworkControl.isGprsSwitchOn(this));
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(switchLockReceiver, filter);

        // No saved pattern yet, so the user must draw one now; cancelling makes onActivityResult
        // close the kid zone.
        if (TextUtils.isEmpty(LauncherSettings.getKidZonePassword(this))) {
            ChooseLockPattern.start(this, REQUEST_PATTERN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so apps chosen on the settings page, or uninstalled meanwhile,
        // show up on return.
        grid.setAdapter(new AppGridAdapter(this, loadApps(this), false));
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super to match the registration in onCreate.
        unregisterReceiver(switchLockReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No kid zone without a pattern to leave it by.
        if (requestCode == REQUEST_PATTERN && resultCode != RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppInfo app = (AppInfo) parent.getItemAtPosition(position);
        AppUtils.startActivitySafely(this, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app.packageName, app.className));
    }

    @Override
    public void onClick(View v) {
        // Both buttons go through the lock; only the settings button leads to settings after
        // unlocking, and the exit button leads to finish.
        showLock(v.getId() == R.id.kidzone_settings);
    }

    @Override
    public void onBackPressed() {
        // Back while the lock is shown returns to the grid. Back from the grid shows the lock in
        // exit mode, so back never leaves the kid zone without the pattern.
        if (lockView != null) {
            hideLock();
        } else {
            showLock(false);
        }
    }

    /** Covers the screen with the pattern lock; a right pattern opens the settings or leaves. */
    private void showLock(boolean toSettings) {
        // Drops any lock already on screen, so two lock views never stack in root.
        hideLock();
        lockView = new KidzoneLockView(this);
        lockView.setUnlockListener(new LockListener(toSettings));
        lockView.setBackgroundColor(Color.BLACK);
        // Clickable so that taps on the black cover are consumed and never reach the grid beneath.
        lockView.setClickable(true);
        root.addView(lockView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void hideLock() {
        if (lockView != null) {
            root.removeView(lockView);
            lockView = null;
        }
    }

    private final class LockListener implements KidzoneLockView.OnUnlockListener {
        private final boolean toSettings;

        LockListener(boolean toSettings) {
            this.toSettings = toSettings;
        }

        @Override
        public void onUnlocked() {
            // The lock is removed first, so the grid is uncovered if the user comes back from
            // settings.
            hideLock();
            if (toSettings) {
                KidzoneSettingActivity.launch(KidZoneActivity.this);
            } else {
                finish();
            }
        }

        @Override
        public void onWrongPattern() {
            // A wrong pattern leaves the lock in place; only this message is shown.
            Toast.makeText(KidZoneActivity.this, R.string.unlock_false_toast, Toast.LENGTH_SHORT).show();
        }
    }
}
