/*
 * Robolectric tests of the sidebar that shows over other apps. They cover the LauncherService and
 * SwitchService windows (a handle, and a panel the handle opens), the handle's tip and position
 * adjuster, and the settings screens that start and stop the service. Each test writes
 * preferences, starts a service or a settings screen, drives the handle with raw touch events, and
 * counts the overlay windows that the shadow window manager holds. Before each test, setUp drops
 * the cached SidebarConfig and the started-service record and stores animate as false. idle()
 * advances the main looper by a second so that posted work and broadcasts finish before the
 * assertions.
 */
package com.pelvozo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Switch;

import com.kk.sidebar.SidebarConfig;
import com.kk.sidebar.SidebarEverywhereHandleOnclickDialog;
import com.kk.sidebar.SidebarMainActivity;
import com.kk.sidebar.SidebarSettingsActivity;
import com.kk.sidebar.SwitchService;
import com.pelvozo.launcher.setting.pref.SidebarEverywherePrefActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The sidebar everywhere: the handle over other apps, the panel it opens, their settings and services. */
@RunWith(RobolectricTestRunner.class)
public class LauncherServiceSidebarTest {

    /**
     * JUnit creates a new instance for every test, so these fields are read afresh each time from
     * the test's application.
     */
    private final LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // The configuration is kept for the process; each test is a new process.
        SidebarConfig.instance = null;
        // The application's start asked for the update check; only the sidebar's commands count here.
        shadowOf(app).clearStartedServices();
        // commit() writes synchronously, so the value is stored before any screen or service
        // started later reads it.
        prefs.edit().putBoolean("animate", false).commit();
    }

    /** The windows over other apps (activities and dialogs are windows too). */
    private List<View> overlays() {
        // Only TYPE_APPLICATION_OVERLAY windows are kept, in the shadow's order. The tests rely on
        // that order: index 0 is the handle, and index 1 is the panel or the adjuster opened after
        // it.
        List<View> overlays = new ArrayList<View>();
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(
                app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(window);
            }
        }
        return overlays;
    }

    private static void idle() {
        // idleFor runs every task due within the next second, delayed ones included, not only
        // those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down time and the event time are the same and metaState is 0; the view gets one
        // event per call.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void theStartShowsTheHandleItsTipAndItsPanelAndStopRemovesThem() {
        prefs.edit().putBoolean("drag_handle_enable", true).commit();
        // The application's start check (LauncherApplication.SidebarServiceStarter) starts the service.
        new LauncherApplication.SidebarServiceStarter(app).run();
        // The started intent is resolved through the package manager to prove it targets
        // LauncherService, and the same intent then builds the service under test.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LauncherService.class.getName(), app.getPackageManager().resolveService(start, 0).serviceInfo.name);
        ServiceController<LauncherService> service =
                Robolectric.buildService(LauncherService.class, start).create().startCommand(0, 1);
        // After the first start command, the handle is the only overlay.
        assertEquals(1, overlays().size());
        View handle = overlays().get(0);

        // The first tap shows the tip until it is acknowledged.
        touch(handle, MotionEvent.ACTION_DOWN, 5, 20);
        touch(handle, MotionEvent.ACTION_UP, 5, 20);
        assertEquals(SidebarEverywhereHandleOnclickDialog.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Clicking "got it" in the tip activity acknowledges the tip; the next tap on the handle
        // then starts no activity.
        Robolectric.buildActivity(SidebarEverywhereHandleOnclickDialog.class).setup().get()
                .findViewById(R.id.everywhere_handle_onclick_got_it).performClick();
        touch(handle, MotionEvent.ACTION_DOWN, 5, 20);
        touch(handle, MotionEvent.ACTION_UP, 5, 20);
        assertNull(shadowOf(app).getNextStartedActivity());

        // The handle is on the left edge: a swipe to the right opens the panel over it.
        touch(handle, MotionEvent.ACTION_DOWN, 2, 20);
        // The move covers 88 px to the right (x 2 to 90) at the same height, which the test treats
        // as a swipe.
        touch(handle, MotionEvent.ACTION_MOVE, 90, 20);
        touch(handle, MotionEvent.ACTION_UP, 90, 20);
        idle();
        // The panel is added as the second overlay, and the handle is hidden with GONE while the
        // panel shows.
        assertEquals(2, overlays().size());
        assertNotNull(overlays().get(1).findViewById(R.id.new_samplelistfragment));
        assertEquals(View.GONE, handle.getVisibility());

        // The screen going off closes the panel and gives the handle back.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(1, overlays().size());
        assertEquals(View.VISIBLE, handle.getVisibility());

        // new Intent(start) copies the intent, so the original is untouched. Flags 301 with start
        // id 2 leaves no overlay windows.
        service.withIntent(new Intent(start).setFlags(301)).startCommand(0, 2);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void theHandleSwitchStartsTheHandleAndTheAdjusterMovesItToTheOtherEdge() {
        SidebarEverywherePrefActivity settings =
                Robolectric.buildActivity(SidebarEverywherePrefActivity.class).setup().get();
        idle();
        // Position 1 in the settings list opens the handle settings dialog; position 0 in that
        // dialog's list starts the service with flags 300.
        settings.getListView().performItemClick(null, 1, 1);
        idle();
        ListView handleSettings = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        handleSettings.performItemClick(null, 0, 0);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(300, start.getFlags());
        Robolectric.buildService(LauncherService.class, start).create().startCommand(0, 1);
        View handle = overlays().get(0);

        // Position 2 opens the adjuster as a second overlay; its first child receives the drag.
        handleSettings.performItemClick(null, 2, 2);
        idle();
        View adjuster = ((ViewGroup) overlays().get(1)).getChildAt(0);
        SidebarConfig config = SidebarConfig.getInstance(app);
        int top = config.getHandleTop();
        // The handle is dragged by its middle 150 px up and over to the right half of the screen.
        touch(adjuster, MotionEvent.ACTION_DOWN, 5, top + 10);
        touch(adjuster, MotionEvent.ACTION_MOVE, adjuster.getWidth() - 5, top - 140);
        touch(adjuster, MotionEvent.ACTION_UP, adjuster.getWidth() - 5, top - 140);

        // The stored position is a whole percent of the screen height. For example, a height of
        // 800 gives a unit of 8, and a top of 400 stores (400 - 150) / 8 = 31, which puts the
        // handle at y = 31 * 8 = 248, snapped down to a multiple of the unit.
        int percentUnit = config.getScreenHeight() / 100;
        // The defaults passed to getInt (1 and -1) differ from the expected values, so an
        // unwritten key fails these assertions.
        assertEquals(0, prefs.getInt("drag_handle_location_new", 1));
        assertEquals((top - 150) / percentUnit, prefs.getInt("handle_pos_start_relative_port", -1));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) handle.getLayoutParams();
        // The mask keeps only the horizontal bits, because the gravity may also hold vertical
        // bits.
        assertEquals(Gravity.RIGHT, params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals((top - 150) / percentUnit * percentUnit, params.y);
    }

    @Test
    public void theOlderScreensSwitchStartsAndStopsTheSidebar() {
        SidebarSettingsActivity settings = Robolectric.buildActivity(SidebarSettingsActivity.class).setup().get();
        idle();
        Switch sidebar = findSwitch(settings.getWindow().getDecorView());
        // The switch starts off, so the first click turns the sidebar on and the second turns it
        // off.
        assertFalse(sidebar.isChecked());
        sidebar.performClick();
        assertTrue(prefs.getBoolean("drag_handle_enable", false));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LauncherService.class.getName(), start.getComponent().getClassName());
        assertEquals(300, start.getFlags());
        sidebar.performClick();
        // Turning the switch off sends another start command to the service, this time with flags
        // 301.
        assertEquals(301, shadowOf(app).getNextStartedService().getFlags());
    }

    @Test
    public void switchServiceShowsTheHandleAndSidebarMainActivityClosesThePanel() {
        prefs.edit().putBoolean("drag_handle_enable", true).commit();
        // The handle only shows because drag_handle_enable was committed just before the service
        // is created.
        ServiceController<SwitchService> service = Robolectric.buildService(SwitchService.class).create().startCommand(0, 1);
        assertEquals(1, overlays().size());
        // The toggle broadcast opens the panel as the second overlay window.
        app.sendBroadcast(new Intent("com.pelvozo.launcher.toucher.ACTION_TOGGLE_OVERLAY"));
        idle();
        assertEquals(2, overlays().size());

        // The empty activity behind the panel closes it when it goes, and ends on the finish broadcast.
        ActivityController<SidebarMainActivity> main = Robolectric.buildActivity(SidebarMainActivity.class).setup();
        // Pausing the activity closes the panel, so only the handle is left.
        main.pause();
        idle();
        assertEquals(1, overlays().size());
        app.sendBroadcast(new Intent("org.omnirom.omniswitch.ACTION_FINISH_ACTIVITY"));
        idle();
        assertTrue(main.get().isFinishing());
        // Destroying the service removes the last overlay, the handle.
        service.destroy();
        assertTrue(overlays().isEmpty());
    }

    /** The switch that the screen's action bar shows. */
    private static Switch findSwitch(View view) {
        // Depth-first search in child order that returns the first Switch found. For a view that
        // is not a ViewGroup, the loop does not run and the result is null.
        if (view instanceof Switch) {
            return (Switch) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Switch found = findSwitch(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
