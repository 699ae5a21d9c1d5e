/*
 * Checks the desktop import from other launchers' settings providers, using two in-test providers,
 * NovaSettings and AdwSettings, that answer queries from fixed MatrixCursor rows and ignore
 * writes. installApps makes contacts launchable, registers a HOME activity for each LauncherInfo's
 * package so both launchers count as installed, and runs AsyncTask work inline. The first test
 * goes through the Launcher's import dialog and confirmation; the second calls importLayout
 * directly. Both read this launcher's favorites and workspaceScreens tables back through rows and
 * screens, which print each row in _id order as a compact string to compare.
 */
package com.pelvozo.launcher.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;
import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.LauncherApplication;
import com.pelvozo.launcher.LauncherProvider;
import com.pelvozo.launcher.LauncherSettingTest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

/** Another launcher's desktop, read from its settings provider, replaces this launcher's desktop. */
@RunWith(RobolectricTestRunner.class)
public class ImportDesktopTest {
    /**
     * A MAIN/LAUNCHER intent URI for the contacts activity that installApps registers, so rows
     * carrying it point at an installed app.
     */
    private static final String CONTACTS = "#Intent;action=android.intent.action.MAIN;"
            + "category=android.intent.category.LAUNCHER;component=com.android.contacts/.People;end";
    /**
     * A VIEW intent with web data that names no app component.
     */
    private static final String WEB = "http://example.com/#Intent;action=android.intent.action.VIEW;end";
    /**
     * Column order of every favorites row below: each addRow array is read against these names, so
     * container is index 7, itemType 8, screen 9, cellX 10 and cellY 11.
     */
    private static final String COLUMNS[] = {"_id", "intent", "title", "iconType", "icon", "iconPackage",
            "iconResource", "container", "itemType", "screen", "cellX", "cellY", "spanX", "spanY"};

    private Application app;

