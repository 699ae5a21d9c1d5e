/*
 * Drives the launcher under Robolectric through its app drawer, name, web and T9 searches,
 * hidden-apps screen, drawer groups and folders, guest mode and app pickers, checking what each
 * one shows or starts. Before every test three labelled launchable activities are registered with
 * the shadow package manager, the Launcher is built the way the system starts a HOME activity, and
 * waitFor polls until its model has listed them. Most tests open the drawer through openDrawer,
 * act on views or on activities built from intents the Launcher recorded as started, and read the
 * drawer back through drawerTitles. settle advances the main looper by a second; waitFor also lets
 * background threads run, and EditModeTest reuses it.
 */
package com.pelvozo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.kk.search.KeywordSplitter;
import com.kk.slidingmenu.SidebarFragment;
import com.kk.search.SearchDatabase;
import com.pelvozo.launcher.database.DrawerStore;
import com.pelvozo.launcher.locker.UnlockPatternActivity;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.setting.pref.CommonPrefActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app drawer, the app search panels, the hidden apps and the app pickers, reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppDrawerTest {
    private static final ComponentName ALPHA = new ComponentName("com.example.alpha", "com.example.alpha.Main");
    private static final ComponentName CALC = new ComponentName("com.example.calc", "com.example.calc.Main");
    private static final ComponentName ZEBRA = new ComponentName("com.example.zebra", "com.example.zebra.Main");
    /**
     * The three labels in name order. drawerTitles keeps only these, so a comparison against a
     * list checks both which test apps are shown and their order, whatever else the drawer holds.
     */
    private static final List<String> OURS = Arrays.asList("Alpha Chat", "Calculator", "Zebra Maps");

    /**
     * The shadow of this application records started activities and holds the package manager,
     * preferences and content resolver that every Launcher in a test shares.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can drive the Launcher's lifecycle and hand it new intents, not only read the
     * activity.
     */
    private ActivityController<Launcher> controller;
    private Launcher launcher;

    @Before
    public void startLauncher() {
        // The apps are registered before the Launcher is built so that its first load already
        // finds them.
        install(ALPHA, "Alpha Chat");
        install(CALC, "Calculator");
        install(ZEBRA, "Zebra Maps");
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // setup() runs create, start and resume, but the app list loads in the background, so it
        // is not filled yet when this returns.
        controller = Robolectric.buildActivity(Launcher.class, home).setup();
        launcher = controller.get();
        // At least three, not exactly three, so any other entries in the list do not stall the
        // wait.
        waitFor(() -> launcher.allApps.size() >= 3);
    }

    /**
     * Alpha 1 and a visible root after settle mean the opening animation has run to its end; the
     * workspace is INVISIBLE rather than GONE while the drawer covers it.
     */
    @Test
    public void drawerOpensFromTheHomeScreenWithEveryAppAndCloses() {
        openDrawer();
        assertTrue(launcher.isAllAppsVisible());
        assertEquals(View.VISIBLE, launcher.getDrawerRoot().getVisibility());
        assertEquals(1f, launcher.getDrawerRoot().getAlpha(), 0f);
        assertEquals(View.INVISIBLE, launcher.getWorkspace().getVisibility());
        assertEquals(OURS, drawerTitles());
        launcher.getAppsCustomizePane().findIcon(CALC).performClick();
        // A click on a drawer icon starts the app's component, which the application's shadow
        // records.
        assertEquals(CALC, shadowOf(app).getNextStartedActivity().getComponent());

        launcher.onBackPressed();
        // Without settle the closing animation would still be running and the root would not yet
        // be GONE.
        settle();
        assertFalse(launcher.isAllAppsVisible());
        assertEquals(View.GONE, launcher.getDrawerRoot().getVisibility());
        assertEquals(View.VISIBLE, launcher.getWorkspace().getVisibility());
    }

    /**
     * Zebra gets place 1 and Calculator place 2 in the drawer store; Alpha Chat has no row, so it
     * must follow the placed apps. item() stores the package name as appName, so the labels shown
     * still come from the package manager.
     */
    @Test
    public void drawerFollowsTheCustomSortOrder() {
        DrawerStore store = DrawerStore.getInstance(app);
        store.addItem(item(ZEBRA, 1));
        store.addItem(item(CALC, 2));
        // Set before the drawer opens, so the pane is built with the custom order.
        LauncherSettings.setSortMode(app, AppsCustomizePagedView.SORT_CUSTOM);
        openDrawer();
        // Placed apps by their place, the others after them by name.
        assertEquals(Arrays.asList("Zebra Maps", "Calculator", "Alpha Chat"), drawerTitles());
    }

    /**
     * With the orientation preference "Vertical", the first page is an AppDrawerPage list instead
     * of an icon grid, and its order stays by name.
     */
    @Test
    public void verticalDrawerIsOneListByName() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_drawer_slide_orientation", "Vertical").commit();
        openDrawer();
        assertTrue(launcher.getAppsCustomizePane().getPageAt(0) instanceof AppDrawerPage);
        assertEquals(OURS, drawerTitles());
    }

    /**
     * The settings row starts the groups screen, which is built here from the recorded intent as
     * the system would start it.
     */
    @Test
    public void aDrawerGroupTakesThePickedAppsAndShowsAsATab() {
        drawerSettingsRow("pref_drawer_groups_screen");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppsDrawerGroupsActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<AppsDrawerGroupsActivity> groups = Robolectric.buildActivity(
                AppsDrawerGroupsActivity.class, next).setup();
        ListView rows = (ListView) groups.get().findViewById(R.id.groups_list);
        // APPS and the two hidden groups of the default; the first is shown.
        assertEquals(3, rows.getAdapter().getCount());
        // The second row's icon, confirmed in its dialog, is what makes the "games" tab appear
        // below while "tools" stays hidden.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.group_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A tap on the row starts the group's app picker for result 1001.
        rows.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(groups.get()).getNextStartedActivityForResult();
        assertEquals(1001, pick.requestCode);

        // The picker's result is never passed back to the groups screen, so Zebra Maps showing
        // under the tab depends on the picker saving the choice itself.
        Activity picker = Robolectric.buildActivity(AppsDrawerGroupSelectAppsActivity.class, pick.intent).setup().get();
        tapApp((GridView) picker.findViewById(R.id.apps_content), "Zebra Maps");
        picker.findViewById(R.id.button_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        openDrawer();
        AppsCustomizeTabHost host = launcher.appsCustomizeTabHost;
        // Robolectric's TabHost keeps the tab specs itself, not as views of the tab widget.
        assertTrue(shadowOf(host).getSpecByTag("games") != null);
        assertEquals(null, shadowOf(host).getSpecByTag("tools"));
        // settle lets the tab change rebuild the pane, so drawerTitles then reads only that
        // group's apps.
        host.setCurrentTabByTag("games");
        settle();
        assertEquals(Arrays.asList("Zebra Maps"), drawerTitles());
    }

    /**
     * The two chosen apps go into the new folder, so only Alpha Chat is left as a plain icon. The
     * folder's own icon gives drawerTitles an empty title, which it then drops.
     */
    @Test
    public void aNewDrawerFolderFromTheSettingsHoldsThePickedApps() {
        Activity settings = drawerSettingsRow("pref_drawer_new_folder");
        ShadowActivity.IntentForResult ask = shadowOf(settings).getNextStartedActivityForResult();
        choose(settings, ask, "Calculator", "Zebra Maps");

        openDrawer();
        assertEquals(Arrays.asList("Alpha Chat"), drawerTitles());
        // The new folder is expected as the first child of the first page.
        ItemContainer first = ((CellLayout) launcher.getAppsCustomizePane().getPageAt(0)).getItemContainer();
        FolderIcon folder = (FolderIcon) first.getChildAt(0);
        assertEquals(2, ((FolderInfo) folder.getTag()).contents.size());
        folder.performClick();
        assertTrue(launcher.getOpenFolder() != null);
    }

    /**
     * Each pass creates a folder through a fresh settings screen, so both can end up with the same
     * name. Mail is installed first so the second folder also gets two apps. Counting FolderInfo
     * rows in the list shows the second folder did not replace the first.
     */
    @Test
    public void verticalDrawerListsTwoDrawerFoldersOfTheSameName() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_drawer_slide_orientation", "Vertical").commit();
        installWhileRunning(new ComponentName("com.example.mail", "com.example.mail.Main"), "Mail");
        for (String[] picked : new String[][] {{"Calculator", "Zebra Maps"}, {"Alpha Chat", "Mail"}}) {
            Activity settings = drawerSettingsRow("pref_drawer_new_folder");
            choose(settings, shadowOf(settings).getNextStartedActivityForResult(), picked);
        }
        openDrawer();
        AppDrawerPage page = (AppDrawerPage) launcher.getAppsCustomizePane().getPageAt(0);
        ListAdapter rows = ((ListView) page.getChildAt(page.getChildCount() - 1)).getAdapter();
        int folders = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            folders += rows.getItem(i) instanceof FolderInfo ? 1 : 0;
        }
        assertEquals(2, folders);
    }

    @Test
    public void searchByNameFindsTheInitialsAndStartsTheApp() {
        // "zm" is the initials of Zebra Maps. The list fills from a background filter, hence the
        // wait, and the count of 1 shows no other app's initials match.
        launcher.showAppsSearchView();
        ((EditText) launcher.findViewById(R.id.apps_search_view_edit)).setText("zm");
        ListView list = (ListView) launcher.findViewById(R.id.apps_search_view_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        // The row's name view starts the app and closes the panel, so its edit box is gone from
        // the window afterwards.
        list.getAdapter().getView(0, null, list).findViewById(R.id.appName).performClick();
        assertEquals(ZEBRA.getPackageName(), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(null, launcher.findViewById(R.id.apps_search_view_edit));
    }

    /**
     * An app whose label is a single space is installed through the package broadcast; initials
     * search must still reach Zebra Maps as its first result.
     */
    @Test
    public void searchByInitialsStillFindsTheAppWithAnAppOfBlankNameInstalled() {
        installWhileRunning(new ComponentName("com.example.blank", "com.example.blank.Main"), " ");
        launcher.showAppsSearchView();
        ((EditText) launcher.findViewById(R.id.apps_search_view_edit)).setText("zm");
        ListView list = (ListView) launcher.findViewById(R.id.apps_search_view_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(ZEBRA, ((AppInfo) list.getAdapter().getItem(0)).componentName);
    }

    @Test
    public void webSearchOpensTheBrowserAtTheQuery() {
        // The query's space must reach the browser URL encoded as %20. Back then removes the panel
        // with its web-search button.
        launcher.showAppSearch();
        ((EditText) launcher.findViewById(R.id.apps_search_view_edit)).setText("red fox");
        launcher.findViewById(R.id.web_search).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://search.batmobi.net/?pubid=YOUR_PUB_ID&q=red%20fox", browser.getDataString());
        launcher.onBackPressed();
        assertEquals(null, launcher.findViewById(R.id.web_search));
    }

    /**
     * Six events 20 ms apart at x = 160: a DOWN at y = 100, four MOVEs, then an UP at y = 100 + 5
     * * 80 = 500, a 400 px pull down in 100 ms. The search panel open afterwards shows the pane
     * took it as a pull-down, not a scroll.
     */
    @Test
    public void aPullDownInTheDrawerOpensTheAppSearch() {
        openDrawer();
        View pane = launcher.getAppsCustomizePane();
        long t = SystemClock.uptimeMillis();
        for (int step = 0; step <= 5; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pane.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, 160, 100 + step * 80, 0));
        }
        settle();
        assertTrue(launcher.findViewById(R.id.web_search) != null);
    }

    @Test
    public void t9SearchFindsAppsByTheirKeypadDigits() {
        // The keypad search reads the search database, which is filled in the background, so the
        // test waits until Calculator's package is in it.
        waitFor(() -> SearchDatabase.getInstance(app).getPackages().contains(CALC.getPackageName()));
        // The search panel's T9 button changes it for the keypad.
        launcher.showAppSearch();
        launcher.findViewById(R.id.tnine_switch).performClick();
        // In keypad mode the web-search button is gone.
        assertEquals(null, launcher.findViewById(R.id.web_search));
        // Keys 2, 2, 5 spell "cal" on the standard phone keypad (c = 2, a = 2, l = 5); Alpha Chat
        // starts with 257 and Zebra Maps with 932, so Calculator is the only match.
        for (int key : new int[] {R.id.tnine_two, R.id.tnine_two, R.id.tnine_five}) {
            launcher.findViewById(key).performClick();
        }
        GridView grid = (GridView) launcher.findViewById(R.id.tnine_gridview);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        assertEquals(CALC, ((AppInfo) grid.getAdapter().getItem(0)).componentName);
        assertEquals(1, grid.getAdapter().getCount());
    }

    /**
     * The hidden-apps notice's dialog, confirmed, leads to the common settings screen.
     */
    @Test
    public void aLongPressOnTheAppsTabShowsTheHiddenAppsWhoseNoticeLeadsToTheCommonSettings() {
        HideAppsShowActivity hidden = openHiddenApps().get();
        hidden.findViewById(R.id.hide_app_notify_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(CommonPrefActivity.class.getName(), shadowOf(hidden).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hiddenAppsLeaveTheOpenDrawerAndComeBackWhenShownAgain() {
        ActivityController<HideAppsShowActivity> hidden = openHiddenApps();
        // The chooser ticks Calculator; its package is kept in the hidden-apps setting with a ';'
        // after it.
        toggleInChooser(hidden.get(), "Calculator");
        assertTrue(LauncherSettings.getHiddenApps(app).contains("com.example.calc;"));
        SimpleHideAppsView grid = (SimpleHideAppsView) hidden.get().findViewById(R.id.hide_app_viewgroup);
        assertEquals(CALC, grid.appList.get(0).componentName);
        // Back in the drawer, which stayed open.
        controller.restart().resume();
        assertTrue(launcher.isAllAppsVisible());
        assertEquals(Arrays.asList("Alpha Chat", "Zebra Maps"), drawerTitles());

        // Leaving the Launcher again before the second toggle models going back to the hidden-apps
        // screen, which unticks Calculator.
        controller.pause().stop();
        toggleInChooser(hidden.get(), "Calculator");
        assertFalse(LauncherSettings.getHiddenApps(app).contains("com.example.calc"));
        controller.restart().resume();
        assertEquals(OURS, drawerTitles());
    }

    @Test
    public void theSidebarsGuestModeToolHidesTheAppsPickedForGuests() {
        // Guest mode hides the apps listed here as flattened components, each followed by ';'.
        LauncherSettings.setGuestModeHiddenApps(app, CALC.flattenToString() + ";");
        SidebarFragment sidebar = (SidebarFragment) launcher.getSupportFragmentManager()
                .findFragmentById(R.id.sidebar_frame);
        // The tools section, its sixth default tool (106).
        GridView tools = (GridView) ((View) sidebar.getListAdapter().getItem(3)).findViewById(R.id.grid_view);
        // Position 5 of the tools grid. The tap switches the static guest-mode flag on, and the
        // drawer then leaves Calculator out.
        tools.performItemClick(null, 5, 5);
        settle();
        assertTrue(Launcher.isGuestMode);
        openDrawer();
        assertEquals(Arrays.asList("Alpha Chat", "Zebra Maps"), drawerTitles());

        // With an unlock pattern saved, leaving guest mode asks for it.
        LauncherSettings.setUnlockPattern(app, "pattern");
        // The second tap would leave guest mode but, with a pattern saved, first starts the unlock
        // screen for result 1106; only an OK result returns the flag to false and Calculator to
        // the drawer.
        tools.performItemClick(null, 5, 5);
        settle();
        ShadowActivity.IntentForResult ask = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(UnlockPatternActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(1106, ask.requestCode);
        shadowOf(launcher).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertFalse(Launcher.isGuestMode);
        assertEquals(OURS, drawerTitles());
    }

    /**
     * The picker starts with ALPHA already picked, type 5 and folder id 7. Tapping Calculator adds
     * it after ALPHA, and OK hands back the list with both extras unchanged, so a caller can tell
     * which request answered.
     */
    @Test
    public void appsSelectActivityHandsThePickedAppsBack() {
        Intent start = new Intent(app, AppsSelectActivity.class)
                .putParcelableArrayListExtra("apps", new ArrayList<ComponentName>(Arrays.asList(ALPHA)))
                .putExtra("appSelType", 5).putExtra("appDrawerFolderId", 7L);
        Activity picker = Robolectric.buildActivity(AppsSelectActivity.class, start).setup().get();
        tapApp((GridView) picker.findViewById(R.id.apps_content), "Calculator");
        picker.findViewById(R.id.button_ok).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList(ALPHA, CALC), result.getParcelableArrayListExtra("apps"));
        assertEquals(5, result.getIntExtra("appSelType", 0));
        assertEquals(7L, result.getLongExtra("appDrawerFolderId", 0));
    }

    /**
     * "zhi nan zhen" gives the joined words, the initials "znz" and the tails from the second and
     * third word; a single word gives only itself. toDigits maps letters to keypad digits and
     * keeps digits: Z 9, e 3, b 2, r 7, a 2, then 1, so "932721".
     */
    @Test
    public void keywordsAreTheWholeTheInitialsAndTheTailsInKeypadDigits() {
        assertEquals(Arrays.asList("zhinanzhen", "znz", "nanzhen", "zhen"), KeywordSplitter.split("zhi nan zhen"));
        assertEquals(Arrays.asList("calculator"), KeywordSplitter.split("calculator"));
        assertEquals("932721", SearchDatabase.toDigits("Zebra1"));
    }

    // ---- helpers ----

    private void install(ComponentName component, String label) {
        // addActivityIfNotPresent returns the activity's info; the label set on it is the title
        // the Launcher shows.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        // The MAIN/LAUNCHER filter lets a query for launchable activities find the component.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Installs an app while the Launcher runs: the system's package broadcast brings it in. */
    private void installWhileRunning(ComponentName component, String label) {
        install(component, label);
        // Under Robolectric the broadcast goes only to receivers registered in this process,
        // including the Launcher's package receiver; the package: URI carries the package name it
        // reads.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + component.getPackageName())));
        // The receiver's reload runs in the background, so the test waits until the app list holds
        // the component.
        waitFor(() -> launcher.allApps.stream().anyMatch(a -> a.componentName.equals(component)));
    }

    /**
     * A drawer-store row for the custom order: the component as a flattened string and its place;
     * appName is the package name, not the label.
     */
    private static DrawerStore.DrawerItem item(ComponentName component, int index) {
        DrawerStore.DrawerItem item = new DrawerStore.DrawerItem();
        item.componentName = component.flattenToString();
        item.index = index;
        item.appName = component.getPackageName();
        return item;
    }

    /** The drawer's app launcher action (a gesture or the app drawer shortcut). */
    private void openDrawer() {
        // newIntent hands the Launcher this intent through onNewIntent, as the system does for a
        // running HOME activity; the data URI selects the drawer.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).setData(Uri.parse("com.pelvozo.launcher://kk_launcher_custompageview")));
        settle();
    }

    /** A long press on the drawer's "APPS" tab, and the screen it starts over the Launcher. */
    private ActivityController<HideAppsShowActivity> openHiddenApps() {
        openDrawer();
        // Robolectric's TabHost keeps the specs itself, so the APPS tab's indicator comes from the
        // spec, not from the tab widget.
        shadowOf(shadowOf(launcher.appsCustomizeTabHost).getSpecByTag("APPS")).getIndicatorAsView().performLongClick();
        // The long press starts the hidden-apps screen; pausing and stopping the Launcher models
        // it going behind that screen.
        controller.pause().stop();
        return Robolectric.buildActivity(HideAppsShowActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** The titles of the drawer pages, in page order, of the test's apps. */
    private List<String> drawerTitles() {
        AppsCustomizePagedView pages = launcher.getAppsCustomizePane();
        List<String> titles = new ArrayList<String>();
        for (int p = 0; p < pages.getChildCount(); p++) {
            ViewGroup page = (ViewGroup) pages.getPageAt(p);
            if (page instanceof AppDrawerPage) {
                ListAdapter rows = ((ListView) page.getChildAt(page.getChildCount() - 1)).getAdapter();
                for (int i = 0; i < rows.getCount(); i++) {
                    titles.add(((ItemInfo) rows.getItem(i)).title.toString());
                }
            } else {
                ItemContainer icons = ((CellLayout) page).getItemContainer();
                for (int i = 0; i < icons.getChildCount(); i++) {
                    View icon = icons.getChildAt(i);
                    titles.add(icon instanceof PagedViewIcon ? ((PagedViewIcon) icon).getText().toString() : "");
                }
            }
        }
        titles.retainAll(OURS);
        return titles;
    }

    /**
     * Taps the first row whose preference key matches, then lets the click's work run. A missing
     * key ends in an AssertionError naming the key, so a renamed preference fails at once.
     */
    private static void tapRow(PreferenceScreen screen, String key) {
        ListAdapter rows = screen.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
                screen.onItemClick(null, null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /**
     * Taps the first grid cell whose app title matches, or fails with an AssertionError naming the
     * title.
     */
    private static void tapApp(GridView grid, String title) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((AppInfo) grid.getAdapter().getItem(i)).title.toString())) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no app " + title);
    }

    /** The hidden-apps screen's edit button: the chooser ticks or unticks the app, and answers. */
    private void toggleInChooser(HideAppsShowActivity hidden, String title) {
        // The edit button starts the chooser for result 33; the assert checks it is that request
        // before answering it.
        hidden.findViewById(R.id.hide_app_edit_button).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(hidden).getNextStartedActivityForResult();
        assertEquals(33, ask.requestCode);
        choose(hidden, ask, title);
    }

    /** The chooser (ChoseAppsActivity) ticks or unticks the apps, is done, and answers the caller. */
    private static void choose(Activity caller, ShadowActivity.IntentForResult ask, String... titles) {
        // Built from the caller's recorded intent, so the chooser sees the extras the caller sent.
        ChoseAppsActivity chooser = Robolectric.buildActivity(ChoseAppsActivity.class, ask.intent).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.appList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Arrays.asList(titles).contains(((AppInfo) list.getAdapter().getItem(i)).title.toString())) {
                // ItemClick takes the row's view, so a fresh view is made for each row whose title
                // is listed.
                chooser.ItemClick(list.getAdapter().getView(i, null, list));
            }
        }
        chooser.findViewById(R.id.done).performClick();
        // Hands the chooser's result code and intent to the caller, as the system would after the
        // chooser finishes.
        shadowOf(caller).receiveResult(ask.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** Launcher settings, app drawer, then the row. */
    private static Activity drawerSettingsRow(String key) {
        PreferenceActivity settings = Robolectric.buildActivity(LauncherSetting.class).setup().get();
        tapRow(settings.getPreferenceScreen(), "pref_screen_drawer");
        tapRow((PreferenceScreen) settings.findPreference("pref_screen_drawer"), key);
        return settings;
    }

    /**
     * Moving the main looper's clock a full second lets animations and delayed posts finish, not
     * just work already queued.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the main looper and the background threads (model, filters, loaders) work. */
    static void waitFor(BooleanSupplier condition) {
        // Up to 300 rounds of a 10 ms sleep, then running what the main looper has queued: about
        // three seconds. The sleep lets background threads post their results, and the idle runs
        // them. The condition is checked before the first sleep, so one already true costs
        // nothing.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more so that a timeout fails with a message instead of
        // going on with a stale view.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
