/*
 * Drives the tool box screens under Robolectric against a faked package manager. Setup installs
 * two user apps and one system app, marks only the game as a running process and registers the
 * notes app for the boot broadcast. Tests click views on the tool box layout and the battery
 * saver, then read the activity starts the application recorded. Screens are then built from those
 * recorded intents to check the switcher, boot app and hibernate lists. After each tool box click
 * the test moves the clock on by Launcher.CLICK_DELAY before reading the start, and hibernate's
 * list, filled on another thread, is awaited through waitForList.
 */
package com.kk.kkwidget.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkwidget.toolbox.battery.AppManagerActivity;
import com.kk.kkwidget.toolbox.battery.BatterySaverActivity;
import com.kk.kkwidget.toolbox.battery.CPUMonitorActivity;
import com.kk.kkwidget.toolbox.battery.HibernateActivity;
import com.kk.kkwidget.toolbox.battery.SwitcherActivity;
import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The tool box: its row on the launcher page and the battery saver, whose rows open the
 * hibernate, switcher, CPU and app manager tools.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolBoxTest {
    /**
     * Package names shared between setup and the assertions on list rows and the details intent.
     */
    private static final String GAME = "com.example.game";
    private static final String NOTES = "com.example.notes";

    private Application app;

    @Before
    public void installApps() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // User apps get flags 0; the app installed with FLAG_SYSTEM is the one the hibernate list
        // is expected to leave out.
        install(GAME, 0);
        install(NOTES, 0);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        // Only the game gets a running process, so hibernate is expected to file it under running
        // and the notes app under idle.
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(GAME, 4242,
                new String[] { GAME });
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(game));
        // the notes app starts at boot
        ResolveInfo boot = new ResolveInfo();
        boot.activityInfo = new ActivityInfo();
        boot.activityInfo.packageName = NOTES;
        boot.activityInfo.name = NOTES + ".BootReceiver";
        boot.activityInfo.enabled = true;
        // The receiver's applicationInfo is the installed notes package's own, so it carries the
        // flags and label set in install.
        boot.activityInfo.applicationInfo = app.getPackageManager().getApplicationInfo(NOTES, 0);
        // Queries for the boot-completed intent now return this receiver, which is why the notes
        // app is the one row of the app manager list.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), boot);
    }

    /**
     * Installs a package labelled with its last dot segment, e.g. "com.example.game" becomes
     * "game", the text that the list rows are checked against.
     */
    private void install(String pkg, int flags) throws Exception {
        File apk = new File(app.getFilesDir(), pkg + ".apk");
        // An empty APK file is created so sourceDir names a file that exists on disk.
        apk.createNewFile();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Advances the main looper's fake clock and runs every message due within that span; no real
     * time passes.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Takes the next recorded activity start off the application's queue, so each start can be
     * read only once.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Needs an explicit component; intents that name none are checked by action or data instead.
     */
    private static String classOf(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void toolBoxRowOpensItsTools() {
        // A bare Activity hosts the tool box layout, so the click handlers exercised here come
        // from the layout's own views.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.setContentView(R.layout.kk_tool_box_widget);
        // Runs work posted while the layout inflated, before any click.
        ShadowLooper.idleMainLooper();

        launcher.findViewById(R.id.battery_view).performClick();
        // The start is read only after the clock passes CLICK_DELAY, so each tool box click is
        // expected to launch its screen that much later.
        idleFor(Launcher.CLICK_DELAY);
        assertEquals(BatterySaverActivity.class.getName(), classOf(nextStarted()));
        launcher.findViewById(R.id.data).performClick();
        idleFor(Launcher.CLICK_DELAY);
        // Data usage opens a named settings activity, checked by class; the app manager and
        // recommend rows are checked by action and by data URI.
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", classOf(nextStarted()));
        launcher.findViewById(R.id.manager).performClick();
        idleFor(Launcher.CLICK_DELAY);
        assertEquals("android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS", nextStarted().getAction());
        launcher.findViewById(R.id.recommend_ii).performClick();
        idleFor(Launcher.CLICK_DELAY);
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleStudio",
                nextStarted().getDataString());
    }

    @Test
    public void batterySaverRowsOpenHibernateSwitcherCpuAndAppManager() throws Exception {
        // A sticky broadcast stays available, so any receiver registered later in this test still
        // gets this battery state.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("status", 2));
        // the screen reads the total from /proc/meminfo (kB) and the free part from ActivityManager
        long totalKb = Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", ""));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Free memory is a quarter of the total, in bytes. For totalKb 4,000,000 the expected text
        // is "2929MB/3906MB": used 3,000,000 kB / 1024 = 2929 and total 4,000,000 / 1024 = 3906,
        // both by integer division.
        memory.availMem = totalKb * 1024 / 4;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // the battery shortcut of edit mode's tool box folder starts the Launcher with kk_battery
        Robolectric.buildActivity(Launcher.class, AppUtils.createIntent(app.getPackageName(), "kk_battery")).setup();
        // The saver is built from the intent the launcher recorded, so this covers that kk_battery
        // leads to BatterySaverActivity.
        BatterySaverActivity saver = Robolectric.buildActivity(BatterySaverActivity.class, nextStarted()).setup().get();
        assertEquals((totalKb - totalKb / 4) / 1024 + "MB/" + totalKb / 1024 + "MB",
                ((TextView) saver.findViewById(R.id.memory_size)).getText().toString());

        // Saver rows start their screens without a click delay, so each intent is read right after
        // its click.
        saver.findViewById(R.id.battery_hibernate).performClick();
        Intent hibernate = nextStarted();
        assertEquals(HibernateActivity.class.getName(), classOf(hibernate));
        saver.findViewById(R.id.battery_swicther).performClick();
        Intent switcher = nextStarted();
        assertEquals(SwitcherActivity.class.getName(), classOf(switcher));
        saver.findViewById(R.id.battery_cpu).performClick();
        assertEquals(CPUMonitorActivity.class.getName(), classOf(nextStarted()));
        saver.findViewById(R.id.battery_appmanager).performClick();
        Intent appManager = nextStarted();
        assertEquals(AppManagerActivity.class.getName(), classOf(appManager));
        saver.findViewById(R.id.battery_power).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, nextStarted().getAction());

        // Each screen is built from the intent the saver actually sent, kept from the clicks
        // above.
        ListView switches = Robolectric.buildActivity(SwitcherActivity.class, switcher).setup().get()
                .findViewById(R.id.switcher_list);
        // The switcher rows appear only after the looper drains; eleven are expected.
        ShadowLooper.idleMainLooper();
        assertEquals(11, switches.getAdapter().getCount());
        ListView bootApps = Robolectric.buildActivity(AppManagerActivity.class, appManager).setup().get()
                .findViewById(android.R.id.list);
        assertEquals(1, bootApps.getAdapter().getCount());
        HibernateActivity hibernateScreen = Robolectric.buildActivity(HibernateActivity.class, hibernate).setup().get();
        ListView hibernatable = waitForList(hibernateScreen);
        // Only a lower bound is checked here; the hibernate test below pins the exact rows.
        assertTrue(hibernatable.getAdapter().getCount() >= 3);
    }

    @Test
    public void aMobileDataSwitchTheSystemRefusesKeepsItsState() {
        // Gives the faked telephony service an operator name before the switcher screen is built.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier");
        ListView switches = Robolectric.buildActivity(SwitcherActivity.class).setup().get().findViewById(R.id.switcher_list);
        ShadowLooper.idleMainLooper();
        int before = mobileDataIcon(switches);
        // Taps row 1, the row mobileDataIcon reads. The icon resource must be unchanged
        // afterwards, so a refused change leaves the row as it was.
        switches.performItemClick(null, 1, 1);
        assertEquals(before, mobileDataIcon(switches));
    }

    private static int mobileDataIcon(ListView switches) {
        // A fresh row view is built from the adapter each time, so the icon reflects the adapter's
        // current state.
        ImageView state = switches.getAdapter().getView(1, null, switches).findViewById(R.id.switcher_status_icon);
        // The shadow records the resource id the drawable was loaded from, which identifies the
        // icon without comparing pixels.
        return shadowOf(state.getDrawable()).getCreatedFromResId();
    }

    /** Hibernate loads its list on a thread and hands it to the main looper. */
    private static ListView waitForList(HibernateActivity screen) {
        ListView list = screen.findViewById(R.id.hibernate_list);
        // Polls at most 200 times. Each round moves the looper clock 10 ms and sleeps 10 ms of
        // real time, giving the loader thread about two seconds to hand over.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            idleFor(10);
            try {
                // The real sleep lets the background thread run; idling the looper alone would not
                // advance it.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what the hand-off posted last; if no adapter ever came, the list is returned
        // without one and the caller's getAdapter() gives null.
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static String rowText(ListView list, int position) {
        // Builds a new row view for the position and reads its app_name text, which holds section
        // headers and app labels alike.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.app_name)).getText().toString();
    }

    @Test
    public void hibernateListsRunningAndIdleAppsAndOpensDetailsOfTheCheckedOnes() {
        HibernateActivity screen = Robolectric.buildActivity(HibernateActivity.class).setup().get();
        ListView list = waitForList(screen);
        // running header, the game, idle header, the notes; system apps are left out
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(screen.getString(R.string.running_app), rowText(list, 0));
        assertEquals("game", rowText(list, 1));
        assertEquals(screen.getString(R.string.hibernate_app), rowText(list, 2));
        assertEquals("notes", rowText(list, 3));
        // The idle notes row is expected to hide its checkbox, so only running apps can be
        // checked.
        assertFalse(list.getAdapter().getView(3, null, list).findViewById(R.id.item_check).isShown());

        // Clicking the check area of the game row marks it before the hibernate button is pressed.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_check_layout).performClick();
        screen.findViewById(R.id.hibernate).performClick();
        // without the accessibility service it asks; "manually" opens the game's details page
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs what the dialog click posted, after which the details intent is on record.
        ShadowLooper.idleMainLooper();
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details page is for the game, the one app that was checked.
        assertEquals("package:" + GAME, details.getDataString());
    }

    @Test
    public void appManagerTapWithoutRootChangesNothing() {
        AppManagerActivity screen = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        // The boot app list is filled only after the looper drains.
        ShadowLooper.idleMainLooper();
        assertEquals("notes", rowText(list, 0));
        // The notes row starts checked, matching its enabled boot receiver.
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.item_check)).isChecked());

        // Without root the tap is refused: a root_only toast appears and the checkbox keeps its
        // state.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(screen.getString(R.string.root_only), ShadowToast.getTextOfLatestToast());
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.item_check)).isChecked());
    }
}
