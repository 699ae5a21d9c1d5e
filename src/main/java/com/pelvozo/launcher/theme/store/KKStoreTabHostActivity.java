/*
 * Shows a four-tab store screen for themes, lockers, wallpapers and recommended apps, each tab
 * backed by its own activity. onCreate only starts a LoadTabsTask whose background step does
 * nothing, so the tabs, radio buttons and scaled icons are set up in onPostExecute on the main
 * thread. Checking a radio button switches the tab, the action bar title and the options menu,
 * which holds a Play store item only for the apps tab. The starting tab comes from the
 * EXTRA_TAB_STRING extra that start puts on the intent.
 */
package com.pelvozo.launcher.theme.store;

import android.app.ActionBar;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.pelvozo.launcher.AppIconDrawable;
import com.pelvozo.launcher.BitmapUtils;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.theme.store.config.AppPicksConfigService;
import com.pelvozo.launcher.theme.store.config.DisplayInfo;
import com.pelvozo.launcher.util.AppUtils;
import com.kk.ad.AdAppRecommendActivity;

public class KKStoreTabHostActivity extends TabActivity {
    /**
     * Registered only from onPostExecute when no picks are pending; on the picks-new action it
     * finds the apps tab if needed and swaps in the state-based icon built by updateAppsTabIcon.
     */
    BroadcastReceiver picksReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ((intent != null) && TextUtils.equals(intent.getAction(), "com.pelvozo.launcher.ACTION_APP_PICKS_IS_NEW")) {
                if (appsTab == null) {
                    appsTab = (RadioButton) findViewById(R.id.apps_tab);
                }
                updateAppsTabIcon();
            }
        }
    };

    ActionBar actionBar;
    private RadioButton appsTab;
    /**
     * Ratio of app_icon_size to app_icon_size_large, set in onPostExecute; each tab drawable's
     * minimum size is multiplied by it, so for example sizes 48 and 64 give 0.75 and a 96-pixel
     * icon is bounded to 72 pixels.
     */
    private float iconScale;
    /**
     * Tab name from the launching intent; stays null until onPostExecute runs, and an unrecognised
     * value selects the theme tab.
     */
    private String initialTab;
    private LoadTabsTask loadTask;
    /**
     * Held so updateMenu can rebuild the items later; until onCreateOptionsMenu runs it is null
     * and updateMenu does nothing.
     */
    private Menu optionsMenu;
    private RadioGroup tabRadioGroup;
    TabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DisplayInfo.loadDisplayMetrics(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_main_activity);
        this.loadTask = new LoadTabsTask();
        // Tab creation waits for this task to finish; the empty Integer array is never read
        // because doInBackground ignores its parameters.
        this.loadTask.execute(new Integer[0]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        // Covers the order where the task already checked the apps tab before the menu existed,
        // when the listener's updateMenu did nothing because optionsMenu was null. If the menu
        // comes first, initialTab is still null here and the check in onPostExecute adds the item
        // instead.
        boolean isAppTab = (this.initialTab != null) && TextUtils.equals(this.initialTab, "APPS");
        if (isAppTab) {
            updateMenu(true);
        }
        return true;
    }

    /**
     * Builds the tabs and their icons once the background step has finished.
     */
    final class LoadTabsTask extends AsyncTask<Object, Integer, Boolean>
    {
        @Override
        protected final Boolean doInBackground(Object[] params) {
            // Does no work; the result is ignored by onPostExecute, which performs all of the
            // setup.
            return false;
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            KKStoreTabHostActivity.this.actionBar = getActionBar();
            KKStoreTabHostActivity.this.tabHost = getTabHost();
            KKStoreTabHostActivity.this.tabHost.getTabWidget().setStripEnabled(false);
            Intent themeIntent = new Intent(KKStoreTabHostActivity.this, ThemeTabActivity.class);
            // These tab tags must match the strings given to setCurrentTabByTag in the radio
            // listener and the EXTRA_TAB_STRING values handled at the end of this method.
            KKStoreTabHostActivity.this.tabHost.addTab(KKStoreTabHostActivity.this.tabHost.newTabSpec("THEME")
                    .setIndicator("THEME").setContent(themeIntent));

            Intent lockerIntent = new Intent(KKStoreTabHostActivity.this, LockerThemeTabActivity.class);
            KKStoreTabHostActivity.this.tabHost.addTab(KKStoreTabHostActivity.this.tabHost.newTabSpec("LOCKER")
                    .setIndicator("LOCKER").setContent(lockerIntent));

            Intent wallpapertabIntent = new Intent(KKStoreTabHostActivity.this, WallpaperTabActivity.class);
            KKStoreTabHostActivity.this.tabHost.addTab(KKStoreTabHostActivity.this.tabHost.newTabSpec("WALLPAPER")
                    .setIndicator("WALLPAPER").setContent(wallpapertabIntent));

             Intent appsIntent = new Intent(KKStoreTabHostActivity.this, AdAppRecommendActivity.class);
             int STARTONLINE = 101;
	 	     appsIntent.putExtra("extra_switch_create", STARTONLINE);
             KKStoreTabHostActivity.this.tabHost.addTab(KKStoreTabHostActivity.this.tabHost.newTabSpec("APPS")
                     .setIndicator("APPS").setContent(appsIntent));
            KKStoreTabHostActivity.this.tabRadioGroup = (RadioGroup) KKStoreTabHostActivity.this.findViewById(R.id.radio_group);
            KKStoreTabHostActivity.this.tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each radio id picks a tab tag, an action bar title and whether the Play item
                    // shows; only the apps tab shows it, and any other id changes nothing.
                    switch (checkedId) {
                        case R.id.theme_tab:
                            KKStoreTabHostActivity.this.actionBar.setTitle(R.string.play_theme_tab_title);
                            KKStoreTabHostActivity.this.tabHost.setCurrentTabByTag("THEME");
                            KKStoreTabHostActivity.this.updateMenu(false);
                            break;
                        case R.id.lock_tab:
                            KKStoreTabHostActivity.this.actionBar.setTitle(R.string.play_lock_tab_title);
                            KKStoreTabHostActivity.this.tabHost.setCurrentTabByTag("LOCKER");
                            KKStoreTabHostActivity.this.updateMenu(false);
                            break;
                        case R.id.wallpaper_tab:
                            KKStoreTabHostActivity.this.actionBar.setTitle(R.string.play_wallpaper_tab_title);
                            KKStoreTabHostActivity.this.tabHost.setCurrentTabByTag("WALLPAPER");
                            KKStoreTabHostActivity.this.updateMenu(false);
                            break;
                        case R.id.apps_tab:
                            KKStoreTabHostActivity.this.actionBar.setTitle(R.string.play_apps_tab_title_promoted);
                            KKStoreTabHostActivity.this.tabHost.setCurrentTabByTag("APPS");
                            KKStoreTabHostActivity.this.updateMenu(true);
                            break;
                    }
                }
            });
            Resources r = KKStoreTabHostActivity.this.getResources();
            KKStoreTabHostActivity.this.iconScale = r.getDimension(R.dimen.app_icon_size)
                / r.getDimension(R.dimen.app_icon_size_large);
            Drawable d = KKStoreTabHostActivity.this.getResources().getDrawable(R.drawable.play_theme_tab_selector);
            // setCompoundDrawables uses the drawable's own bounds rather than its intrinsic size,
            // so the scaled bounds are set first; passing it as the second argument puts the icon
            // above the button text.
            d.setBounds(0, 0, (int) (d.getMinimumWidth() * KKStoreTabHostActivity.this.iconScale),
                    (int) (d.getMinimumHeight() * KKStoreTabHostActivity.this.iconScale));
            ((RadioButton) KKStoreTabHostActivity.this.findViewById(R.id.theme_tab)).setCompoundDrawables(null, d, null,
                    null);

            d = KKStoreTabHostActivity.this.getResources().getDrawable(R.drawable.play_lock_tab_selector);
            d.setBounds(0, 0, (int) (d.getMinimumWidth() * KKStoreTabHostActivity.this.iconScale),
                    (int) (d.getMinimumHeight() * KKStoreTabHostActivity.this.iconScale));
            ((RadioButton) KKStoreTabHostActivity.this.findViewById(R.id.lock_tab)).setCompoundDrawables(null, d, null,
                    null);

            d = KKStoreTabHostActivity.this.getResources().getDrawable(R.drawable.play_wallpaper_tab_selector);
            d.setBounds(0, 0, (int) (d.getMinimumWidth() * KKStoreTabHostActivity.this.iconScale),
                    (int) (d.getMinimumHeight() * KKStoreTabHostActivity.this.iconScale));
            ((RadioButton) KKStoreTabHostActivity.this.findViewById(R.id.wallpaper_tab)).setCompoundDrawables(null, d,
                    null, null);

            KKStoreTabHostActivity.this.appsTab = (RadioButton) KKStoreTabHostActivity.this.findViewById(R.id.apps_tab);
            // With picks pending, the highlighted icon is used at once; otherwise the plain
            // selector is set and the receiver is registered so a later picks-new broadcast can
            // switch the icon. This branch is the only place the receiver is registered.
            if (!AppPicksConfigService.isPicksPending(KKStoreTabHostActivity.this)) {
                d = KKStoreTabHostActivity.this.getResources().getDrawable(R.drawable.play_apps_tab_selector);
                d.setBounds(0, 0, (int) (d.getMinimumWidth() * KKStoreTabHostActivity.this.iconScale),
                        (int) (d.getMinimumHeight() * KKStoreTabHostActivity.this.iconScale));
                KKStoreTabHostActivity.this.appsTab.setCompoundDrawables(null, d, null, null);

                KKStoreTabHostActivity.this.registerReceiver(KKStoreTabHostActivity.this.picksReceiver, new IntentFilter(
                        "com.pelvozo.launcher.ACTION_APP_PICKS_IS_NEW"));
            } else {
                KKStoreTabHostActivity.this.updateAppsTabIcon();
            }
            AppPicksConfigService.startUpdate(KKStoreTabHostActivity.this, true);
            KKStoreTabHostActivity.this.initialTab = (KKStoreTabHostActivity.this.getIntent() != null) ? KKStoreTabHostActivity.this
                    .getIntent().getStringExtra("EXTRA_TAB_STRING") : null;
            // check fires the radio listener, which sets the tab, title and menu; for example
            // LOCKER checks lock_tab and shows the LOCKER tab without the Play item, while null or
            // any unlisted value falls back to the theme tab.
            if (KKStoreTabHostActivity.this.initialTab != null) {
                if (TextUtils.equals(KKStoreTabHostActivity.this.initialTab, "WALLPAPER")) {
                    KKStoreTabHostActivity.this.tabRadioGroup.check(R.id.wallpaper_tab);
                } else if (TextUtils.equals(KKStoreTabHostActivity.this.initialTab, "LOCKER")) {
                    KKStoreTabHostActivity.this.tabRadioGroup.check(R.id.lock_tab);
                } else if (TextUtils.equals(KKStoreTabHostActivity.this.initialTab, "APPS")) {
                    KKStoreTabHostActivity.this.tabRadioGroup.check(R.id.apps_tab);
                }
                else {
                    KKStoreTabHostActivity.this.tabRadioGroup.check(R.id.theme_tab);
                }
            } else {
                KKStoreTabHostActivity.this.tabRadioGroup.check(R.id.theme_tab);
            }
        }
    }

    /**
     * Clears the menu each time and re-adds the Play store item, shown as an action, only when
     * asked; with no stored menu yet nothing happens.
     */
    final void updateMenu(boolean showPlayItem) {
        if (this.optionsMenu != null) {
            this.optionsMenu.clear();
            if (showPlayItem) {
                MenuItem playMenu = this.optionsMenu.add(getString(R.string.menu_google_play));
                playMenu.setShowAsAction(2);
                playMenu.setIcon(R.drawable.pick_google_play);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is recognised by its title text, which must equal the string used in
        // updateMenu; every selection returns true, even an unrecognised one.
        if (getString(R.string.menu_google_play).equals(item.getTitle())) {
            // Opens the Play store's browser activity in a new task when that package is
            // installed, otherwise shows a not-found toast.
            if (AppUtils.isAppInstalled(this, "com.android.vending")) {
                Intent tent = new Intent();
                tent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                tent.setAction("android.intent.action.MAIN");
                tent.setComponent(new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"));
                startActivity(tent);
            } else {
                Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    /**
     * Needs appsTab and iconScale set beforehand, as onPostExecute and the receiver ensure. Both
     * resources are cast to BitmapDrawable, so they must be bitmap drawables. The light icon
     * serves the two listed states and the normal icon the empty state set, which matches anything
     * and so is added last.
     */
    protected final void updateAppsTabIcon() {
        Drawable drawable = getResources().getDrawable(R.drawable.play_tab_apps_light);
        Drawable drawable2 = getResources().getDrawable(R.drawable.play_tab_apps);
        Bitmap lightIcon = BitmapUtils.prepareIcon(this, ((BitmapDrawable) drawable).getBitmap());
        Bitmap normalIcon = BitmapUtils.prepareIcon(this, ((BitmapDrawable) drawable2).getBitmap());
        StateListDrawable drawableSelector = new StateListDrawable();
        drawableSelector.addState(new int[] { 16842912 }, new AppIconDrawable(lightIcon));
        drawableSelector.addState(new int[] { 16842919 }, new AppIconDrawable(lightIcon));
        drawableSelector.addState(new int[] {}, new AppIconDrawable(normalIcon));
        drawableSelector.setBounds(0, 0, (int) (drawableSelector.getMinimumWidth() * this.iconScale),
                (int) (drawableSelector.getMinimumHeight() * this.iconScale));
        this.appsTab.setCompoundDrawables(null, drawableSelector, null, null);
    }

    @Override
    protected void onDestroy() {
        // Unregistering throws when the receiver was never registered, as in the pending-picks
        // branch or when the task had not finished; that exception is swallowed.
        try {
            unregisterReceiver(this.picksReceiver);
        } catch (Exception e) {
        }
        if (this.loadTask != null) {
            // Cancelling before onPostExecute runs makes AsyncTask call onCancelled instead, so no
            // tabs are built for a destroyed activity.
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        super.onDestroy();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets any Context, not only an activity, launch the screen; a null tab
     * leaves out the extra and the theme tab opens.
     */
    public static void start(Context context, String tab) {
        Intent intent = new Intent(context, KKStoreTabHostActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (tab != null) {
            intent.putExtra("EXTRA_TAB_STRING", tab);
        }
        context.startActivity(intent);
    }
}
