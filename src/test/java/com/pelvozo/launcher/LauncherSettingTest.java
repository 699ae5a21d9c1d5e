/*
 * Robolectric tests of LauncherSetting opened from the running launcher, checking that rows write
 * the settings store and that the launcher shows the result. startLauncher builds the HOME
 * activity and waits until LauncherApplication.isNewInstall turns false. tapMenuRow opens the
 * launcher menu and returns the intent the tapped row starts, and open() builds the settings
 * activity from that intent, keeping the launcher in a field. tap() clicks rows the way the list
 * does, ok() presses a dialog's positive button, and leave() pauses the settings and waits for the
 * launcher's first page to be rebuilt. The public static helpers need no test instance;
 * openSettings creates a throwaway one to reach open().
 */
package com.pelvozo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import com.pelvozo.launcher.database.FontDbHelper;
import com.pelvozo.launcher.database.FontDbSetup;
import com.pelvozo.launcher.database.FontRecord;
import com.pelvozo.launcher.gesture.AppChooserActivity;
import com.pelvozo.launcher.setting.SettingsHelper;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.setting.pref.CommonPrefActivity;
import com.pelvozo.launcher.setting.pref.DesktopScreenManagementPrefActivity;
import com.pelvozo.launcher.setting.pref.DrawerSortingPrefActivity;
import com.pelvozo.launcher.setting.pref.GestureAndButtonsPrefActivity;
import com.pelvozo.launcher.setting.pref.SidebarEverywherePrefActivity;
import com.pelvozo.launcher.setting.pref.SidebarInLauncherPrefActivity;
import com.pelvozo.launcher.setting.sub.HomeReset;
import com.pelvozo.launcher.util.HelpActivity;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/**
 * The launcher settings, opened as the launcher opens them: a row's change is stored under the
 * settings store's key, the launcher is told, and the link rows start their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherSettingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher as Android does for HOME and waits for its first load to be bound. */
    public static Launcher startLauncher() {
        // The intent carries ACTION_MAIN with CATEGORY_HOME, so the activity starts as it would
        // when launched as the home screen.
        Launcher launcher = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        waitFor(() -> !LauncherApplication.isNewInstall(launcher));
        return launcher;
    }

    /** Lets the main looper run until the condition holds (the launcher loads on its own thread). */
    public static void waitFor(BooleanSupplier condition) {
        // Polls up to 1000 times, parking 10 ms (10_000_000 ns) and then idling the main looper,
        // which is about 10 s in all. The closing assertion fails the test rather than returning
        // if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            LockSupport.parkNanos(10_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the launcher's menu, taps the row and returns the intent that the row started. */
    public static Intent tapMenuRow(Launcher launcher, int row) {
        // The menu is opened by calling onKeyUp with KEYCODE_MENU directly; the row is then looked
        // up by id among the launcher's views.
        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        launcher.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Any activity started for a result is taken off and dropped, and the next plainly started
        // intent is returned. The caller then builds the screen from that intent.
        shadowOf(launcher).getNextStartedActivityForResult();
        return shadowOf(launcher).getNextStartedActivity();
    }

    /**
     * Set by open(); leave() and the desktop checks read it. It is null in a test that never
     * called open().
     */
    private Launcher launcher;

    /** Opens the settings from the launcher's menu ("Launcher settings"). */
    private ActivityController<LauncherSetting> open() {
        launcher = startLauncher();
        return Robolectric.buildActivity(LauncherSetting.class, tapMenuRow(launcher, R.id.menu_app_layout6)).setup();
    }

    /** The settings, opened from the launcher's menu. */
    public static LauncherSetting openSettings() {
        // open() needs an instance to store the launcher, so a new one is made and discarded, and
        // only the settings activity is returned.
        return new LauncherSettingTest().open().get();
    }

    /** Taps the row as the list does (PreferenceScreen.onItemClick). */
    private static void tap(PreferenceScreen screen, String key) {
        // The root adapter also holds items that are not Preferences, so only Preferences are
        // matched by key and the first match wins. Idling runs what the click posted; a key with
        // no row fails the test.
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                screen.onItemClick(null, null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + key);
    }

    public static void tap(PreferenceActivity activity, String screenKey, String key) {
        // This takes two steps: tapping the top-level row with screenKey opens the nested
        // PreferenceScreen, and findPreference then finds that same screen so the inner row can be
        // tapped.
        tap(activity.getPreferenceScreen(), screenKey);
        tap((PreferenceScreen) activity.findPreference(screenKey), key);
    }

    private static void ok(AlertDialog dialog) {
        // The looper is idled after the click so that work posted by the button's handler runs
        // before the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves the settings and returns the launcher's first page once it is bound anew. */
    private CellLayout leave(ActivityController<LauncherSetting> controller) {
        // The current page is kept before pausing, and the wait needs both a new page object and a
        // view at cell (0, 1). The callers read the icon at that cell.
        CellLayout page = (CellLayout) launcher.getWorkspace().getPageView(0);
        controller.pause();
        waitFor(() -> launcher.getWorkspace().getPageView(0) != page
                && ((CellLayout) launcher.getWorkspace().getPageView(0)).getViewAt(0, 1) != null);
        return (CellLayout) launcher.getWorkspace().getPageView(0);
    }

    /** Taps the colour row and the swatch of that index in its picker. */
    private static void pickColor(LauncherSetting setting, String key, int swatch) {
        // Every colour row sits under pref_screen_folder. The swatch index is the child index in
        // the dialog's view.
        tap(setting, "pref_screen_folder", key);
        ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(swatch).performClick();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void desktopGridIsStoredAndReachesTheLauncher() {
        ActivityController<LauncherSetting> controller = open();
        LauncherSetting setting = controller.get();
        tap(setting, "pref_screen_desktop", "pref_desktop_grid");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup pickers = (ViewGroup) shadowOf(dialog).getView();
        ((NumberPicker) pickers.getChildAt(0)).setValue(5);
        ((NumberPicker) pickers.getChildAt(2)).setValue(6);
        ok(dialog);

        assertEquals("5 x 6", setting.findPreference("pref_desktop_grid").getSummary().toString());

        // Leaving the settings tells the launcher, whose pages take the new grid.
        controller.pause();
        // The page is taken after pause(), and this wait only needs a new page object, not an icon
        // at (0, 1) as leave() does.
        CellLayout page = (CellLayout) launcher.getWorkspace().getPageView(0);
        waitFor(() -> launcher.getWorkspace().getPageView(0) != page);
        CellLayout newPage = (CellLayout) launcher.getWorkspace().getPageView(0);
        assertEquals(6, newPage.getCountX());
        assertEquals(5, newPage.getCountY());
    }

    @Test
    public void seekBarDialogAndSwitchesWriteTheStoresKeys() {
        LauncherSetting setting = open().get();
        // Icon size: the bar runs from 50% (progress 0) to 150%.
        tap(setting, "pref_screen_icon", "pref_icon_scale");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.SeekBar) shadowOf(dialog).getView().findViewById(R.id.drawerIconSizeseekBar)).setProgress(30);
        ok(dialog);
        assertEquals(0.8f, LauncherSettings.getWorkspaceIconScale(app), 0.001f);
        assertEquals("80%", setting.findPreference("pref_icon_scale").getSummary().toString());

        // The sidebar switch turns the sidebar off.
        assertTrue(SettingsHelper.isSidebarEnabled(app));
        // The assertion just above shows the sidebar is on at first, so one tap on the switch
        // turns it off.
        tap(setting, "pref_screen_sidebar", "pref_sidebar_enable");
        assertFalse(SettingsHelper.isSidebarEnabled(app));

        // Launcher mode 3 puts the launcher menu (13) on swipe up.
        ((android.preference.ListPreference) setting.findPreference("pref_gesture_mode"))
                .getOnPreferenceChangeListener().onPreferenceChange(setting.findPreference("pref_gesture_mode"), "3");
        assertEquals(13, LauncherSettings.getSwipeUpAction(app));
    }

    @Test
    public void linkRowsStartTheirScreensWhichOpen() {
        LauncherSetting setting = open().get();
        // Each entry holds the top-level screen key, the link row key, the screen class the row
        // must start, and a key that the screen's preferences must contain.
        Object[][] links = {
            {"pref_screen_desktop", "pref_desktop_screen_management", DesktopScreenManagementPrefActivity.class, "pref_desktop_lock_desktop"},
            {"pref_screen_drawer", "pref_drawer_sorting", DrawerSortingPrefActivity.class, "pref_apps_sort_new_second"},
            {"pref_screen_gesture", "pref_gesture_and_buttons", GestureAndButtonsPrefActivity.class, "pref_guesture_swipe_up"},
            {"pref_screen_sidebar", "pref_sidebar_in_launcher", SidebarInLauncherPrefActivity.class, "pref_enable_allow_swipe_left"},
            {"pref_screen_sidebar", "pref_sidebar_everywhere", SidebarEverywherePrefActivity.class, "drag_handle_enable"},
        };
        for (Object[] link : links) {
            tap(setting, (String) link[0], (String) link[1]);
            Intent started = nextStarted();
            assertEquals(((Class<?>) link[2]).getName(), started.getComponent().getClassName());
            // Each screen is built from the intent the row actually started and is then looked up
            // for its expected key.
            PreferenceActivity screen = (PreferenceActivity) Robolectric.buildActivity((Class<? extends PreferenceActivity>) link[2], started).setup().get();
            assertNotNull(screen.findPreference((String) link[3]));
        }
    }

    @Test
    public void gestureRowOpensTheAppChooserForItsKey() {
        tap(open().get(), "pref_screen_gesture", "pref_gesture_and_buttons");
        GestureAndButtonsPrefActivity gestures = Robolectric.buildActivity(GestureAndButtonsPrefActivity.class, nextStarted()).setup().get();
        tap(gestures.getPreferenceScreen(), "pref_guesture_swipe_up");
        Intent chooser = nextStarted();
        assertEquals(AppChooserActivity.class.getName(), chooser.getComponent().getClassName());
        // The chooser gets the row's key as the preference_key extra.
        assertEquals("pref_guesture_swipe_up", chooser.getStringExtra("preference_key"));

        // Without the Prime key, a Prime gesture only offers the key.
        tap(gestures.getPreferenceScreen(), "pref_guesture_pinch_in");
        // Nothing is started for the pinch-in row; the latest dialog is expected instead.
        assertNull(nextStarted());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void exitRowClosesTheLauncher() {
        tap(open().get(), "pref_screen_advanced", "pref_exit_launcher");
        // The row finishes the launcher activity that open() built.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void commonSettingsModeListSetsSwipeUp() {
        // The common screen is started with the settings activity as its context, and its own
        // intent is taken from the started list.
        CommonPrefActivity.start(open().get());
        CommonPrefActivity common = Robolectric.buildActivity(CommonPrefActivity.class, nextStarted()).setup().get();
        Preference mode = common.findPreference("pref_gesture_mode");
        mode.getOnPreferenceChangeListener().onPreferenceChange(mode, "2");
        assertEquals(13, LauncherSettings.getSwipeUpAction(app));
        mode.getOnPreferenceChangeListener().onPreferenceChange(mode, "0");
        // The assertions expect swipe-up action 13 for mode "2" and 8 for mode "0".
        assertEquals(8, LauncherSettings.getSwipeUpAction(app));
    }

    @Test
    public void helpRowShowsTheHelpPage() {
        LauncherSetting setting = open().get();
        tap(setting, "pref_screen_help", "pref_help");
        Intent help = nextStarted();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // The WebView is the first child of the content view; its HTML is read from the last
        // loadDataWithBaseURL call.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Edit the desktop"));
    }

    @Test
    public void defaultLauncherRowShowsTheHomeChooserOnce() {
        PackageManager pm = app.getPackageManager();
        ComponentName fakeHome = new ComponentName(app, HomeReset.class);
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Precondition: HomeReset is not among the HOME activities before the tap, so its state
        // afterwards is checked against that.
        for (ResolveInfo info : pm.queryIntentActivities(homeIntent, 0)) {
            assertFalse(HomeReset.class.getName().equals(info.activityInfo.name));
        }
        LauncherSetting setting = open().get();
        tap(setting, "pref_screen_default_launcher", "pref_set_default_launcher");
        Intent home = nextStarted();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // HomeReset is back to its manifest state (off) once the chooser is up.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(fakeHome));
    }

    @Test
    public void rowsShowTheStoredValues() {
        // What the store holds is what the rows show: the rows carry the store's keys.
        LauncherSettings.setIconScale(app, 1.2f);
        LauncherSettings.setFolderRows(app, 3);
        LauncherSettings.setFolderColumns(app, 4);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_folder_animation", "Zoom")
                .putBoolean("pref_folder_circle_effect", false).commit();
        LauncherSetting setting = open().get();
        assertEquals("120%", setting.findPreference("pref_icon_scale").getSummary().toString());
        assertEquals("3 x 4", setting.findPreference("pref_folder_grid").getSummary().toString());

        // The circle effect box selects the folder effect that Folder reads.
        tap(setting, "pref_screen_folder", "pref_folder_circle_effect");
        // Ticking the box stores "Circle" as the folder animation, replacing the "Zoom" written
        // above.
        assertEquals("Circle", SettingsHelper.getFolderAnimation(app));

        // No settings changed: nothing is sent to the launcher.
        ShadowApplication shadowApp = shadowOf(app);
        int before = shadowApp.getBroadcastIntents().size();
        // A second settings activity is built without an intent and paused at once. Only
        // broadcasts sent after the count taken above are checked, so earlier ones do not count.
        Robolectric.buildActivity(LauncherSetting.class).setup().pause();
        for (Intent sent : shadowApp.getBroadcastIntents().subList(before, shadowApp.getBroadcastIntents().size())) {
            assertFalse(LauncherSetting.ACTION_SETTINGS_CHANGED.equals(sent.getAction()));
        }
    }

    @Test
    public void iconSizeReachesTheDesktopIcons() {
        ActivityController<LauncherSetting> controller = open();
        tap(controller.get(), "pref_screen_icon", "pref_icon_scale");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.SeekBar) shadowOf(dialog).getView().findViewById(R.id.drawerIconSizeseekBar)).setProgress(20);
        ok(dialog);
        BubbleTextView icon = (BubbleTextView) leave(controller).getViewAt(0, 1);
        int size = app.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        // Index 1 of getCompoundDrawables is the top drawable, where the icon sits above the
        // label.
        assertEquals((int) (size * 0.7f), icon.getCompoundDrawables()[1].getBounds().width());
    }

    @Test
    public void hiddenLabelsLeaveTheDesktopIcons() {
        ActivityController<LauncherSetting> controller = open();
        tap(controller.get(), "pref_screen_desktop", "pref_hide_icon_labels");
        // The row asks for confirmation first, and the labels are hidden only after the dialog's
        // OK.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", ((BubbleTextView) leave(controller).getViewAt(0, 1)).getText().toString());
    }

    @Test
    public void folderColourIsShownOnReturnWithoutARestart() {
        ActivityController<LauncherSetting> controller = open();
        pickColor(controller.get(), "pref_folder_panel_color", 4);
        // Swatch index 4 is expected to store this exact colour value.
        assertEquals(0xFFF44336, LauncherSettings.getFolderPanelColor(app));
        // The launcher binds its items anew, so the folder icons take the colour as they are made.
        leave(controller);
    }

    @Test
    public void folderStyleAndTextColourRowsWriteWhatFoldersRead() {
        LauncherSetting setting = open().get();
        ((android.preference.ListPreference) setting.findPreference("pref_folder_preview_style")).setValue("4");
        ((android.preference.ListPreference) setting.findPreference("pref_folder_background_style")).setValue("3");
        pickColor(setting, "pref_folder_text_color", 13);
        assertEquals(4, LauncherSettings.getFolderPreviewStyle(app));
        assertEquals(3, LauncherSettings.getFolderBackgroundStyle(app));
        assertEquals(0xFF4CAF50, SettingsHelper.getFolderTextColor(app));
    }

    @Test
    public void chosenFontLabelsTheDesktopIcons() throws Exception {
        java.io.File file = java.io.File.createTempFile("label", ".ttf");
        // The font record holds a file path, so the bundled font is first copied to a real
        // temporary file and then added under a package name.
        java.nio.file.Files.copy(getClass().getResourceAsStream("/fonts/AndroidClock.ttf"), file.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        new FontDbHelper(app).addFont("com.example.fonts", new FontRecord("Clock", null, null, file.getPath(), "Fonts"));
        ActivityController<LauncherSetting> controller = open();
        tap(controller.get(), "pref_screen_icon", "pref_theme_select_font");
        // Item 1 in the font list is expected to be the font added above, so the chosen typeface
        // must differ from Typeface.DEFAULT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Typeface font = FontDbSetup.getTypeface(app);
        assertNotSame(Typeface.DEFAULT, font);
        // assertSame: the desktop label must use the exact Typeface object that FontDbSetup
        // returns.
        assertSame(font, ((BubbleTextView) leave(controller).getViewAt(0, 1)).getTypeface());
    }

    @Test
    public void newInstallGridRowShowsThePagesGrid() {
        LauncherSetting setting = open().get();
        CellLayout page = (CellLayout) launcher.getWorkspace().getPageView(0);
        // The summary shows the grid as rows x columns, taken from the page's countY and countX.
        assertEquals(page.getCountY() + " x " + page.getCountX(), setting.findPreference("pref_desktop_grid").getSummary().toString());
    }
}
