/*
 * Robolectric tests check how the kid zone behaves. It shows only the apps picked in its settings,
 * and it needs the unlock pattern before it opens its settings or lets the user leave. While it
 * runs it keeps the network choice in force, and if no pattern is stored it asks for one first.
 * The tests store a pattern encoded from cells(), register fake launcher apps with install(), and
 * draw on the lock view with drawPattern(), which turns dot numbers into touch points. Robolectric
 * does not follow started intents, so each test reads them from the shadows and builds the next
 * activity itself.
 */
package com.kk.kidzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pelvozo.launcher.ChoseAppsActivity;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.locker.ChooseLockPattern;
import com.pelvozo.launcher.locker.LockPatternView;
import com.pelvozo.launcher.locker.PatternCodec;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KidZoneTest {

    /**
     * Both apps are installed, but only PAINT gets picked, so CHAT is the one the zone must leave
     * out.
     */
    private static final ComponentName PAINT = new ComponentName("com.example.paint", "com.example.paint.Paint");
    private static final ComponentName CHAT = new ComponentName("com.example.chat", "com.example.chat.Chat");
    /** Dots row * 3 + column: two on the top row, then down the right side. */
    private static final int[] PATTERN = { 1, 2, 5, 8 };

    /**
     * All settings, broadcasts and started activities go through this one application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void kidZoneShowsOnlyTheChosenAppsAndLeavesWithThePattern() {
        install(PAINT, "Paint");
        install(CHAT, "Chat");
        // With a pattern already stored, the zone opens straight away instead of asking for one,
        // as the last test shows it does without.
        LauncherSettings.setUnlockPattern(app, PatternCodec.patternToString(cells(PATTERN)));
        // Sidebar tool 105.
        KidZoneActivity.startKidZone(app);
        // The zone is built from the intent that startKidZone sent through the application.
        ActivityController<KidZoneActivity> zone = Robolectric.buildActivity(KidZoneActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        KidZoneActivity kids = zone.get();
        // Nothing has been picked yet, so the empty view shows.
        assertEquals(View.VISIBLE, kids.findViewById(R.id.kidzone_empty).getVisibility());

        // Its settings take the pattern; their Apps page's add cell opens the app chooser.
        kids.findViewById(R.id.kidzone_settings).performClick();
        // The settings only open once the right pattern has been drawn on the lock that the
        // settings tap brought up.
        drawPattern(kids, PATTERN);
        assertEquals(KidzoneSettingActivity.class.getName(),
                shadowOf(kids).getNextStartedActivity().getComponent().getClassName());
        // Its pages are child activities, which Robolectric cannot start (LocalActivityManager goes
        // through ActivityThread), so the Apps page runs on its own.
        Activity appsPage = Robolectric.buildActivity(KidzoneAppSelectActivity.class).setup().get();
        // The Apps page sets a bare GridView as its content, so the grid is the first child of the
        // content frame.
        GridView appsGrid = (GridView) ((ViewGroup) appsPage.findViewById(android.R.id.content)).getChildAt(0);
        // Position 0 is the add cell.
        appsGrid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult chooser = shadowOf(appsPage).getNextStartedActivityForResult();
        assertEquals(ChoseAppsActivity.class.getName(), chooser.intent.getComponent().getClassName());
        // receiveResult below has to answer the same intent the chooser was started with for
        // result.
        assertEquals(70, chooser.requestCode);
        // The user ticks Paint there.
        shadowOf(appsPage).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("intent_key_apps", PAINT.flattenToString() + ";"));
        assertEquals(2, appsGrid.getAdapter().getCount());

        // Back in the kid zone only Paint shows, and a tap opens it.
        zone.pause().resume();
        GridView grid = (GridView) kids.findViewById(R.id.kidzone_grid);
        assertEquals(1, grid.getAdapter().getCount());
        // The label comes from nonLocalizedLabel, set in install().
        assertEquals("Paint", ((AppInfo) grid.getAdapter().getItem(0)).label);
        grid.performItemClick(null, 0, 0);
        assertEquals(PAINT, shadowOf(kids).getNextStartedActivity().getComponent());

        // Leaving takes the pattern: a wrong one keeps the kids in.
        kids.onBackPressed();
        // 0, 4, 8 is the diagonal, which does not match PATTERN.
        drawPattern(kids, 0, 4, 8);
        assertEquals(app.getString(R.string.unlock_false_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(kids.isFinishing());
        drawPattern(kids, PATTERN);
        assertTrue(kids.isFinishing());
    }

    @Test
    public void networkChoiceIsHeldOnlyWhileInTheKidZone() {
        LauncherSettings.setUnlockPattern(app, PatternCodec.patternToString(cells(PATTERN)));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // "No network" in the kid zone settings turns Wi-Fi off.
        KidzoneConfigActivity config = Robolectric.buildActivity(KidzoneConfigActivity.class).setup().get();
        ((ListPreference) config.findPreference("config_internet")).getOnPreferenceChangeListener()
                .onPreferenceChange(config.findPreference("config_internet"), "0");
        assertFalse(wifi.isWifiEnabled());

        // This zone gets no intent and the pattern is already stored, so it opens at once.
        ActivityController<KidZoneActivity> zone = Robolectric.buildActivity(KidZoneActivity.class).setup();
        // Inside, switching Wi-Fi on is undone.
        wifi.setWifiEnabled(true);
        // Robolectric's WifiManager sends no state broadcast of its own, so wifiTurning sends the
        // one the zone listens for.
        wifiTurning(WifiManager.WIFI_STATE_ENABLING);
        assertFalse(wifi.isWifiEnabled());
        // Outside, it stands.
        zone.pause().stop().destroy();
        wifi.setWifiEnabled(true);
        wifiTurning(WifiManager.WIFI_STATE_ENABLING);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void enteringWithoutAPatternAsksForOneFirst() {
        // This test stores no pattern, so the zone starts the pattern chooser for a result before
        // anything else.
        ActivityController<KidZoneActivity> zone = Robolectric.buildActivity(KidZoneActivity.class).setup();
        ShadowActivity.IntentForResult choose = shadowOf(zone.get()).getNextStartedActivityForResult();
        assertEquals(ChooseLockPattern.class.getName(), choose.intent.getComponent().getClassName());
        // No pattern drawn: no kid zone.
        shadowOf(zone.get()).receiveResult(choose.intent, Activity.RESULT_CANCELED, null);
        assertTrue(zone.get().isFinishing());
    }

    private void wifiTurning(int state) {
        // Idling runs the receivers on the main looper before the caller checks the result.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void install(ComponentName component, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The label given here is the name the zone shows for the app.
        pm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        // The MAIN/LAUNCHER filter makes the activity come up in queries for launchable apps.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    private static List<LockPatternView.Cell> cells(int... indexes) {
        List<LockPatternView.Cell> cells = new ArrayList<LockPatternView.Cell>();
        for (int i : indexes) {
            // A dot number i gives row i / 3 and column i % 3; for example, 5 gives row 1, column
            // 2.
            cells.add(LockPatternView.Cell.of(i / 3, i % 3));
        }
        return cells;
    }

    /** Draws the dots (row * 3 + column) with one finger on the lock shown over the activity. */
    private static void drawPattern(Activity activity, int... dots) {
        // The wait lets the lock that was just shown get laid out. Without it, width and height
        // would be 0 and every point would land at (0, 0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View lock = activity.findViewById(R.id.unlockPattern);
        float w = lock.getWidth() / 3f;
        float h = lock.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Each point is the centre of its dot's third of the view. In a 300-pixel-wide lock, w
            // = 100, so dot 5 has x = (2 + 0.5) * 100 = 250.
            float x = (dots[i] % 3 + 0.5f) * w;
            float y = (dots[i] / 3 + 0.5f) * h;
            // The event times rise by 1 ms per dot. The first dot gets a down event and the rest
            // get moves.
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, x, y, 0));
            // The up event comes at the last dot's point and ends the pattern, so even a one-dot
            // pattern gets a down and an up.
            if (i == dots.length - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }
}
