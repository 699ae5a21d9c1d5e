package com.pelvozo.launcher.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.pelvozo.launcher.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers about packages: the premium key check, launching apps, store pages, sharing,
 * the app lists kept as "pkg/cls;pkg/cls;" strings, and the system toggles of the sidebar.
 */
public final class AppUtils {

    /** The launcher activity, which handles the "pkg://kk_*" action intents. */
    private static final String LAUNCHER_CLASS = "com.pelvozo.launcher.Launcher";
    /** Package of the premium key app that unlocks the Prime features. */
    private static final String KEY_PACKAGE = "com.pelvozo.launcher.prokey";
    private static final String PREF_STORE_VISITED = "pref_store_page_visited_";
    private static final String PREF_UPGRADED_VERSION = "key_upgraded_version";
    private static final int MAX_RECENT_APPS = 5;

    private AppUtils() {
    }

    // ---- Premium key ----

    /**
     * True when the key app keyPackage is installed and declares a component (activity,
     * receiver or service) for the intent action keyAction. This is the one premium check;
     * the other key methods call it.
     */
    public static boolean isKeyInstalled(Context context, String keyPackage, String keyAction) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(keyPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Intent intent = new Intent(keyAction).setPackage(keyPackage);
        return !pm.queryIntentActivities(intent, 0).isEmpty()
                || !pm.queryBroadcastReceivers(intent, 0).isEmpty()
                || !pm.queryIntentServices(intent, 0).isEmpty();
    }

    public static boolean hasKey(Context context, String keyPackage, String keyAction) {
        return isKeyInstalled(context, keyPackage, keyAction);
    }

    public static boolean hasPrimeKey(Context context, String keyPackage, String keyAction) {
        return isKeyInstalled(context, keyPackage, keyAction);
    }

    public static boolean hasPremiumKey(Context context, String keyPackage, String keyAction) {
        return isKeyInstalled(context, keyPackage, keyAction);
    }

    public static boolean hasProKey(Context context, String keyPackage, String keyAction) {
        return isKeyInstalled(context, keyPackage, keyAction);
    }

    public static boolean isKeyValid(Context context, String keyPackage, String keyAction) {
        return isKeyInstalled(context, keyPackage, keyAction);
    }

    public static boolean isPremiumUnlocked(Context context, String keyPackage, String keyAction) {
        return isKeyInstalled(context, keyPackage, keyAction);
    }

    public static boolean isPackageActionAvailable(Context context, String keyPackage, String keyAction) {
        return isKeyInstalled(context, keyPackage, keyAction);
    }

