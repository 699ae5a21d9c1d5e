/*
 * Drives the Launcher through Robolectric and checks each section of its sidebar. Every test calls
 * openSidebar first, which starts the Launcher for the HOME intent, finds the sidebar fragment and
 * opens the sliding menu with a synthetic swipe. Only openSidebar sets the launcher and sidebar
 * fields, so section only works after it. section then scrolls the sidebar's list to one row so
 * the test can click views in it. setUp makes AsyncTask work run inline and registers two
 * launchable activities that the favourite and recent sections can resolve. Results still come
 * through the main looper, so the tests idle it before checking started intents, preferences,
 * system settings or whether the menu is showing.
 */
package com.kk.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.kk.kidzone.KidZoneActivity;
import com.kk.slidingmenu.lib.SlidingMenu;
import com.pelvozo.launcher.ChoseAppsActivity;
import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** The sidebar in the Launcher's sliding menu, section by section, reached by a swipe from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SidebarFragmentTest {

    /**
     * Two apps that setUp registers with MAIN/LAUNCHER filters. The favourites preference uses
     * their flattened names and the usage stats use their package names.
     */
    private static final ComponentName MAPS = new ComponentName("com.example.maps", "com.example.maps.Main");
    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");

    /**
     * launcher and sidebar stay null until openSidebar runs.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Launcher launcher;
    private SidebarFragment sidebar;

    @Before
    public void setUp() {
        // Background work of the sections runs at once; its results still go through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each component gets both an activity entry and a launcher intent filter. Without the
        // filter, a query for launchable activities would not return it.
        for (ComponentName component : new ComponentName[] {MAPS, NOTES}) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, main);
        }
    }

    @After
    public void tearDown() {
        // Resets the executor override from setUp so inline execution does not carry into later
        // test classes.
        ShadowPausedAsyncTask.reset();
    }

    private static void idle() {
        // idleFor moves the paused looper's clock ahead by five seconds, so delayed messages such
        // as animation steps or posted closes also run. A plain idle would run only the messages
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Starts the Launcher for HOME and opens the sidebar by a swipe in from the left edge. */
    private SlidingMenu openSidebar() {
        // setup() takes the activity through create, start and resume. visible() attaches its
        // window so the views get laid out and can receive touch events.
        launcher = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().visible().get();
        idle();
        // The fragment is looked up by its container id. The cast fails if any other fragment type
        // sits in that frame.
        sidebar = (SidebarFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.sidebar_frame);
        SlidingMenu menu = launcher.getSlidingMenu();
        long t = SystemClock.uptimeMillis();
        // The gesture starts at x=5, at the left edge, with y fixed at 200 for the whole swipe.
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 200, 0));
        // x takes the values 30, 70, 110, 150, 190, 230 and 270, so there are seven moves. Each
        // move is stamped t+x, which gives a steady speed of about 1 px/ms.
        for (int x = 30; x <= 270; x += 40) {
            menu.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        // The up event lands where the last move ended, at t+300. The idle that follows lets the
        // menu settle before isMenuShowing is checked.
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 270, 200, 0));
        idle();
        assertTrue(menu.isMenuShowing());
        return menu;
    }

    /** Scrolls the sidebar to the section in the row and returns it. */
    private <T> T section(int row, Class<T> type) {
        // setSelection brings the row on screen and the idle lets the list bind it. The adapter's
        // items are the section views themselves, which is why getItem can be cast to the section
        // class.
        sidebar.getListView().setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(sidebar.getListAdapter().getItem(row));
    }

    @Test
    public void aSwipeOpensTheSevenSectionsAndAFavouriteLaunchesAndClosesThem() {
        // commit writes synchronously, so the values are in place before openSidebar builds the
        // launcher. The favourites value is a list of flattened component names, each ending in
        // ';'.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("pref_side_bar_inlauncher_background_color", 0xff112233)
                .putString("pref_sidebar_favorite_apps", MAPS.flattenToString() + ";").commit();
        SlidingMenu menu = openSidebar();
        // The saved ARGB int becomes the colour of the sidebar frame's ColorDrawable unchanged.
        assertEquals(0xff112233, ((ColorDrawable) launcher.findViewById(R.id.sidebar_frame).getBackground()).getColor());

        // The expected sections from top to bottom. Every row index passed to section in this
        // class depends on this order: 0 shortcuts, 2 recent, 3 tools, 4 cleanup, 5 favourites, 6
        // settings.
        Class<?>[] order = {ShortcutContainerView.class, PopularAppContainerView.class,
                RecentAppsContainerView.class, KKtoolsContainerView.class, CleanupToolView.class,
                FavoriteAppContainerView.class, SidebarSettingsContainerView.class};
        assertEquals(order.length, sidebar.getListAdapter().getCount());
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], sidebar.getListAdapter().getItem(i).getClass());
        }
        // Only MAPS is saved, so it fills the first favourite slot and clicking that slot starts
        // its activity.
        FavoriteAppContainerView favourites = section(5, FavoriteAppContainerView.class);
        favourites.findViewById(R.id.favorite_app_layout1).performClick();
        assertEquals(MAPS, shadowOf(app).getNextStartedActivity().getComponent());
        // The section's message 4097 closes the sidebar.
        idle();
        assertFalse(menu.isMenuShowing());
    }

    @Test
    public void theAddSlotsChooserSavesTheFavouritesItPicks() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_sidebar_favorite_apps", MAPS.flattenToString() + ";").commit();
        openSidebar();
        FavoriteAppContainerView favourites = section(5, FavoriteAppContainerView.class);
        favourites.findViewById(R.id.favorite_app_layout2).performClick();
        Intent chooser = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(ChoseAppsActivity.class.getName(), chooser.getComponent().getClassName());

        // The chooser's result uses the same ';'-terminated format as the preference, so the
        // string can be stored as it is.
        String picked = MAPS.flattenToString() + ";" + NOTES.flattenToString() + ";";
        // receiveResult hands RESULT_OK and the intent_key_apps extra back to the launcher for
        // that exact chooser intent.
        shadowOf(launcher).receiveResult(chooser, Launcher.RESULT_OK, new Intent().putExtra("intent_key_apps", picked));
        idle();
        assertEquals(picked, PreferenceManager.getDefaultSharedPreferences(app).getString("pref_sidebar_favorite_apps", ""));
        // Slot 2 now holds NOTES, so the same click launches the app instead of opening the
        // chooser.
        favourites.findViewById(R.id.favorite_app_layout2).performClick();
        assertEquals(NOTES, shadowOf(app).getNextStartedActivity().getComponent());

        // The add slot of the sidebar over other apps asks the Launcher for the same chooser.
        app.sendBroadcast(new Intent("com.pelvozo.launcher.ACTION_TOUCHER_ADD_FAVORITE_APPS")
                .putExtra("extra_toucher_add_favorite_apps_strings", picked));
        // The idle lets the broadcast reach the launcher's receiver before the started-for-result
        // intent is read.
        idle();
        assertEquals(51, shadowOf(launcher).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void recentAppsListsTheLastUsedAppsNewestFirst() {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        for (ComponentName component : new ComponentName[] {MAPS, NOTES}) {
            // MAPS was last used 50 s ago and NOTES 1 s ago, so NOTES is the newest and should
            // take slot 1.
            long used = component == MAPS ? now - 50000 : now - 1000;
            // Daily stats with a first timestamp 60 s back cover both usage times.
            shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder
                    .newBuilder().setPackageName(component.getPackageName()).setFirstTimeStamp(now - 60000)
                    .setLastTimeStamp(used).setLastTimeUsed(used).build());
        }
        openSidebar();
        RecentAppsContainerView recent = section(2, RecentAppsContainerView.class);
        recent.findViewById(R.id.recent_app_layout1).performClick();
        assertEquals(NOTES, shadowOf(app).getNextStartedActivity().getComponent());
        recent.findViewById(R.id.recent_app_layout2).performClick();
        assertEquals(MAPS, shadowOf(app).getNextStartedActivity().getComponent());
        // Only two packages have usage stats, so the third slot has no app and stays unclickable.
        assertFalse(recent.findViewById(R.id.recent_app_layout3).isClickable());
    }

    @Test
    public void aToolOpensWhatItNames() {
        SlidingMenu menu = openSidebar();
        GridView tools = (GridView) section(3, KKtoolsContainerView.class).findViewById(R.id.grid_view);
        // Default tools 101..106: the screenshot is the third, the kid zone the fifth.
        tools.performItemClick(null, 2, 2);
        assertEquals("com.kk.kkscreenshot.KKScreenShotActivity", shadowOf(app).getNextStartedActivity().getAction());
        idle();
        // Launching a tool also closes the menu once the looper has run.
        assertFalse(menu.isMenuShowing());
        tools.performItemClick(null, 4, 4);
        assertEquals(KidZoneActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cleanupFreesMemoryAndSaysHowMuch() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1024 shifted left by 20 gives 1024 MiB in bytes, the memory available when the sidebar
        // opens.
        memory.availMem = 1024L << 20;
        shadowOf(am).setMemoryInfo(memory);
        openSidebar();
        // Available memory rises to 1324 MiB before the click. The expected toast text of 300 MB
        // equals 1324 − 1024, so the reading compared against is the one taken before this change.
        memory.availMem = (1024L + 300) << 20;
        shadowOf(am).setMemoryInfo(memory);
        section(4, CleanupToolView.class).findViewById(R.id.part_fastclean).performClick();
        idle();
        assertEquals("Freed 300 MB of memory", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theQuickTogglesChangeTheRingerAndTheBrightness() throws Exception {
        // Brightness 64 is the low starting level. One click of the moon toggle should raise it to
        // 128.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 64);
        openSidebar();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ShortcutContainerView shortcuts = section(0, ShortcutContainerView.class);
        View ringer = shortcuts.findViewById(R.id.shortcut_layout_ringer);
        // The ringer cycles from normal to vibrate to silent, and in silent the label reads the
        // mute string.
        ringer.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        ringer.performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(app.getString(R.string.ringer_mute),
                ((TextView) shortcuts.findViewById(R.id.shortcut_text_ringer)).getText().toString());

        // Low to middle: the Launcher saves the level and lights its window with it.
        shortcuts.findViewById(R.id.shortcut_layout_moon).performClick();
        idle();
        assertEquals(128, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // Window brightness is the saved level scaled to 0..1: 128 / 255 ≈ 0.502.
        assertEquals(128 / 255f, launcher.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void theSettingsButtonOpensTheSidebarSettings() {
        SlidingMenu menu = openSidebar();
        section(6, SidebarSettingsContainerView.class).findViewById(R.id.sidebar_setting_img).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        // A non-null resolveActivity shows the started intent points at an activity the package
        // manager knows.
        assertNotNull(app.getPackageManager().resolveActivity(settings, 0));
        idle();
        assertFalse(menu.isMenuShowing());
    }
}
