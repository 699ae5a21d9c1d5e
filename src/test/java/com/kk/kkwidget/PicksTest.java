/*
 * Robolectric tests for the picks "show all" screen and the picks desktop widget. Before each
 * test, setUp points external storage at a fresh temporary folder, makes AsyncTask work run
 * inline, starts a stub store server and publishes its base address in the "launcher.server"
 * system property; tearDown undoes these steps in reverse. Tests open the screen through
 * openShowAll and read what it lists through titles. The config-update tests must find the
 * AppPicksConfigService start request, run that service by hand, drain its looper and then the
 * main looper, and only then read the titles.
 */
package com.kk.kkwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvozo.launcher.DesktopWidgets;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.theme.store.KKStoreTabHostActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import stub.server.store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class PicksTest {

    /**
     * A new folder for each test, used below as external storage so files written by one test are
     * not seen by the next.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Application app;
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        // Running each AsyncTask's work directly on the calling thread means its results are in
        // place once the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = StoreServer.start();
        // Set before any activity is built, so every screen in the test sees the stub server's
        // address.
        System.setProperty("launcher.server", server.base());
    }

    @After
    public void tearDown() {
        // destroying detaches the window, which stops the top-picks ticker thread
        if (shown != null) shown.destroy();
        System.clearProperty("launcher.server");
        server.stop();
    }

    /**
     * Runs every task waiting on the paused main looper, including posted callbacks and AsyncTask
     * completions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Held in a field so tearDown can destroy the activity the test opened; it stays null when a
     * test opens none.
     */
    private ActivityController<PicksShowAllActivity> shown;

    private PicksShowAllActivity openShowAll() {
        // setup() takes the activity through create, start, resume and visible; the idle that
        // follows flushes work posted during those steps.
        shown = Robolectric.buildActivity(PicksShowAllActivity.class,
                new Intent(app, PicksShowAllActivity.class)).setup();
        PicksShowAllActivity picks = shown.get();
        idle();
        return picks;
    }

    /** The title of each list row; the header row of top picks gives the titles of its pages. */
    private static List<String> titles(PicksShowAllActivity picks) {
        ListView list = picks.findViewById(R.id.picks_list);
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a new row for each position.
            View row = adapter.getView(i, null, list);
            // For the header row, the adapter item is a list of PicksItem, one per page.
            if (row instanceof PicksFirstView) {
                for (Object top : (List<?>) adapter.getItem(i)) {
                    titles.add(((PicksShowAllActivity.PicksItem) top).title);
                }
            } else {
                titles.add(((TextView) row.findViewById(R.id.titleId)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void showAllListsTheConfigPicksAndATapOpensItsMarketLink() {
        PicksShowAllActivity picks = openShowAll();
        // No config fetched yet: the bundled one, top picks first.
        assertEquals(List.of("Quick Notes", "Phone Cleaner", "Bright Torch"), titles(picks));

        ListView list = picks.findViewById(R.id.picks_list);
        // Row 1 must be Phone Cleaner's for the market link asserted below, so the header row
        // holds only Quick Notes.
        list.getAdapter().getView(1, null, list).performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.pelvozo.cleaner", opened.getDataString());
    }

    @Test
    public void showAllSwitchesToTheFetchedConfigAndSkipsInstalledApps() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.picks.radio";
        // With the radio app installed and the server offering config version 2, the fetched list
        // must leave out Radio.
        shadowOf(app.getPackageManager()).installPackage(installed);
        server.setVersion(2);
        PicksShowAllActivity picks = openShowAll();

        // The screen asked for the config; the service fetches it and tells the screen.
        Intent update = shadowOf(app).getNextStartedService();
        // Started services are recorded in order, so earlier requests are skipped until the config
        // service's one turns up.
        while (!update.getComponent().getClassName().endsWith("AppPicksConfigService")) {
            update = shadowOf(app).getNextStartedService(); // the application's update check came first
        }
        // startCommand(0, 1) passes flags 0 and start id 1; the IntentService hands the intent to
        // its own worker looper.
        IntentService service = Robolectric.buildService(
                com.pelvozo.launcher.theme.store.config.AppPicksConfigService.class, update)
                .create().startCommand(0, 1).get();
        // The worker looper is read by reflection and idled, which runs the fetch; the main-looper
        // idle then delivers the result to the screen.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        idle();

        assertEquals(List.of("Notes", "Maps"), titles(picks));
    }

    @Test
    public void showAllSurvivesTheTickerAfterAnUpdateLeavesNoTopPick() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.picks.notes"; // the fetched config's only top pick
        shadowOf(app.getPackageManager()).installPackage(installed);
        server.setVersion(2);
        PicksShowAllActivity picks = openShowAll();
        Intent update = shadowOf(app).getNextStartedService();
        while (!update.getComponent().getClassName().endsWith("AppPicksConfigService")) {
            update = shadowOf(app).getNextStartedService();
        }
        IntentService service = Robolectric.buildService(
                com.pelvozo.launcher.theme.store.config.AppPicksConfigService.class, update)
                .create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        idle();

        // The ticker's action is sent by hand to advance the top item while the fetched config has
        // no top pick left.
        app.sendBroadcast(new Intent("com.pelvozo.launcher.ACTION_UPDATE_PICKS_TOP_ITEM"));
        idle();
        // Notes is skipped as installed, so the fetched order Notes, Radio, Maps leaves Radio and
        // Maps.
        assertEquals(List.of("Radio", "Maps"), titles(picks));
    }

    @Test
    public void picksWidgetWithoutAdsShowsNoPicksAndMoreOpensTheAppsStore() throws Exception {
        DesktopWidgets.save(8082, -1, 4, 1);
        // Starts the widget from the entry just saved under the same type number.
        PicksWidget widget = DesktopWidgets.start(8082);
        idle();

        // The ad stand-in gives no picks in its "manual" mode, so the slots stay empty.
        for (int id : new int[] {R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4}) {
            ImageView slot = widget.findViewById(id);
            assertNull(slot.getDrawable());
            assertFalse(slot.hasOnClickListeners());
        }

        // The "more" control opens the store activity with EXTRA_TAB_STRING set to "APPS".
        widget.findViewById(R.id.img_down_onclick_5).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(KKStoreTabHostActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("APPS", store.getStringExtra("EXTRA_TAB_STRING"));
    }
}
