package com.pelvozo.launcher;

import static org.junit.Assert.assertEquals;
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
import android.view.WindowManager;

import com.kk.sidebar.SidebarConfig;
import com.kk.sidebar.SidebarEverywhereHandleOnclickDialog;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The sidebar everywhere: LauncherService's handle over other apps and the panel it opens. */
@RunWith(RobolectricTestRunner.class)
public class LauncherServiceSidebarTest {

    private final LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // The configuration is kept for the process; each test is a new process.
        SidebarConfig.instance = null;
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static void touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 20, 0));
    }

    /** The application's start check (LauncherApplication$2) starts the service when the handle is on. */
    private ServiceController<LauncherService> startAtLaunch() {
        shadowOf(app).clearStartedServices();
        new LauncherApplication$2(app).run();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LauncherService.class.getName(), app.getPackageManager().resolveService(start, 0).serviceInfo.name);
        return Robolectric.buildService(LauncherService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void startShowsTheHandleAnInwardSwipeOpensThePanelAndStopRemovesBoth() {
        prefs.edit().putBoolean("drag_handle_enable", true).putBoolean("animate", false).commit();
        ServiceController<LauncherService> service = startAtLaunch();
        assertEquals(1, windows().size());
        View handle = windows().get(0);

        // The handle is on the left edge: a swipe to the right opens the panel over it.
        touch(handle, MotionEvent.ACTION_DOWN, 2);
        touch(handle, MotionEvent.ACTION_MOVE, 90);
        touch(handle, MotionEvent.ACTION_UP, 90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, windows().size());
        assertNotNull(windows().get(1).findViewById(R.id.new_samplelistfragment));
        assertEquals(View.GONE, handle.getVisibility());

        // The screen going off closes the panel and gives the handle back.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, windows().size());
        assertEquals(View.VISIBLE, handle.getVisibility());

        service.withIntent(new Intent(service.getIntent()).setFlags(301)).startCommand(0, 2);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void theHandleFollowsItsSettingsAndItsFirstTapShowsTheTipOnce() {
        prefs.edit().putBoolean("drag_handle_enable", true).commit();
        startAtLaunch();
        prefs.edit().putInt("drag_handle_location_new", 0).putInt("handle_pos_start_relative_port", 50).commit();
        View handle = windows().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) handle.getLayoutParams();
        assertEquals(Gravity.RIGHT, params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(SidebarConfig.getInstance(app).getScreenHeight() / 100 * 50, params.y);

        touch(handle, MotionEvent.ACTION_DOWN, 5);
        touch(handle, MotionEvent.ACTION_UP, 5);
        assertEquals(SidebarEverywhereHandleOnclickDialog.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(SidebarEverywhereHandleOnclickDialog.class).setup().get()
                .findViewById(R.id.everywhere_handle_onclick_got_it).performClick();
        touch(handle, MotionEvent.ACTION_DOWN, 5);
        touch(handle, MotionEvent.ACTION_UP, 5);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