    @Before
    public void installApps() {
        app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName contacts = new ComponentName("com.android.contacts", "com.android.contacts.People");
        pm.addActivityIfNotPresent(contacts);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(contacts, launcher);
        for (LauncherInfo info : new LauncherInfo[] {new NovaLauncherInfo(), new AdwLauncherInfo()}) {
            // A HOME activity in the launcher's package makes that launcher look installed to a
            // query for home apps.
            ComponentName home = new ComponentName(info.getPackageName(), info.getPackageName() + ".Home");
            pm.addActivityIfNotPresent(home);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_HOME);
            pm.addIntentFilterForActivity(home, filter);
        }
        // AsyncTask work runs at once on the calling thread, so the import finishes within the
        // clicks and idles below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void importsNovaDesktopAfterConfirmation() {
        Robolectric.setupContentProvider(NovaSettings.class, "com.teslacoilsw.launcher.settings");
        // The launcher's import action (its "kk_import" shortcut) offers the other launchers.
        Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN)
                .setData(Uri.parse("com.pelvozo.launcher://kk_import"))).setup();
        // Waits until the application no longer reports a new install, after which the test
        // expects the offer dialog to be up.
        LauncherSettingTest.waitFor(() -> !LauncherApplication.isNewInstall(app));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's content view is the list of launchers to import from.
        ImportListView list = (ImportListView) shadowOf(offer).getView();

        assertEquals(2, list.getCount());
        // The test does not fix the order of the two entries, so the row with the matching title
        // is found first.
        int nova = ((TextView) list.getChildAt(0)).getText().toString().equals("Nova Launcher") ? 0 : 1;
        list.performItemClick(list.getChildAt(nova), nova, nova);
        // Picking a launcher closes the offer and opens a confirmation, whose positive button
        // starts the import.
        assertFalse(offer.isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second idle advances the clock one second so delayed steps after the import also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Desktop screens are stored one higher; hotseat ranks as read; the dock's middle cell (x 2) is dropped.
        assertEquals("[1 app screen 1 (1,2), 2 shortcut screen 2 (0,0), 3 app screen 0 (0,0)]",
                rows(Uri.parse("content://com.pelvozo.launcher.settings/favorites"), "screen"));
        // Every screen row is copied (the screens table is read from its first row on).
        assertEquals("[1 rank 0, 2 rank 1]", screens());
        // The import is expected to leave these two flags set for the next start.
        SharedPreferences prefs = app.getSharedPreferences("com.pelvozo.launcher.prefs", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("LOAD_FIRST_PAGE_AFTER_IMPORT", false));
        assertTrue(prefs.getBoolean("NEED_ADD_ALLAPPS_SHORTCUT", false));
        // The import ends by killing the app's own process, which Robolectric records rather than
        // carries out.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void adwDockMovesToHotseatAndScreensComeFromTheItems() {
        Robolectric.setupContentProvider(AdwSettings.class, "org.adw.launcher.settings");
        // Calls importLayout directly, with the same launcher's info on both sides, skipping the
        // dialogs.
        assertTrue(new AdwLauncherInfo().importLayout(app, new AdwLauncherInfo()));

        // ADW's dock (-200) becomes the hotseat, cellX + 1 with 5 wrapping to 0, rank from cellX.
        assertEquals("[1 app container -101 (0,0), 2 app container -100 (1,1), 3 app container -100 (0,0)]",
                rows(Uri.parse("content://com.pelvozo.launcher.settings/favorites"), "container"));
        // ADW has no screens table: screens are ranked in the order the desktop items name them.
        assertEquals("[4 rank 1, 6 rank 0]", screens());
    }

    /**
     * One string per row in _id order, e.g. 1 app screen 1 (1,2): the id, app for itemType 0 and
     * shortcut for any other value, the named column and its value, then the cell.
     */
    private String rows(Uri uri, String column) {
        List<String> rows = new ArrayList<String>();
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getLong(c.getColumnIndexOrThrow("_id")) + " "
                        + (c.getInt(c.getColumnIndexOrThrow("itemType")) == 0 ? "app" : "shortcut") + " " + column + " "
                        + c.getInt(c.getColumnIndexOrThrow(column)) + " (" + c.getInt(c.getColumnIndexOrThrow("cellX"))
                        + "," + c.getInt(c.getColumnIndexOrThrow("cellY")) + ")");
            }
        }
        return rows.toString();
    }

    /**
     * Reads the id from the first column and screenRank by name, e.g. 1 rank 0, in _id order.
     */
    private String screens() {
        List<String> rows = new ArrayList<String>();
        try (Cursor c = app.getContentResolver().query(LauncherProvider.WorkspaceScreens.CONTENT_URI, null, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getLong(0) + " rank " + c.getInt(c.getColumnIndexOrThrow("screenRank")));
            }
        }
        return rows.toString();
    }

    /** Stand-in for Nova Launcher's settings provider. */
    public static class NovaSettings extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The screens query gets two screens whose ranks equal their ids; any other path gets
            // the four favorites rows.
            if (uri.getPath().equals("/workspaceScreens")) {
                MatrixCursor screens = new MatrixCursor(new String[] {"_id", "screenRank"});
                screens.addRow(new Object[] {0, 0});
                screens.addRow(new Object[] {1, 1});
                return screens;
            }
            MatrixCursor c = new MatrixCursor(COLUMNS);
            // Two desktop rows (-100) on screens 0 and 1, then two hotseat rows (-101), the last
            // at cellX 2.
            c.addRow(new Object[] {1, CONTACTS, "Contacts", 0, null, null, null, -100, 1, 0, 1, 2, 1, 1});
            c.addRow(new Object[] {2, WEB, "Example", 0, null, null, null, -100, 1, 1, 0, 0, 1, 1});
            c.addRow(new Object[] {3, CONTACTS, "Contacts", 0, null, null, null, -101, 0, 0, 0, 0, 1, 1});
            c.addRow(new Object[] {4, CONTACTS, "Apps", 0, null, null, null, -101, 0, 2, 2, 0, 1, 1});
            return c;
        }
    }

    /** Stand-in for ADW Launcher's settings provider, which has no workspaceScreens table. */
    public static class AdwSettings extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().equals("/workspaceScreens")) {
                // The test expects importLayout to succeed even though this query fails.
                throw new IllegalArgumentException("no such table: workspaceScreens");
            }
            MatrixCursor c = new MatrixCursor(COLUMNS);
            // One dock row (-200) with screen and cellY -1, then two desktop rows on screens 5 and
            // 3.
            c.addRow(new Object[] {1, CONTACTS, "Contacts", 0, null, null, null, -200, 0, -1, 4, -1, 1, 1});
            c.addRow(new Object[] {2, CONTACTS, "Contacts", 0, null, null, null, -100, 0, 5, 1, 1, 1, 1});
            c.addRow(new Object[] {3, CONTACTS, "Contacts", 0, null, null, null, -100, 0, 3, 0, 0, 1, 1});
            return c;
        }
    }

    /**
     * Base for both providers: it answers only query and ignores writes, returning null from
     * insert and 0 from delete and update.
     */
    abstract static class ReadOnlyProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
