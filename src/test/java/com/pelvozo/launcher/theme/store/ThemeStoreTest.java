/*
 * Walks the theme store from the launcher's menu through its four tabs and checks their lists,
 * downloads and caches, and what applying a theme does to the launcher. Each test gets a fresh
 * temporary external storage and a local StoreServer, whose base address goes into the
 * launcher.server system property. AsyncTasks run inline, but started IntentServices run only when
 * runStartedServices is called. So a test opens a tab, runs the services, then opens the tab again
 * to see the downloaded result. Icon themes are faked by installing a package and mapping its
 * resources to IconTheme, and iconColor reads the resulting contacts icon off the launcher's
 * views.
 */
package com.pelvozo.launcher.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.ad.AdAppRecommendActivity;
import com.pelvozo.launcher.BubbleTextView;
import com.pelvozo.launcher.ItemInfo;
import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.LauncherSettingTest;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.theme.ColorThemeConfigActivity;
import com.pelvozo.launcher.theme.IconThemeApplyActivity;
import com.pelvozo.launcher.theme.store.config.ThemeConfigService;
import com.pelvozo.launcher.theme.store.model.ThemeInfo;
import com.pelvozo.launcher.theme.store.util.WallpaperStore;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.xmlpull.v1.XmlPullParser;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import stub.server.store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

    /**
     * A new folder for every test serves as external storage, so configs and caches never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Application app;
    private StoreServer server;

    /**
     * Order matters here: storage is redirected before any code writes, and the server runs before
     * its address is published.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Everything the store writes under external storage lands in the temporary folder.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        // AsyncTask background work runs on the calling thread at execute; what it posts back runs
        // when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = StoreServer.start();
        // The base address of the local server, taken from the running StoreServer.
        System.setProperty("launcher.server", server.base());
    }

    @After
    public void tearDown() {
        // Cleared before the server stops, so no later test reaches a stopped server.
        System.clearProperty("launcher.server");
        server.stop();
    }

    /**
     * Started by the first openStore unless a test starts it itself, then reused for the rest of
     * the test. The icon checks read its window.
     */
    private Launcher launcher;

    /** Opens the store from the launcher's menu (Themes) and taps the tab's button. */
    private KKStoreTabHostActivity openStore(String tab) {
        if (launcher == null) {
            launcher = LauncherSettingTest.startLauncher();
        }
        // Tapping the Themes row of the launcher's menu returns the Intent it started, and the
        // store is built from that Intent.
        Intent intent = LauncherSettingTest.tapMenuRow(launcher, R.id.menu_app_layout2);
        KKStoreTabHostActivity store = Robolectric.buildActivity(KKStoreTabHostActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Buttons match the tab names by position. An unknown name gives index -1 and an
        // exception.
        int[] buttons = {R.id.theme_tab, R.id.lock_tab, R.id.wallpaper_tab, R.id.apps_tab};
        store.findViewById(buttons[Arrays.asList("THEME", "LOCKER", "WALLPAPER", "APPS").indexOf(tab)]).performClick();
        return store;
    }

    /**
     * Opens the store on the tab and starts the tab's page from the tab's Intent (Robolectric
     * runs no activities inside a TabActivity).
     */
    private <T extends Activity> T openTab(String tab, Class<T> page) {
        // The assert catches a tab whose spec names a different page.
        Intent intent = shadowOf(shadowOf(openStore(tab).getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // Every call builds a new page, so a page opened after the services ran loads what they
        // saved.
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs every service the program started so far, as Android would, and waits for each. */
    private void runStartedServices() throws Exception {
        Intent intent;
        // Loops until no started service is left, so services started by earlier ones also run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // A started service that is not an IntentService fails here with ClassCastException.
            Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(IntentService.class);
            // startCommand only queues the intent on the service's own worker looper.
            // onHandleIntent runs when that looper is idled below.
            IntentService service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            // IntentService keeps its worker looper in a private field, read here by reflection.
            Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
            shadowOf(looper).idle();
        }
        // Runs whatever the services posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(Adapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item must be a ThemeInfo, whose displayName is the label compared.
            names.add(((ThemeInfo) adapter.getItem(i)).displayName());
        }
        return names;
    }

    private static List<String> texts(ThemeTab strip) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Each child of the indicator strip must be a TextView holding one sub-tab title.
            texts.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static <T extends View> T firstOf(View view, Class<T> type) {
        // Searches depth-first, parent before children, and returns the first match in that order,
        // or null if there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = firstOf(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Installs a package with one activity answering the ADW theme action, labelled label. */
    private void installTheme(String pkg, String label) {
        // The package, its activity and the intent filter are each registered, so a query for the
        // theme action resolves to an activity with its label and application set.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Theme";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        // The installed-theme list in these tests finds a package through this action.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity.name),
                new IntentFilter("org.adw.launcher.THEMES"));
    }

    @Test
    public void storeOpensOnEachTab() {
        // Opening on LOCKER selects that tab and sets the matching action bar title.
        KKStoreTabHostActivity store = openStore("LOCKER");
        assertEquals("LOCKER", store.getTabHost().getCurrentTabTag());
        assertEquals(app.getString(R.string.play_lock_tab_title), store.getActionBar().getTitle().toString());

        // Each of the three content pages shows two sub-tabs: Online, plus Installed or Local.
        ThemeTabActivity themes = openTab("THEME", ThemeTabActivity.class);
        assertEquals(Arrays.asList("Online", "Installed"), texts((ThemeTab) themes.findViewById(R.id.indicator_layout)));
        LockerThemeTabActivity lockers = openTab("LOCKER", LockerThemeTabActivity.class);
        assertEquals(Arrays.asList("Online", "Installed"), texts((ThemeTab) lockers.findViewById(R.id.indicator_layout)));
        WallpaperTabActivity wallpapers = openTab("WALLPAPER", WallpaperTabActivity.class);
        assertEquals(Arrays.asList("Online", "Local"), texts((ThemeTab) wallpapers.findViewById(R.id.indicator_layout)));
        // The APPS tab's page is opened with extra_switch_create set to 101 and stays open.
        AdAppRecommendActivity apps = openTab("APPS", AdAppRecommendActivity.class);
        assertEquals(101, apps.getIntent().getIntExtra("extra_switch_create", 0));
        assertFalse(apps.isFinishing());
    }

    @Test
    public void onlineListsComeFromTheConfigServer() throws Exception {
        // The first openings start the config downloads, which run only in runStartedServices
        // below.
        openTab("THEME", ThemeTabActivity.class);
        openTab("LOCKER", LockerThemeTabActivity.class);
        openTab("WALLPAPER", WallpaperTabActivity.class);
        runStartedServices();

        // Opened again, each online page lists what the server's configs (version 1) name.
        ThemeTabActivity themes = openTab("THEME", ThemeTabActivity.class);
        GridView themeGrid = (GridView) themes.onlineView.findViewById(R.id.grid_view);
        assertEquals(Arrays.asList("Ocean", "Forest"), names(themeGrid.getAdapter()));
        // The Ocean icon was saved, non-empty, at the path ThemeConfigService gives for its
        // package.
        assertTrue(new File(ThemeConfigService.getIconPath(StoreServer.themePackage("ocean"))).length() > 0);

        LockerThemeTabActivity lockers = openTab("LOCKER", LockerThemeTabActivity.class);
        GridView lockerGrid = (GridView) lockers.onlineView.findViewById(R.id.grid_view);
        assertEquals(Arrays.asList("Glass", "Neon"), names(lockerGrid.getAdapter()));

        WallpaperTabActivity wallpapers = openTab("WALLPAPER", WallpaperTabActivity.class);
        // The wallpaper page keeps its photos in photo_grid rather than a sub-tab grid.
        GridView wallpaperGrid = (GridView) wallpapers.findViewById(R.id.photo_grid);
        assertEquals(2, wallpaperGrid.getAdapter().getCount());
        // Building cell 0 shows its image was loaded: a drawable 90 wide.
        ImageView cell = (ImageView) wallpaperGrid.getAdapter().getView(0, null, wallpaperGrid);
        assertNotNull(cell.getDrawable());
        assertEquals(90, cell.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void lockerOnlineTabWithoutADownloadedConfigListsTheBuiltInLockers() {
        // No service runs in this test, so the list can only come from lockers the app ships with.
        LockerThemeTabActivity lockers = openTab("LOCKER", LockerThemeTabActivity.class);
        GridView grid = (GridView) lockers.onlineView.findViewById(R.id.grid_view);
        assertEquals(Arrays.asList("Slate", "Dawn"), names(grid.getAdapter()));
    }

    @Test
    public void wallpaperTabShowsAConfigDownloadedWhileItWasAwayWhenItStartsAgain() throws Exception {
        // Built by hand instead of through openTab, so the same activity can be taken through stop
        // and start.
        Intent intent = shadowOf(shadowOf(openStore("WALLPAPER").getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        ActivityController<WallpaperTabActivity> tab = Robolectric.buildActivity(WallpaperTabActivity.class, intent).setup();
        GridView grid = (GridView) tab.get().findViewById(R.id.photo_grid);
        // Nothing has been downloaded yet, so the grid is empty.
        assertEquals(0, grid.getAdapter().getCount());
        // The page is stopped while the download runs, so only restarting it can show the result.
        tab.pause().stop();
        runStartedServices();
        tab.start().resume();
        // The same grid object now holds the two downloaded wallpapers, loaded when the page
        // started again.
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void aWallpaperConfigThatCouldNotBeSavedIsFetchedAgainNextTime() throws Exception {
        // A folder where the config file goes makes the save fail.
        File config = new File(WallpaperStore.getWallpaperDir() + "wallpaper_config");
        // mkdirs must create the folder fresh, so it is empty and can be deleted later.
        assertTrue(config.mkdirs());
        openTab("WALLPAPER", WallpaperTabActivity.class);
        runStartedServices();
        // Deleting the empty folder lets the next save write a file there.
        assertTrue(config.delete());
        openTab("WALLPAPER", WallpaperTabActivity.class);
        runStartedServices();
        // A cache exists only if the second opening fetched again after the first save failed.
        assertNotNull(WallpaperStore.loadCache(app));
    }

    @Test
    public void installedThemeIsListed() {
        ThemeTabActivity themes = openTab("THEME", ThemeTabActivity.class);
        GridView grid = (GridView) themes.installedView.findViewById(R.id.grid_view);
        // Three built-in entries are listed before any theme package is installed.
        assertEquals(3, grid.getAdapter().getCount());

        installTheme("com.example.theme.night", "Night");
        // The package-added broadcast makes the open page reload, and the new theme is appended
        // after the three built-ins.
        themes.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.theme.night")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(app.getString(R.string.android_color_theme), app.getString(R.string.android_l_theme),
                app.getString(R.string.native_theme), "Night"), names(grid.getAdapter()));
    }

    /** Opens the colour theme screen: the first installed theme. */
    private ColorThemeConfigActivity openColorTheme() {
        ThemeTabActivity themes = openTab("THEME", ThemeTabActivity.class);
        GridView grid = (GridView) themes.installedView.findViewById(R.id.grid_view);
        // Item 0 of the installed grid is the colour theme; clicking it starts its settings
        // screen.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The Intent that the click started is taken from the application's queue of started
        // activities.
        ColorThemeConfigActivity screen =
                Robolectric.buildActivity(ColorThemeConfigActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Taps the row of the colour theme screen and returns the dialog it opened, if any. */
    private static Dialog tapRow(ColorThemeConfigActivity screen, int row) {
        ListView list = screen.getListView();
        // A fresh row view is built and passed with the click, as the list itself would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the latest dialog shown by anything, which is an earlier one if this row opened
        // none.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void colorThemeAppliedIsStoredAndAnnounced() {
        ColorThemeConfigActivity screen = openColorTheme();
        // Tick "Random color", the first row, then OK.
        tapRow(screen, 0);
        // OK applies the settings and finishes the screen.
        screen.findViewById(R.id.button_ok).performClick();

        assertTrue(screen.isFinishing());
        // The colour theme is recorded under its own package name in the default preferences.
        assertEquals("com.pelvozo.launcher.colortheme", PreferenceManager
                .getDefaultSharedPreferences(app).getString("pref_theme_package_name", null));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, so the announcement must be the last thing
        // sent.
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("com.pelvozo.launcher.ACTION_COLOR_THEME_SETTING", broadcast.getAction());
        assertTrue(broadcast.getBooleanExtra("EXTRA_PREF_CHANGE", false));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void applyingAThemeGivesTheLauncherItsIcons() {
        // The launcher starts out on the native theme.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_theme_package_name", "native").commit();
        installTheme("com.example.theme.night", "Night");
        // Robolectric returns these resources for the theme package, so its appfilter and icons
        // come from IconTheme.
        ShadowPackageManager.resources.put("com.example.theme.night", new IconTheme(app.getResources()));
        // The contacts activity is registered so the appfilter entry has an app to match.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(PEOPLE);
        // openTab also starts the launcher, whose window the last check reads.
        ThemeTabActivity themes = openTab("THEME", ThemeTabActivity.class);
        GridView grid = (GridView) themes.installedView.findViewById(R.id.grid_view);
        // Position 3 is Night, after the three built-in entries.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);

        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView actions = firstOf(dialog.getWindow().getDecorView(), ListView.class);
        // The dialog's first action is the one that applies the theme.
        assertEquals(app.getString(R.string.theme_apply), actions.getAdapter().getItem(0));
        actions.performItemClick(actions.getAdapter().getView(0, null, actions), 0, 0);
        // Advances the main looper by a second, so delayed posts run too.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent applied = null;
        // Keeps the last apply broadcast among all those sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.pelvozo.launcher.ACTION_APPLY_THEME".equals(sent.getAction())) {
                applied = sent;
            }
        }
        assertNotNull(applied);
        assertEquals("com.example.theme.night", applied.getStringExtra("EXTRA_THEME_PKG"));
        assertEquals("Night", applied.getStringExtra("EXTRA_THEME_NAME"));
        // Choosing the action also dismisses the dialog.
        assertFalse(dialog.isShowing());
        // The launcher shows the theme's icon for the contacts app in the dock.
        LauncherSettingTest.waitFor(() -> iconColor(launcher.getWindow().getDecorView(), 24) == Color.GREEN);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colorThemeGivesTheLauncherItsIcons() throws Exception {
        // Contacts is registered with a MAIN filter before the launcher starts, so it is there
        // when the launcher loads its apps.
        addPeople();
        ColorThemeConfigActivity screen = openColorTheme();
        // Icon color: the fifth swatch (#F44336), then OK.
        Dialog picker = tapRow(screen, 1);
        // The swatches are the picker grid's children, and index 4 is the fifth.
        firstOf(picker.getWindow().getDecorView(), GridLayout.class).getChildAt(4).performClick();
        screen.findViewById(R.id.button_ok).performClick();
        // The contacts app's icon in the dock is drawn on the colour.
        LauncherSettingTest.waitFor(() -> iconColor(launcher.getWindow().getDecorView(), 0) == 0xFFF44336);
        // The colour fills the icon's corner (0, 0) but not its centre (24, 24).
        assertFalse(iconColor(launcher.getWindow().getDecorView(), 24) == 0xFFF44336);

        // Another theme applied from the store gives its icons again.
        installTheme("com.example.theme.night", "Night");
        // The same IconTheme setup as in the apply test, so Night again lands at position 3.
        ShadowPackageManager.resources.put("com.example.theme.night", new IconTheme(app.getResources()));
        ThemeTabActivity themes = openTab("THEME", ThemeTabActivity.class);
        GridView grid = (GridView) themes.installedView.findViewById(R.id.grid_view);
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        ListView actions = firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        actions.performItemClick(actions.getAdapter().getView(0, null, actions), 0, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The centre turns green, so the icon theme's icons replace the colour theme's.
        LauncherSettingTest.waitFor(() -> iconColor(launcher.getWindow().getDecorView(), 24) == Color.GREEN);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colorThemeFilterIsTheChosenPreset() throws Exception {
        addPeople();
        ColorThemeConfigActivity screen = openColorTheme();
        // Row 5 of the colour theme screen opens the filter chooser.
        ListView filters = firstOf(tapRow(screen, 5).getWindow().getDecorView(), ListView.class);
        assertEquals(Arrays.asList("None", "Tint", "Overlay", "Layered"), Arrays.asList(filters.getAdapter().getItem(0),
                filters.getAdapter().getItem(1), filters.getAdapter().getItem(2), filters.getAdapter().getItem(3)));
        // Item 1 is Tint.
        filters.performItemClick(filters.getAdapter().getView(1, null, filters), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // After OK, the corner shows Tint on white: 255 − 40 = 215 (D7), red + 40 capped at 255
        // (FF), blue 215 − 40 = 175 (AF).
        screen.findViewById(R.id.button_ok).performClick();
        // TintFilter on the white colour: 40 darker, then 40 more red and 40 less blue.
        LauncherSettingTest.waitFor(() -> iconColor(launcher.getWindow().getDecorView(), 0) == 0xFFFFD7AF);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconThemeAppliedFromOutsideReachesTheLauncher() {
        installTheme("com.example.theme.night", "Night");
        ShadowPackageManager.resources.put("com.example.theme.night", new IconTheme(app.getResources()));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(PEOPLE);
        // The launcher is already running when the theme is applied from outside, so the check
        // sees it change while running.
        launcher = LauncherSettingTest.startLauncher();
        // The activity is reached by the APPLY_ICON_THEME action with the package as an extra. It
        // asks before applying, hence the positive button below.
        Robolectric.buildActivity(IconThemeApplyActivity.class, new Intent("com.pelvozo.launcher.APPLY_ICON_THEME")
                .putExtra("com.pelvozo.launcher.theme.EXTRA_PKG", "com.example.theme.night")).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LauncherSettingTest.waitFor(() -> iconColor(launcher.getWindow().getDecorView(), 24) == Color.GREEN);
    }

    /** Installs the contacts app, which the launcher's dock holds, with its launcher activity. */
    private void addPeople() throws Exception {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(PEOPLE);
        // The MAIN filter lets the launcher's queries for launchable apps find the activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(PEOPLE, new IntentFilter(Intent.ACTION_MAIN));
    }

    /**
     * The component that the appfilter maps and that iconColor looks for.
     */
    private static final ComponentName PEOPLE =
            new ComponentName("com.android.contacts", "com.android.contacts.activities.PeopleActivity");

    /** The colour at (at, at) of the contacts app's icon on the launcher (24 is the centre), or 0. */
    private static int iconColor(View view, int at) {
        // The icon is found by its tag's component, not by its label or position.
        if (view instanceof BubbleTextView && view.getTag() instanceof ItemInfo
                && PEOPLE.equals(((ItemInfo) view.getTag()).getIntent().getComponent())) {
            // Index 1 of the compound drawables is the top one, which must be a BitmapDrawable.
            Bitmap icon = ((BitmapDrawable) ((TextView) view).getCompoundDrawables()[1]).getBitmap();
            return icon.getPixel(at, at);
        }
        // Children's results are OR-ed together, so 0 means no icon was found, and two matching
        // icons would mix their bits.
        int color = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            color |= iconColor(((ViewGroup) view).getChildAt(i), at);
        }
        return color;
    }

    /** An icon theme package's resources: its res/xml/appfilter gives the contacts app a green icon. */
    static class IconTheme extends Resources {
        IconTheme(Resources base) {
            // Shares the app's assets, metrics and configuration; only the overrides below behave
            // differently.
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        }

        @Override
        public int getIdentifier(String name, String type, String pkg) {
            // "appfilter" and "people" both get id 1 and anything else gets 0, and the overrides
            // ignore the id they are given.
            return name.equals("appfilter") || name.equals("people") ? 1 : 0;
        }

        @Override
        public XmlResourceParser getXml(int id) {
            // Every call returns a new parser over one item that maps the contacts component to
            // the drawable "people".
            XmlPullParser xml = Xml.newPullParser();
            try {
                xml.setInput(new StringReader("<resources><item component=\"ComponentInfo{" + PEOPLE.flattenToString()
                        + "}\" drawable=\"people\"/></resources>"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // XmlResourceParser extends XmlPullParser, so the proxy forwards each call to the same
            // method of the plain parser. close is swallowed because XmlPullParser has no such
            // method.
            return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {XmlResourceParser.class},
                    (proxy, m, args) -> m.getName().equals("close") ? null
                            : XmlPullParser.class.getMethod(m.getName(), m.getParameterTypes()).invoke(xml, args));
        }

        @Override
        public Drawable getDrawable(int id, Theme theme) {
            // Every drawable is plain green, so any icon the theme supplies has a green centre.
            return new ColorDrawable(Color.GREEN);
        }
    }

    @Test
    public void configIsDownloadedOnlyWhenTheServerHasANewerVersion() throws Exception {
        // Opening the theme page starts the config download, and runStartedServices runs it.
        openTab("THEME", ThemeTabActivity.class);
        runStartedServices();
        // No cache yet: version 1 is downloaded.
        assertTrue(ThemeConfigService.readCachedConfig().startsWith("{\"config_version\":1,"));
        // The version kept in preferences follows the downloaded config's.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("extra_theme_version", 0));

        // The same version again: the cache is kept.
        try (FileWriter writer = new FileWriter(storage.getRoot() + "/Example Home/.theme/theme_config")) {
            // Rewrites the cache with the same version plus a marker key; a new download would
            // drop the marker.
            writer.write("{\"config_version\":1,\"themes\":[],\"kept\":true}");
        }
        openTab("THEME", ThemeTabActivity.class);
        runStartedServices();
        assertTrue(ThemeConfigService.readCachedConfig().contains("\"kept\":true"));

        // A newer version replaces it.
        server.setVersion(2);
        // Server now at version 2, so the next download replaces the cache.
        openTab("THEME", ThemeTabActivity.class);
        runStartedServices();
        assertTrue(ThemeConfigService.readCachedConfig().startsWith("{\"config_version\":2,"));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("extra_theme_version", 0));

        // An older one on the server changes nothing.
        server.setVersion(1);
        // With the server back at 1, version 2 stays cached: only a higher number on the server
        // triggers a replacement.
        openTab("THEME", ThemeTabActivity.class);
        runStartedServices();
        assertTrue(ThemeConfigService.readCachedConfig().startsWith("{\"config_version\":2,"));
    }
}
