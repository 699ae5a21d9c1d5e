/*
 * Drives the Launcher activity under Robolectric through the home screen's tasks: opening with the
 * model's pages and dock, launching apps, edit-mode and dock drags, removal, the search notice,
 * the menu rows and the weather bar. Each test calls start, which builds the activity from a HOME
 * intent and polls the main looper until the calculator's item view appears. The @After method
 * tears down whatever controller is current, so every test must call start first. Views are found
 * by walking the window's tree for item views whose intent names a component or an action host.
 * Gestures are fed to the DragLayer as synthetic MotionEvents, and restart lets a test check what
 * survives a fresh activity.
 */
package com.pelvozo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.obbenex.yahoo.weather.WidgetWeatherActivity;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stub.server.weather.WeatherServer;

/** The home screen's jobs, each from the start of the Launcher by the HOME intent. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Three launchable apps the tests look for; installApps registers each before every test.
     */
    private static final ComponentName CALCULATOR =
            new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");
    private static final ComponentName CONTACTS =
            new ComponentName("com.android.contacts", "com.android.contacts.activities.PeopleActivity");
    private static final ComponentName GOOGLE =
            new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity");

    private ActivityController<Launcher> controller;

    @Before
    public void installApps() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (ComponentName cn : new ComponentName[] {CALCULATOR, CONTACTS, GOOGLE}) {
            // Registers the activity only once, then adds a MAIN/LAUNCHER filter so a query for
            // launchable apps finds it.
            pm.addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(cn, filter);
        }
    }

    /** Ends the Launcher, so its weather timer stops. */
    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    /** Starts the Launcher as Android does for HOME and waits until the model's items are on screen. */
    private Launcher start() throws InterruptedException {
        // A HOME intent like the one the system sends to open the home screen; setup runs create,
        // start and resume and makes the window visible.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        controller = Robolectric.buildActivity(Launcher.class, home).setup();
        // Items may arrive after setup returns, so the calculator's view is awaited as the sign
        // that the model's items are shown.
        waitForItem(CALCULATOR);
        return controller.get();
    }

    private Launcher restart() throws InterruptedException {
        controller.pause().stop().destroy();
        // The model comes from the application object and outlives the activity, so its loader is
        // stopped before a new Launcher is built on it.
        LauncherApp.getInstance().getModel().stopLoader();
        return start();
    }

    private View waitForItem(ComponentName cn) throws InterruptedException {
        // Polls up to 500 times, idling the main looper so posted work lands and sleeping 10 ms of
        // real time between tries, about 5 s in all; null means the item never showed.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View v = find(controller.get().getWindow().getDecorView(), cn);
            if (v != null) {
                return v;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** The item view on the desktop or dock whose item starts cn (or whose action host is cn's class name). */
    private static View find(View v, Object target) {
        // Only item views count: the tag must be a ComponentItemInfo and the parent an
        // ItemContainer.
        Object tag = v.getTag();
        if (tag instanceof ComponentItemInfo && v.getParent() instanceof ItemContainer) {
            Intent intent = ((ComponentItemInfo) tag).intent;
            // A ComponentName target matches the intent's component; a String target matches the
            // host of the intent's data, as with kk_menu, so one helper finds both apps and
            // actions.
            if (intent != null && (target.equals(intent.getComponent())
                    || intent.getData() != null && target.equals(intent.getData().getHost()))) {
                return v;
            }
        }
        // Depth-first in child order; the first match wins, and null comes back when no descendant
        // matches.
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Casts to the CellLayout params that carry an item's cell; a view with other layout params
     * fails with ClassCastException.
     */
    private static CellLayout.LayoutParams cell(View v) {
        return (CellLayout.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void opensWithTheModelsPagesAndDock() throws Exception {
        Launcher launcher = start();
        View calculator = find(launcher.getWorkspace(), CALCULATOR);
        assertNotNull("the desktop shows the calculator of default_workspace.xml", calculator);
        assertEquals(2, cell(calculator).cellX);
        assertEquals(2, cell(calculator).cellY);
        View contacts = find(launcher.findViewById(R.id.hotseat), CONTACTS);
        assertNotNull("the dock shows contacts", contacts);
        assertEquals(1, cell(contacts).cellX);
        // No messaging app: the dock's cell 3 takes the resolve's last choice, the menu shortcut.
        assertEquals(3, cell(find(launcher.findViewById(R.id.hotseat), "kk_menu")).cellX);
        // isShown also requires every ancestor to be visible and the view attached, so the whole
        // chain up to the window is showing, not just the item.
        assertTrue(calculator.isShown());
    }

    @Test
    public void tapStartsTheAppAndShortcutActionsReachTheLauncher() throws Exception {
        Launcher launcher = start();
        find(launcher.getWorkspace(), CALCULATOR).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so the later null check
        // sees only what the menu click started.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CALCULATOR, started.getComponent());

        find(launcher.findViewById(R.id.hotseat), "kk_menu").performClick();
        // The kk_menu shortcut acts inside the Launcher: it opens the menu panel rather than
        // starting anything.
        assertTrue(launcher.menuOpen);
        assertEquals(View.VISIBLE, launcher.menuPanel.getVisibility());
        assertNull("an action starts no activity", shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void inEditModeAnIconHeldAtTheRightEdgeGoesToANewPageAndStaysThere() throws Exception {
        Launcher launcher = start();
        launcher.findViewById(R.id.bottom_bar_edit).performClick();
        // The edit button's action runs after Launcher.ACTION_DELAY, so the looper's clock is
        // advanced that far before edit mode is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Launcher.ACTION_DELAY));
        assertTrue(launcher.getWorkspace().isInEditMode());
        View calculator = find(launcher.getWorkspace(), CALCULATOR);
        int[] from = center(launcher, calculator);
        // Drops 4 px inside the drag layer's right edge on the icon's own row and rests there 1000
        // ms, long enough by this test's expectation for the workspace to add a page.
        drag(launcher, calculator, launcher.getDragLayer().getWidth() - 4, from[1], 1000);
        assertEquals(2, launcher.getWorkspace().getChildCount());
        assertEquals(1, launcher.getWorkspace().indexOfChild(launcher.getWorkspace().getParentCellLayout(calculator)));

        // Checks the move outlives the activity: a fresh Launcher must still show two pages with
        // the calculator on the second.
        Launcher restarted = restart();
        Workspace workspace = restarted.getWorkspace();
        assertEquals(2, workspace.getChildCount());
        View moved = find(workspace, CALCULATOR);
        assertEquals(1, workspace.indexOfChild(workspace.getParentCellLayout(moved)));
        assertEquals("the cell at the right edge, on the row it came from", 3, cell(moved).cellX);
        assertEquals(2, cell(moved).cellY);
    }

    @Test
    public void anIconDraggedIntoTheDockStaysThereAfterARestart() throws Exception {
        Launcher launcher = start();
        View contacts = find(launcher.findViewById(R.id.hotseat), CONTACTS);
        // The hotseat's own CellLayout, whose cell width and gap give the step to the next dock
        // cell.
        CellLayout dock = launcher.getWorkspace().getParentCellLayout(contacts);
        // The free dock cell 2, right of contacts.
        int[] to = center(launcher, contacts);
        // One cell step right of contacts' center lands on the center of the next cell; e.g. a
        // center at x 150 with cells 100 px wide and a 10 px gap gives x 260.
        drag(launcher, find(launcher.getWorkspace(), CALCULATOR), to[0] + dock.getCellWidth() + dock.getWidthGap(), to[1]);

        Launcher restarted = restart();
        View moved = find(restarted.findViewById(R.id.hotseat), CALCULATOR);
        assertNotNull("the calculator is in the dock", moved);
        assertEquals(2, cell(moved).cellX);
    }

    @Test
    public void anIconDroppedOnRemoveIsGoneFromTheDesktopAndTheProvider() throws Exception {
        Launcher launcher = start();
        View calculator = find(launcher.getWorkspace(), CALCULATOR);
        // Negative coordinates make drag aim at the center of the drop target bar's remove text
        // instead.
        drag(launcher, calculator, -1, -1);
        assertNull(find(launcher.getWorkspace(), CALCULATOR));
        // LIKE with % on both sides matches any stored intent containing the calculator's class
        // name, so a count of 0 means its row was deleted, not only its view.
        try (Cursor c = launcher.getContentResolver().query(LauncherProvider.Favorites.CONTENT_URI, null,
                LauncherProvider.Favorites.INTENT + " LIKE ?", new String[] {"%" + CALCULATOR.getClassName() + "%"},
                null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void theSearchBarShowsTheNoticeOnceThenSearches() throws Exception {
        Launcher launcher = start();
        View bar = launcher.findViewById(R.id.search_bar_content);
        // The first tap shows a notice dialog and starts nothing until its positive button is
        // pressed.
        bar.performClick();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so work posted by the button's click runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.google.android.googlequicksearchbox.GOOGLE_SEARCH",
                shadowOf(launcher).getNextStartedActivity().getAction());

        // Clears the recorded latest dialog, so a null afterwards proves the second tap showed no
        // new one.
        ShadowDialog.reset();
        bar.performClick();
        assertNull("the notice shows only once", ShadowDialog.getLatestDialog());
        assertEquals("com.google.android.googlequicksearchbox.GOOGLE_SEARCH",
                shadowOf(launcher).getNextStartedActivity().getAction());
    }

    @Test
    public void theMenuRowsOpenWhatTheyName() throws Exception {
        Launcher launcher = start();
        // rows and opened are parallel: the row at index i must start an intent whose component
        // class name, or action when it has no component, is opened[i].
        int[] rows = {R.id.menu_app_layout2, R.id.menu_app_layout3, R.id.menu_app_layout4, R.id.menu_app_layout5,
                R.id.menu_app_layout6, R.id.menu_app_layout7, R.id.menu_app_layout8};
        String[] opened = {"com.pelvozo.launcher.theme.store.KKStoreTabHostActivity", Intent.ACTION_CHOOSER,
                "com.pelvozo.launcher.setting.pref.DesktopScreenManagementPrefActivity",
                "com.kk.kkwidget.toolbox.battery.AppManagerActivity", "com.pelvozo.launcher.LauncherSetting",
                Settings.ACTION_SETTINGS, Intent.ACTION_VIEW};
        for (int i = 0; i < rows.length; i++) {
            // A pick closes the menu, so the menu key reopens it before each row.
            pressMenuKey(launcher);
            assertTrue(launcher.menuOpen);
            launcher.findViewById(rows[i]).performClick();
            // The pick's action waits Launcher.ACTION_DELAY; advancing the clock that far lets it
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Launcher.ACTION_DELAY));
            assertFalse("the menu closes after a pick", launcher.menuOpen);
            Intent started = shadowOf(launcher).getNextStartedActivity();
            assertEquals(opened[i], started.getComponent() != null ? started.getComponent().getClassName()
                    : started.getAction());
        }
        // The loop consumed one intent per pick, so a leftover here would mean some pick started a
        // second activity.
        assertTrue(shadowOf(launcher).getNextStartedActivity() == null);
        pressMenuKey(launcher);
        // Row 1, Edit, starts no activity, so it is checked by the workspace's edit mode instead.
        launcher.findViewById(R.id.menu_app_layout1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Launcher.ACTION_DELAY));
        assertTrue("Edit opens edit mode", launcher.getWorkspace().isInEditMode());
    }

    @Test
    public void withoutASavedPlaceTheBottomBarShowsTheWeatherOfTheCountrysCapital() throws Exception {
        // A local weather server whose base URL goes in the launcher.server property, where this
        // test expects the launcher's requests to go.
        WeatherServer server = WeatherServer.start();
        System.setProperty("launcher.server", server.base());
        // AsyncTask work runs at once on the calling thread, so the request below finishes before
        // the idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            Launcher launcher = start();
            // What Launcher$90 asks when no location came in time.
            Launcher.requestUrl(launcher, 103, "https://restcountries.eu/rest/v1/alpha?codes=GB");
            // Idles so results posted by the reply reach the views before they are read.
            shadowOf(Looper.getMainLooper()).idle();
            TextView weather = (TextView) launcher.findViewById(R.id.bottom_bar_weather);
            assertEquals(View.VISIBLE, weather.getVisibility());
            // An optional minus, digits, a degree sign and C or F, e.g. -3°C or 21°F.
            assertTrue(weather.getText().toString().matches("-?\\d+\u00b0[CF]"));
            // The place picked from the country reply is also expected to be saved as the user's
            // place.
            assertEquals("London", WidgetWeatherActivity.loadMyPlace(WidgetWeatherActivity.getPrefs(launcher)).getName());
        } finally {
            // Cleared and stopped even when an assertion fails, so later tests see no server
            // property.
            System.clearProperty("launcher.server");
            server.stop();
        }
    }

    /**
     * Sends a full press of the menu key, down then up, then idles so the Launcher's handling
     * lands before callers check menuOpen.
     */
    private static void pressMenuKey(Launcher launcher) {
        launcher.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                android.view.KeyEvent.KEYCODE_MENU));
        launcher.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP,
                android.view.KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Center of v in drag layer coordinates: the top-left plus half the size, e.g. (40, 300) with
     * an 80 x 100 view gives (80, 350).
     */
    private static int[] center(Launcher launcher, View v) {
        int[] loc = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(v, loc);
        return new int[] {loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    /**
     * A finger down on the view, a long press (the Launcher's own listener), a move and a slow
     * release at (x, y); x = -1 drops on the remove button of the drop target bar.
     */
    private static void drag(Launcher launcher, View v, int x, int y) {
        // Rests 300 ms at the target unless a caller asks for another hold.
        drag(launcher, v, x, y, 300);
    }

    /** The same, resting hold ms at (x, y) before the release. */
    private static void drag(Launcher launcher, View v, int x, int y, int hold) {
        DragLayer layer = launcher.getDragLayer();
        int[] from = center(launcher, v);
        long down = SystemClock.uptimeMillis();
        // Every event of the gesture carries this same down time.
        layer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // The long press is started by calling the Launcher's listener directly rather than by
        // waiting for the system's timeout, and it must report the event handled.
        assertTrue(launcher.onLongClick(v));
        shadowOf(Looper.getMainLooper()).idle();
        if (x < 0) {
            int[] target = center(launcher, launcher.findViewById(R.id.delete_target_text));
            x = target[0];
            y = target[1];
        }
        // Four evenly spaced moves; with integer math the last one lands exactly on (x, y), e.g.
        // from x 100 to 500 gives 200, 300, 400, 500.
        for (int step = 1; step <= 4; step++) {
            SystemClock.sleep(100);
            int sx = from[0] + (x - from[0]) * step / 4;
            int sy = from[1] + (y - from[1]) * step / 4;
            layer.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, sx, sy, 0));
        }
        // Rests at the target for hold ms of looper time, letting delayed work scheduled by the
        // hover run before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        layer.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Idles so work posted by the drop finishes before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