    /** Tells that a feature needs Prime and offers the store page of the key app. */
    public static void showPremiumDialog(final Context context) {
        new AlertDialog.Builder(context, R.style.HoloLightAlertDialog)
                .setTitle(R.string.kk_launcher_prime)
                .setMessage(R.string.premium_dialog_msg)
                .setPositiveButton(R.string.premium_dialog_playstore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage(context, KEY_PACKAGE);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static void promptPurchase(Context context) {
        showPremiumDialog(context);
    }

    // ---- Installed packages and version ----

    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static boolean isPackageAvailable(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /** The versionCode of this app, or 0 if the package manager cannot tell. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * True when this version is newer than the one whose upgrade steps last ran (at first, the
     * version stored on the first install under "key_primary_version").
     */
    public static boolean hasPendingUpgrade(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int done = prefs.getInt(PREF_UPGRADED_VERSION, prefs.getInt("key_primary_version", 0));
        return getVersionCode(context) > done;
    }

    public static void markUpgradeDone(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(PREF_UPGRADED_VERSION, getVersionCode(context)).commit();
    }

    /** Language code of the current configuration, e.g. "en". */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean isChineseLocale() {
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    // ---- Launching ----

    /**
     * Starts the intent, adding FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
     * Returns false, after a toast, when no activity can take it.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Intent to the launcher activity of package pkg with data "pkg://name", the form of the
     * launcher's own actions (e.g. "kk_battery").
     */
    public static Intent createIntent(String pkg, String name) {
        return new Intent().setClassName(pkg, LAUNCHER_CLASS).setData(Uri.parse(pkg + "://" + name));
    }

    public static Intent buildIntent(String pkg, String name) {
        return createIntent(pkg, name);
    }

    /** Starts the launch activity of the package. Returns false if it has none or it fails. */
    public static boolean launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent != null && startActivitySafely(context, intent);
    }

    public static boolean launchPackage(Context context, String packageName) {
        return launchApp(context, packageName);
    }

    /**
     * Starts the activity className of packageName in its own task, as a launcher does. A failed
     * launch throws (ActivityNotFoundException), so callers skip what follows a launch.
     */
    public static boolean launchApp(Context context, String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(packageName, className)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
        return true;
    }

    public static boolean launchActivity(Context context, String packageName, String className) {
        return launchApp(context, packageName, className);
    }

    public static boolean startApp(Context context, String packageName, String className) {
        return launchApp(context, packageName, className);
    }

    public static void startService(Context context, Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    /**
     * For an app the user tried to open: its app info screen when installed (e.g. to enable
     * it again), otherwise its store page.
     */
    public static void handlePackageAction(Context context, String packageName) {
        if (isAppInstalled(context, packageName)) {
            startActivitySafely(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null)));
        } else {
            openStorePage(context, packageName);
        }
    }

    public static void uninstallApp(Context context, String packageName) {
        startActivitySafely(context, new Intent(Intent.ACTION_DELETE,
                Uri.fromParts("package", packageName, null)));
    }

    public static void openPhone(Context context) {
        startActivitySafely(context, new Intent(Intent.ACTION_DIAL));
    }

    public static void openCamera(Context context) {
        startActivitySafely(context, new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }

    public static void openClock(Context context) {
        startActivitySafely(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    public static void openCalculator(Context context) {
        startActivitySafely(context,
                Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR));
    }

    public static void openWifiSettings(Context context) {
        startActivitySafely(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void showBatteryInfo(Context context) {
        startActivitySafely(context, new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
    }

    // ---- Store pages and links ----

    /**
     * Opens a store page. target is a package name (market://details?id=target) or a store
     * path such as "play.google.com/store/apps/developer?id=X" (opened as an https link).
     * A page that opened is remembered for hasVisitedStorePage.
     */
    public static void openStorePage(Context context, String target) {
        String uri = target.contains("/") ? "https://" + target : "market://details?id=" + target;
        if (startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)))) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(PREF_STORE_VISITED + target, true).commit();
        }
    }

    public static boolean hasVisitedStorePage(Context context, String target) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_STORE_VISITED + target, false);
    }

    public static void openPlayStore(Context context, String target) {
        openStorePage(context, target);
    }

    public static void gotoPlayStore(Context context, String target) {
        openStorePage(context, target);
    }

    public static void openMarket(Context context, String target) {
        openStorePage(context, target);
    }

    public static void openMarketPage(Context context, String target) {
        openStorePage(context, target);
    }

    public static void openInStore(Context context, String target) {
        openStorePage(context, target);
    }

    public static void openStoreListing(Context context, String target) {
        openStorePage(context, target);
    }

    public static void openAppPage(Context context, String target) {
        openStorePage(context, target);
    }

    public static void openUri(Context context, String target) {
        openStorePage(context, target);
    }

    /** The store page of this app. */
    public static void openPlayStore(Context context) {
        openStorePage(context, context.getPackageName());
    }

    public static void rateApp(Context context) {
        openPlayStore(context);
    }

    /** Opens a full market URL as given, e.g. "market://details?id=...". */
    public static void openMarketUrl(Context context, String url) {
        startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens an http(s) download URL in the browser. */
    public static void openDownloadUrl(Context context, String url) {
        startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // ---- Sharing and mail ----

    /** Shares the store link of packageName, named label, through the share chooser. */
    public static void shareTheme(Context context, String label, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_app_title))
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_content, label, packageName));
        startActivitySafely(context, Intent.createChooser(intent, context.getString(R.string.share_app_via)));
    }

    /** Shares the store link of this app. */
    public static void shareApp(Context context) {
        shareTheme(context, getAppName(context), context.getPackageName());
    }

    public static void share(Context context) {
        shareApp(context);
    }

    public static void sendEmail(Context context, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body);
        startActivitySafely(context, intent);
    }

    // ---- Wallpaper ----

    /** Sets the drawable resId of res (e.g. a theme package's resources) as the wallpaper. */
    public static void setWallpaper(Context context, Resources res, int resId) throws IOException {
        try (InputStream in = res.openRawResource(resId)) {
            WallpaperManager.getInstance(context).setStream(in);
        }
    }

    public static void applyWallpaper(Context context, Resources res, int resId) throws IOException {
        setWallpaper(context, res, resId);
    }

    // ---- App lists ----

    /** Parses "pkg/cls;pkg/cls;" into components; unreadable entries are skipped, null gives []. */
    public static ArrayList<ComponentName> parseComponentNames(String list) {
        ArrayList<ComponentName> components = new ArrayList<ComponentName>();
        for (String key : parseAppKeys(list)) {
            ComponentName component = ComponentName.unflattenFromString(key);
            if (component != null) {
                components.add(component);
            }
        }
        return components;
    }

    public static ArrayList<ComponentName> parseComponentList(String list) {
        return parseComponentNames(list);
    }

    public static ArrayList<ComponentName> parseAppList(String list) {
        return parseComponentNames(list);
    }

    public static ArrayList<ComponentName> getComponentNames(String list) {
        return parseComponentNames(list);
    }

    /** Splits a ";"-separated list into its non-empty entries; null gives []. */
    public static ArrayList<String> parseAppKeys(String list) {
        ArrayList<String> keys = new ArrayList<String>();
        if (list != null) {
            for (String key : list.split(";")) {
                if (!key.isEmpty()) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    /** The activities of a "pkg/cls;pkg/cls;" list that are still installed, in list order. */
    public static ArrayList<ResolveInfo> resolveApps(Context context, String keys) {
        PackageManager pm = context.getPackageManager();
        ArrayList<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        for (ComponentName component : parseComponentNames(keys)) {
            ResolveInfo info = pm.resolveActivity(new Intent().setComponent(component), 0);
            if (info != null) {
                apps.add(info);
            }
        }
        return apps;
    }

    /** The launchable activities, sorted by label with case ignored. */
    public static List<ResolveInfo> getLauncherAppsByLabel(final PackageManager pm) {
        List<ResolveInfo> apps = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        Collections.sort(apps, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo a, ResolveInfo b) {
                return a.loadLabel(pm).toString().compareToIgnoreCase(b.loadLabel(pm).toString());
            }
        });
        return apps;
    }

    /**
     * Up to five recently used apps, newest first, from the recent tasks (before Android 5.0,
     * where other apps' tasks are still listed).
     */
    public static ArrayList<ResolveInfo> getRecentApps(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<String> packages = new ArrayList<String>();
        for (ActivityManager.RecentTaskInfo task
                : am.getRecentTasks(MAX_RECENT_APPS * 4, ActivityManager.RECENT_IGNORE_UNAVAILABLE)) {
            if (task.baseIntent != null && task.baseIntent.getComponent() != null) {
                packages.add(task.baseIntent.getComponent().getPackageName());
            }
        }
        return resolveLaunchable(context, packages);
    }

    /**
     * Up to five apps used in the last day, newest first, from the usage stats (Android 5.0
     * and later). The list is empty until the user grants usage access.
     */
    public static ArrayList<ResolveInfo> getRecentAppsForLollipop(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                now - 24L * 60 * 60 * 1000, now);
        ArrayList<String> packages = new ArrayList<String>();
        if (stats != null) {
            Collections.sort(stats, new Comparator<UsageStats>() {
                @Override
                public int compare(UsageStats a, UsageStats b) {
                    return Long.compare(b.getLastTimeUsed(), a.getLastTimeUsed());
                }
            });
            for (UsageStats stat : stats) {
                packages.add(stat.getPackageName());
            }
        }
        return resolveLaunchable(context, packages);
    }

    /**
     * The launch activities of the packages in order, once each, leaving out this app, the home
     * app and packages that have no launch activity; at most MAX_RECENT_APPS.
     */
    private static ArrayList<ResolveInfo> resolveLaunchable(Context context, List<String> packages) {
        PackageManager pm = context.getPackageManager();
        ResolveInfo home = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                PackageManager.MATCH_DEFAULT_ONLY);
        ArrayList<String> seen = new ArrayList<String>();
        seen.add(context.getPackageName());
        if (home != null) {
            seen.add(home.activityInfo.packageName);
        }
        ArrayList<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        for (String packageName : packages) {
            if (apps.size() == MAX_RECENT_APPS) {
                break;
            }
            if (seen.contains(packageName)) {
                continue;
            }
            seen.add(packageName);
            Intent launch = pm.getLaunchIntentForPackage(packageName);
            ResolveInfo info = launch == null ? null : pm.resolveActivity(launch, 0);
            if (info != null) {
                apps.add(info);
            }
        }
        return apps;
    }

    // ---- Device ----

    /** Id of the first front-facing camera, or -1 if there is none. */
    public static int getFrontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return -1;
    }

    // ---- System toggles ----

    public static boolean isWifiEnabled(Context context) {
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    /**
     * Switches wifi. From Android 10 apps may no longer do this, so the system wifi panel is
     * opened instead.
     */
    public static void setWifiEnabled(Context context, boolean enabled) {
        if (Build.VERSION.SDK_INT >= 29) {
            startActivitySafely(context, new Intent(Settings.Panel.ACTION_WIFI));
        } else {
            ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .setWifiEnabled(enabled);
        }
    }

    public static boolean isMobileDataEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
            } catch (SecurityException e) {
                // fall back to the global setting
            }
        }
        ContentResolver cr = context.getContentResolver();
        return Build.VERSION.SDK_INT >= 17 ? Settings.Global.getInt(cr, "mobile_data", 0) == 1
                : Settings.Secure.getInt(cr, "mobile_data", 0) == 1;
    }

    /**
     * Normal apps may not switch mobile data, so this opens the screen where the user can: the
     * internet panel from Android 10, the mobile network settings before.
     */
    public static void setMobileDataEnabled(Context context, boolean enabled) {
        startActivitySafely(context, new Intent(Build.VERSION.SDK_INT >= 29
                ? Settings.Panel.ACTION_INTERNET_CONNECTIVITY : Settings.ACTION_DATA_ROAMING_SETTINGS));
    }

    public static boolean isAirplaneModeOn(Context context) {
        ContentResolver cr = context.getContentResolver();
        return Build.VERSION.SDK_INT >= 17 ? Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
                : Settings.System.getInt(cr, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Before Android 4.2 the setting is written and announced. From 4.2 only the system may
     * change it, so the airplane mode settings are opened instead.
     */
    public static void setAirplaneMode(Context context, boolean on) {
        if (Build.VERSION.SDK_INT < 17) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0);
            context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", on));
        } else {
            startActivitySafely(context, new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
        }
    }

    public static void toggleAirplaneMode(Context context) {
        setAirplaneMode(context, !isAirplaneModeOn(context));
    }

    /** 0 mute, 1 sound, 2 vibrate (the order of the sidebar's ringer tile). */
    public static int getRingerIndex(Context context) {
        switch (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode()) {
        case AudioManager.RINGER_MODE_SILENT:
            return 0;
        case AudioManager.RINGER_MODE_VIBRATE:
            return 2;
        default:
            return 1;
        }
    }

    /** The AudioManager ringer mode for a ringer index (see getRingerIndex). */
    public static int toRingerMode(int index) {
        switch (index) {
        case 0:
            return AudioManager.RINGER_MODE_SILENT;
        case 2:
            return AudioManager.RINGER_MODE_VIBRATE;
        default:
            return AudioManager.RINGER_MODE_NORMAL;
        }
    }

    /**
     * Sets the ringer mode. From Android 7.0 a change into or out of silent needs Do Not
     * Disturb access; without it the screen that grants the access is opened.
     */
    public static void setRingerMode(Context context, int mode) {
        try {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
        } catch (SecurityException e) {
            startActivitySafely(context, new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        }
    }

    /** The system brightness 0..255, or -1 when automatic brightness is on. */
    public static int getScreenBrightness(Context context) throws Settings.SettingNotFoundException {
        ContentResolver cr = context.getContentResolver();
        if (Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            return -1;
        }
        return Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
    }

    /**
     * Writes the system brightness: automatic mode when auto, else manual mode at brightness
     * (0..255). Needs the write-settings permission; without it a SecurityException is thrown.
     */
    public static void saveScreenBrightness(ContentResolver cr, int brightness, boolean auto) {
        if (auto) {
            Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, brightness);
        }
    }

    /**
     * True when a window brightness override is not needed because a saved system brightness
     * takes effect at once: Android 4.2 to 5.1. From 6.0 saving it needs a permission that the
     * user grants apart, so the window keeps its own override.
     */
    public static boolean isWindowBrightnessDisabled() {
        return Build.VERSION.SDK_INT >= 17 && Build.VERSION.SDK_INT < 23;
    }

    public static boolean shouldSkipWindowBrightness() {
        return isWindowBrightnessDisabled();
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Switches bluetooth where apps may (before Android 13, with the permission). Where it is
     * refused nothing changes, and the caller's receiver reads the state back.
     */
    public static void setBluetoothEnabled(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        try {
            if (enabled) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        } catch (SecurityException e) {
            // not allowed for this app
        }
    }

    /** 1 when auto-rotation is on, else 0. */
    public static int getAutoRotation(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    /**
     * Switches auto-rotation away from current. Without permission to write the system
     * settings, the display settings are opened instead.
     */
    public static void toggleAutoRotation(Context context, int current) {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
            startActivitySafely(context, new Intent(Settings.ACTION_DISPLAY_SETTINGS));
            return;
        }
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
                current == 1 ? 0 : 1);
    }

    /**
     * Registers receiver for broadcasts that this app or the system sends. RECEIVER_NOT_EXPORTED
     * exists from API 33; older releases use the two-argument form.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }
}
