/*
 * Exercises the notification toolbar end to end. Ticking a settings checkbox starts
 * LauncherService, and notification 110's RemoteViews are applied into real views. Button clicks
 * fire PendingIntents that return to the same service as further start commands. The tools shown
 * and their order come from pref_notification_toolbar_tools, a list of tool keys each ending in a
 * semicolon. The one test shows two tools, runs Boost against faked memory figures, then picks
 * tools on the More screen and checks the rebuilt toolbar.
 */
package com.kk.notificationtoolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.cleanupwidget.MemoryManager;
import com.pelvozo.launcher.LauncherService;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.pref.CommonPrefActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The notification toolbar of LauncherService: its tools, their buttons and the More screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationToolbarTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default shared preferences: the test writes the tool list here and reads back what the More
     * screen saved.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Set by showToolbar; tap and later commands reuse this one service instance, so its state
     * carries across commands.
     */
    private ServiceController<LauncherService> service;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The application's start asked for the update check; only the toolbar's commands count here.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /** Turns the toolbar on by its checkbox in the settings, and returns it as the status bar shows it. */
    private View showToolbar() {
        CommonPrefActivity settings = Robolectric.buildActivity(CommonPrefActivity.class).setup().get();
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        // Finds the row of the toolbar preference among the screen's rows and clicks it by
        // position, as a user ticking the checkbox would.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == settings.findPreference("pref_notification_toolbar")) {
                settings.getListView().performItemClick(null, i, i);
            }
        }
        // The tick is expected to start LauncherService, and that recorded intent becomes the
        // service's first command.
        Intent on = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(LauncherService.class, on).create().startCommand(0, 1);
        Notification toolbar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(110);
        // Applying the RemoteViews inflates real views, so buttons can be clicked and texts read.
        return toolbar.contentView.apply(app, new FrameLayout(app));
    }

    /** Taps a toolbar button: its PendingIntent brings the service the button's command. */
    private void tap(View toolbar, int buttonId) {
        toolbar.findViewById(buttonId).performClick();
        // Each click must record exactly one service start; start ids 2 and 3 follow id 1 from
        // showToolbar.
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(LauncherService.class.getName(), command.getComponent().getClassName());
        service.withIntent(command).startCommand(0, 2);
    }

    private static String text(View toolbar, int id) {
        return ((TextView) toolbar.findViewById(id)).getText().toString();
    }

    @Test
    public void theToolbarShowsTheChosenToolsBoostCleansAndMoreChangesTheTools() {
        // Boost comes first and Wi-Fi second, so they fill slots text1 and text2.
        prefs.edit().putString("pref_notification_toolbar_tools", "tool_boost;tool_wifi;").commit();
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");
        // Registering a launchable activity gives the More list an app to offer besides the
        // built-in tools.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, main);
        View toolbar = showToolbar();
        assertEquals("Boost", text(toolbar, R.id.tools_notify_text1));
        assertEquals("Wi-Fi", text(toolbar, R.id.tools_notify_text2));

        // Boost cleans up and tells how much memory was freed, as the last cleanup left 300 MB more in use.
        app.getSharedPreferences("cleanup_widget_pref", 0).edit()
                .putLong("RemainMemorySize", MemoryManager.getTotalMemory() - (1024L << 20)).commit();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1324L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        tap(toolbar, R.id.tools_notify_parent1);
        shadowOf(Looper.getMainLooper()).idle();
        // The cleanup message is added as a window, so the test reads the newest view the window
        // manager holds, whose second child carries the text.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertEquals("Freed 300 MB of memory",
                ((TextView) ((CleanToastView) windows.get(windows.size() - 1)).getChildAt(1)).getText().toString());

        // Slot 5 opens the More screen.
        tap(toolbar, R.id.tools_notify_parent5);
        NotificationToolbarMoreActivity more = Robolectric.buildActivity(NotificationToolbarMoreActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = (ListView) more.findViewById(android.R.id.list);
        // Five tools fill the toolbar: an app ticked as sixth is taken back.
        for (int position : new int[] {0, 2, 3, 5}) {
            // Rows 0, 2 and 3 join Boost and Wi-Fi to make five; the click on row 5 would add a
            // sixth, so it is unchecked again with the limit toast.
            list.performItemClick(null, position, position);
        }
        assertFalse(list.isItemChecked(5));
        assertEquals(app.getString(R.string.notification_toolbar_tools_limit), ShadowToast.getTextOfLatestToast());
        // button1 saves the choice; in the expected string all apps comes first and Boost last.
        more.findViewById(android.R.id.button1).performClick();
        assertEquals("tool_all_apps;tool_wifi;tool_mobile_data;tool_flashlight;tool_boost;",
                prefs.getString("pref_notification_toolbar_tools", null));
        // Saving starts the service again; feeding that intent as command 3 makes it post
        // notification 110 anew, which is read back below.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        toolbar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(110).contentView.apply(app, new FrameLayout(app));
        assertEquals("All apps", text(toolbar, R.id.tools_notify_text1));
        // The first saved tool lands in slot 1 and the last, Boost, in slot 6.
        assertEquals("Boost", text(toolbar, R.id.tools_notify_text6));
    }
}
