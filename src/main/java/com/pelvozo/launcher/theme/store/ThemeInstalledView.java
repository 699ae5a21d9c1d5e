/*
 * Shows the themes installed on the device as a grid and lets the user apply, share, rate or
 * uninstall them. loadThemes builds the list from three fixed entries followed by the activities
 * found by five launcher-theme intent queries, skipping packages already listed. appliedPackage
 * records the current theme: isApplied reads it while the list is built, so setCurrentTheme has to
 * run before onShow for the right entry to be flagged. Applying a package whose name ends in
 * ".premium" first passes an unlock check that uses stored preferences. The theme is then applied
 * through delayed Handler callbacks that send a broadcast, move the applied flag and redraw the
 * grid.
 */
package com.pelvozo.launcher.theme.store;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.dialog.ActionDialog;
import com.pelvozo.launcher.database.FavoriteManager;
import com.pelvozo.launcher.theme.ColorThemeConfigActivity;
import com.pelvozo.launcher.theme.store.model.ThemeInfo;
import com.pelvozo.launcher.util.AppUtils;
import com.kk.ad.AdAppRecommendActivity;
import com.kk.ad.DeviceUtils;
import com.kk.stats.StatsReporter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThemeInstalledView extends TabView implements AdapterView.OnItemClickListener {

    /**
     * Keys for the three fixed entries, which loadThemes always places at positions 0, 1 and 2;
     * position 0 is the colour theme that onItemClick sends to its config screen.
     */
    private final static String ANDROID_COLOR_THEME = "com.pelvozo.launcher.colortheme";
    private final static String ANDROID_L_THEME = "com.pelvozo.launcher.androidL";
    private final static String NATIVE_THEME = "native";

    private List<ThemeInfo> themes;
    private ThemeGridAdapter themeAdapter;

    private GridView gridView;
    private ProgressDialog progressDialog;
    private Handler handler;

    /**
     * Starts true so the first onShow builds the list and adapter; once false, later onShow calls
     * reuse what was built, and onDestroyView also leaves it false.
     */
    private boolean needsReload = true;
    /**
     * Set after a wallpaper is applied, which makes the next applyWallpaperFromTheme call return
     * false and so ends the polling in applyTheme.
     */
    private boolean themeBusy = false;
    /**
     * Maps each listed package name to its index in themes; rebuilt by every loadThemes and used
     * when applying to find the previously applied entry.
     */
    private HashMap<String, Integer> positionByPackage;
    Context context;

    public ThemeInstalledView(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
    }

    public ThemeInstalledView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
    }

    public ThemeInstalledView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.theme_list_view, this, true);
    }

    @Override
    protected final void initView(final Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(this);
        positionByPackage = new HashMap<String, Integer>();
        // Only used for postDelayed in applyTheme; no messages are handled beyond the default.
        handler = new Handler() {
            @Override
            public final void handleMessage(final Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    String appliedPackage;

    @Override
    public final void setCurrentTheme(final String pkg) {
        appliedPackage = pkg;
        // A null theme falls back to the launcher's own package, but super still receives the
        // original argument, which may be null.
        if (appliedPackage == null) {
            appliedPackage = context.getPackageName();
        }
        super.setCurrentTheme(pkg);
    }

    @Override
    protected final void onShow() {
        super.onShow();

        // The previous adapter is released before it is replaced, and the rebuild happens only
        // while needsReload is set.
        if (needsReload) {
            loadThemes();
            if (themeAdapter != null) {
                themeAdapter.release();
            }
            themeAdapter = new ThemeGridAdapter(context, themes);
            gridView.setAdapter(themeAdapter);
            needsReload = false;
        }
    }

    @Override
    protected final void onHide() {
        super.onHide();
    }

    private void loadThemes() {
        // The existing list and map objects are cleared and refilled rather than replaced, so an
        // adapter built over themes sees the new contents.
        if (themes != null) {
            themes.clear();
        } else {
            themes = new ArrayList<ThemeInfo>();
        }

        if (positionByPackage == null) {
            positionByPackage = new HashMap<String, Integer>();
        } else {
            positionByPackage.clear();
        }
        // Each entry's applied flag is taken from appliedPackage as it stands when the list is
        // built.
        ThemeInfo colorTheme = new ThemeInfo();
        colorTheme.name = context.getString(R.string.android_color_theme);
        colorTheme.packageName = ANDROID_COLOR_THEME;
        colorTheme.applied = isApplied(colorTheme.packageName);
        colorTheme.position = 0;
        themes.add(colorTheme);
        positionByPackage.put(colorTheme.packageName, colorTheme.position);

        ThemeInfo androidLTheme = new ThemeInfo();
        androidLTheme.name = context.getString(R.string.android_l_theme);
        androidLTheme.packageName = ANDROID_L_THEME;
        androidLTheme.applied = isApplied(androidLTheme.packageName);
        androidLTheme.position = 1;
        themes.add(androidLTheme);
        positionByPackage.put(androidLTheme.packageName, androidLTheme.position);

        ThemeInfo nativeTheme = new ThemeInfo();
        nativeTheme.name = context.getString(R.string.native_theme);
        nativeTheme.packageName = NATIVE_THEME;
        nativeTheme.applied = isApplied(nativeTheme.packageName);
        nativeTheme.position = 2;
        themes.add(nativeTheme);
        positionByPackage.put(nativeTheme.packageName, nativeTheme.position);
        // Any exception or OutOfMemoryError during the queries is only logged as an analytics
        // event; the list keeps the three fixed entries and whatever was added before the failure.
        try {
            PackageManager pm = context.getPackageManager();

            // The five queries run in this order, and addResolvedThemes skips packages already
            // present, so when a theme answers more than one intent the earlier query's entry is
            // kept.
            final Intent sGoIntent = new Intent("com.gau.go.launcherex.theme");
            List<ResolveInfo> goThemes = pm.queryIntentActivities(sGoIntent, 0);
            addResolvedThemes(pm, goThemes);

            final Intent sADWIntent = new Intent("org.adw.launcher.THEMES");
            List<ResolveInfo> adwThemes = pm.queryIntentActivities(sADWIntent, 0);
            addResolvedThemes(pm, adwThemes);

            final Intent sGOLauncherNextIntent = new Intent("com.pelvozo.launcher.themes");
            List<ResolveInfo> goLauncherNextThemes = pm.queryIntentActivities(sGOLauncherNextIntent, 0);
            addResolvedThemes(pm, goLauncherNextThemes);

            final Intent sApexIntent = new Intent(Intent.ACTION_MAIN);
            sApexIntent.addCategory("com.fede.launcher.THEME_ICONPACK");
            List<ResolveInfo> apexThemes = pm.queryIntentActivities(sApexIntent, 0);
            addResolvedThemes(pm, apexThemes);

            final Intent sNovaIntent = new Intent(Intent.ACTION_MAIN);
            sNovaIntent.addCategory("com.anddoes.launcher.THEME");
            List<ResolveInfo> novaThemes = pm.queryIntentActivities(sNovaIntent, 0);
            addResolvedThemes(pm, novaThemes);

        } catch (Exception e) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "ex_initThemeData");
            MobclickAgent.onEvent(context, "ThemeStore", map);
        } catch (OutOfMemoryError e) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "oom_initThemeData");
            MobclickAgent.onEvent(context, "ThemeStore", map);
        }
    }

    /**
     * Each entry's position is its index in themes. For example, with the three fixed entries
     * present, the first match gets position 3.
     */
    private void addResolvedThemes(final PackageManager pm, final List<ResolveInfo> list) {
        // Position is set before the duplicate check, but it is only stored when the entry is
        // added, so every stored position still equals its index.
        for (int i = 0; i < list.size(); ++i) {
            final ResolveInfo info = list.get(i);
            final ThemeInfo themeInfo = new ThemeInfo();
            themeInfo.packageName = info.activityInfo.packageName;
            themeInfo.name = info.activityInfo.loadLabel(pm).toString();
            themeInfo.applied = isApplied(themeInfo.packageName);
            themeInfo.position = themes.size();
            boolean exists = false;
            // This is a linear scan by package name. It also matches the fixed keys, so a resolved
            // package equal to one of them is dropped.
            for (ThemeInfo other : themes) {
                if (TextUtils.equals(other.packageName, themeInfo.packageName)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                themes.add(themeInfo);
                positionByPackage.put(themeInfo.packageName, themeInfo.position);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {


        // Position 0 opens the colour-theme configuration directly, with no action dialog.
        if (position == 0) {
            ColorThemeConfigActivity.start(context);
        } else {
            final ActionDialog dialog = new ActionDialog(context);
            final String packageName = themes.get(position).packageName;
            final String label = themes.get(position).name;
            ListView list = new ListView(context);
            List<String> actionList = new ArrayList<String>();
            actionList.add(context.getString(R.string.theme_apply));
            actionList.add(context.getString(R.string.theme_share));
            actionList.add(context.getString(R.string.theme_rate));
            // Uninstall is offered for every entry except the launcher's own package.
            if (!TextUtils.equals(context.getPackageName(), packageName)) {
                actionList.add(context.getString(R.string.theme_uninstall));
            }
            list.setAdapter(new ActionListAdapter(context, actionList));
            dialog.setCustomView(list);
            // getLayoutParams returns null on a view that has no parent, so this relies on
            // setCustomView having attached the list first.
            list.getLayoutParams().width = (int) getResources().getDimension(R.dimen.theme_install_choose_list_wigth);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int choosePosition, long id) {
                    // The chosen action is identified by comparing the row's tag text with each
                    // label, ignoring case, not by choosePosition.
                    String tag = view.getTag().toString();
                    if (tag.equalsIgnoreCase(context.getString(R.string.theme_apply))) {
                        applyTheme(position);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "applyTheme");
                        MobclickAgent.onEvent(context, "ThemeStore", map);

                    }

                    if (tag.equalsIgnoreCase(context.getString(R.string.theme_share))) {
                        AppUtils.shareTheme(context, label, packageName);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "share");
                        MobclickAgent.onEvent(context, "ThemeStore", map);
                    }

                    if (tag.equalsIgnoreCase(context.getString(R.string.theme_rate))) {
                        AppUtils.openPlayStore(context, packageName);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "rate");
                        MobclickAgent.onEvent(context, "ThemeStore", map);
                    }
                    if (tag.equalsIgnoreCase(context.getString(R.string.theme_uninstall))) {
                        // If the theme being uninstalled is the applied one, entry 1 (the fixed
                        // androidL entry) is applied before the uninstall starts.
                        if (TextUtils.equals(appliedPackage, packageName)) {
                            applyTheme(1);
                        }
                        AppUtils.uninstallApp(context, packageName);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "uninstall");
                        MobclickAgent.onEvent(context, "ThemeStore", map);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        // The clicked position is logged for every click, including position 0.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "installedTab_clickPosition: " + position);
        MobclickAgent.onEvent(context, "ThemeStore", map);

    }

    /**
     * Applies the theme at the given index in themes. A ".premium" package goes through the unlock
     * check first; isUnLock becomes false whenever a dialog is shown in place of applying.
     */
    public final void applyTheme(final int position) {
        final ThemeInfo theme = themes.get(position);
        final String pkg = theme.packageName;
        boolean isUnLock = true;
        if (pkg.endsWith(".premium")) {
            // A premium package already present in the unlock store skips every check below.
            Map<String, String> unlockedPkgs = ThemeUnlockStore.getUnlockedPackages(context);
            if (!unlockedPkgs.containsKey(pkg)) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String strInstalledAds = sharedPreferences.getString("pref_installed_ads_pkg", "");

                // The preference holds ad packages separated by semicolons. For example, "a;b"
                // splits to ["a","b"], while an empty value gives [""], which this test treats as
                // "no ad packages".
                String[] splits = strInstalledAds.split(";");
                if (splits.length > 1 || !"".equals(splits[0])) {
                    boolean hasDownloaded = false;
                    List<String> installedPackages = FavoriteManager.getInstance(context).getAllPackages();
                    // Looks for the first saved ad package that also appears in FavoriteManager's
                    // package list; finding one unlocks the theme and lets application go ahead.
                    for (String dowloadedPkg : splits) {
                        for (String installedPkg : installedPackages) {
                            if (installedPkg.equals(dowloadedPkg)) {
                                DeviceUtils.preloadAd(context, dowloadedPkg);
                                SharedPreferences preferences = context.getSharedPreferences("theme_ad_pref", Context.MODE_PRIVATE);
                                Set<String> adsTemp = preferences.getStringSet("pref_theme_ad_packagename", null);
                                // Records the pair as "<theme>;;<ad package>" in a string set.
                                String downloadedPackageStr = pkg + ";;" + dowloadedPkg;
                                Set<String> ads;
                                if (adsTemp == null) {
                                    ads = new HashSet<String>(0);
                                } else {
                                    // The stored set is copied before adding, because Android does
                                    // not allow the set returned by getStringSet to be modified.
                                    ads = new HashSet<String>(adsTemp);
                                }
                                ads.add(downloadedPackageStr);
                                preferences.edit().putStringSet("pref_theme_ad_packagename", ads).commit();
                                StatsReporter.getInstance(context).logEvent("click_apply_has_one_ad_app_actived");
                                MobclickAgent.onEvent(context, "click_apply_has_one_ad_app_actived");
                                Toast.makeText(context, "You had unlock this theme", Toast.LENGTH_LONG).show();
                                hasDownloaded = true;
                                break;
                            }
                        }
                        if (hasDownloaded) {
                            break;
                        }
                    }
                    // None of the saved ad packages is in the installed list, so a notice is shown
                    // and the theme is not applied.
                    if (!hasDownloaded) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(getResources().getString(R.string.premium_theme_title));
                        builder.setMessage(getResources().getString(R.string.theme_need_click_app_message));
                        builder.setPositiveButton(getResources().getString(R.string.got_it), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                        builder.create().show();
                        isUnLock = false;
                    }
                } else {
                    // No ad packages are stored, so the dialog offers to open the ad app list and
                    // the theme is not applied.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getResources().getString(R.string.premium_theme_title));
                    builder.setMessage(getResources().getString(R.string.theme_open_adlist_message));
                    builder.setPositiveButton(getResources().getString(R.string.goto_ad_list), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StatsReporter.getInstance(context).logEvent("click_apply_click_ad_app_list");
                            MobclickAgent.onEvent(context, "click_apply_click_ad_app_list");
                            Intent intent = new Intent(context, AdAppRecommendActivity.class);
                            intent.putExtra("extra_just_batmobiad", true);
                            context.startActivity(intent);

                        }
                    });
                    builder.create().show();
                    isUnLock = false;
                }
            }
        }

        if (isUnLock) {
            // Choosing an entry that is already applied does nothing.
            if (!theme.applied) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.applying_theme));
                progressDialog.show();
                // Retries every 500 ms while the theme's wallpaper is still being applied
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The entry is read again by index on every run, so it reflects the list
                        // as it is at that moment.
                        ThemeInfo theme = themes.get(position);
                        if (applyWallpaperFromTheme(theme.packageName)) {
                            themeBusy = true;
                            handler.postDelayed(this, 500);
                        } else {
                            themeBusy = false;
                            try {
                                // If appliedPackage is null, only an event is logged; no broadcast
                                // is sent and no flags change.
                                if (appliedPackage == null) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("type", "applyTheme_mApplyThemePkg_is_null");
                                    MobclickAgent.onEvent(context, "ThemeStore", map);

                                }
                                if (appliedPackage != null) {
                                    // The broadcast is sent only when the theme differs from the
                                    // currently applied one.
                                    if (!appliedPackage.equals(theme.packageName)) {
                                        final Intent broadcast = new Intent("com.pelvozo.launcher.ACTION_APPLY_THEME");
                                        broadcast.putExtra("EXTRA_THEME_PKG", theme.packageName);
                                        broadcast.putExtra("EXTRA_THEME_NAME", theme.name);
                                        context.sendBroadcast(broadcast);
                                    }

                                    int index;
                                    // Clears the flag on the previously applied entry; when that
                                    // package is not in the map, entry 1 is cleared instead.
                                    if (positionByPackage.get(appliedPackage) != null) {
                                        index = positionByPackage.get(appliedPackage);
                                    } else {
                                        index = 1;
                                    }
                                    themes.get(index).applied = false;

                                    appliedPackage = theme.packageName;
                                    theme.applied = true;
                                }
                            } catch (Exception e) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("type", "applyTheme_run_ex");
                                MobclickAgent.onEvent(context, "ThemeStore", map);
                            }

                            // The progress dialog is dismissed and the grid redrawn in both the
                            // success and the exception path.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            refreshAdapter();
                        }
                    }
                }, 100);
            }
        }
    }

    /**
     * Reads the string resource "theme_wallpaper" from the theme package and uses its value as the
     * name of a drawable in that package. It applies that drawable and returns true, or returns
     * false when either resource is missing, themeBusy is set, or any exception is thrown (for
     * example, when the package is not installed).
     */
    protected final boolean applyWallpaperFromTheme(String pkg) {
        try {
            Context themeContext = context.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
            Resources resources = themeContext.getResources();

            final int wallpaper_id = resources.getIdentifier("theme_wallpaper", "string", pkg);
            if (wallpaper_id > 0) {
                String wp_res_path = resources.getString(wallpaper_id);
                final int wp_id = resources.getIdentifier(wp_res_path, "drawable", pkg);
                if (wp_id > 0 && !themeBusy) {
                    AppUtils.applyWallpaper(context.getApplicationContext(), resources, wp_id);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private void refreshAdapter() {
        if (themeAdapter != null) {
            themeAdapter.notifyDataSetChanged();
        }
    }

    private boolean isApplied(String packageName) {
        return TextUtils.equals(packageName, appliedPackage);
    }

    /**
     * Rebuilds the list in place and notifies the adapter; it does not recreate the adapter the
     * way onShow does.
     */
    @Override
    public final void refresh() {
        loadThemes();
        refreshAdapter();
    }

    @Override
    protected final void onDestroyView() {
        // Releases the adapter and empties the list and the map.
        super.onDestroyView();
        needsReload = false;
        themeAdapter.release();
        themes.clear();
        positionByPackage.clear();
    }

}
