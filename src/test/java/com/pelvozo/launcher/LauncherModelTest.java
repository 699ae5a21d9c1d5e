/*
 * Robolectric tests of how LauncherModel loads and keeps the workspace. Before each test, two
 * launchable activities are registered with the shadow package manager and the application is then
 * handed to LauncherApp. Each test runs the model's loader through a recording Binder. load()
 * starts the loader and runs the main looper until the binder has received the app list, so the
 * binder's contents can be asserted on. The second test loads twice, changing items through
 * LauncherModel's static move and delete calls in between, and checks the second load sees those
 * changes.
 */
package com.pelvozo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The model loads the installed apps and the default workspace, and keeps the changes made through it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherModelTest {
    /**
     * These components serve both as the installed activities and as the keys that Binder.find
     * matches against each bound item's intent.
     */
    private static final ComponentName CONTACTS =
            new ComponentName("com.android.contacts", "com.android.contacts.activities.PeopleActivity");
    private static final ComponentName CALCULATOR =
            new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");

    private Application app;

    /**
     * Runs before every test. Each activity gets a MAIN/LAUNCHER filter, so a query for launcher
     * activities finds both of them.
     */
    @Before
    public void installApps() {
        app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (ComponentName cn : new ComponentName[] {CONTACTS, CALCULATOR}) {
            pm.addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(cn, filter);
        }
        // Called last, so both activities are already registered when LauncherApp receives the
        // context.
        LauncherApp.attachContext(app);
    }

    @Test
    public void loadsAppsAndDefaultWorkspace() throws Exception {
        Binder bound = load();
        ArrayList<ComponentName> apps = new ArrayList<ComponentName>();
        for (AppInfo info : bound.apps) {
            apps.add(info.componentName);
        }
        assertTrue(apps.contains(CONTACTS));
        assertTrue(apps.contains(CALCULATOR));
        // The assertions expect Contacts in the hotseat at cellX 1 and Calculator anywhere in the
        // bound items; find returns null if an item is missing, which would throw on the next
        // line.
        ItemInfo contacts = bound.find(CONTACTS);
        assertEquals(ItemInfo.CONTAINER_HOTSEAT, contacts.container);
        assertEquals(1, contacts.cellX);
        assertNotNull(bound.find(CALCULATOR));
    }

    @Test
    public void movedAndRemovedItemsStayAfterReload() throws Exception {
        Binder first = load();
        // Contacts goes to desktop screen 2, cell (3, 1), and Calculator is deleted. Both calls
        // take the application and the first load's ItemInfo objects, not the binder.
        LauncherModel.moveItem(app, first.find(CONTACTS), ItemInfo.CONTAINER_DESKTOP, 2, 3, 1);
        LauncherModel.deleteItem(app, first.find(CALCULATOR));

        // A new Binder starts with no items, so everything the second load finds comes from the
        // reload and not from objects left over from the first load.
        Binder second = load();
        ItemInfo contacts = second.find(CONTACTS);
        assertEquals(ItemInfo.CONTAINER_DESKTOP, contacts.container);
        assertEquals(2, contacts.screen);
        assertEquals(3, contacts.cellX);
        assertEquals(1, contacts.cellY);
        assertNull(second.find(CALCULATOR));
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and then idling the main looper, which is about 5 s in
     * all; idling runs whatever has been posted there. A non-null apps list ends the wait; if it
     * never arrives, the assertion fails with a message.
     */
    private Binder load() throws InterruptedException {
        Binder binder = new Binder();
        LauncherApp.getInstance().getModel().startLoader(binder);
        for (int i = 0; i < 500 && binder.apps == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the model bound no apps", binder.apps);
        return binder;
    }

    /** Records what the model binds. */
    static final class Binder implements LauncherModel.Callbacks {
        final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        /**
         * Volatile so the polling loop in load() sees the write made by bindAllApplications. Null
         * means the app list has not been bound yet.
         */
        volatile ArrayList<AppInfo> apps;

        /**
         * Linear search; the first item whose intent targets cn wins. Items without an intent are
         * skipped, and null is returned when nothing matches.
         */
        ItemInfo find(ComponentName cn) {
            for (ItemInfo item : items) {
                Intent intent = item.getIntent();
                if (intent != null && cn.equals(intent.getComponent())) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Callbacks that the tests don't check are left empty.
         */
        @Override public void startBinding() { }
        @Override public void bindScreens(ArrayList<Long> screens) { }
        /**
         * Each call adds only the range start (inclusive) to end (exclusive) of list, so items
         * bound in several calls accumulate in order.
         */
        @Override public void bindItems(ArrayList<ItemInfo> list, int start, int end) {
            items.addAll(list.subList(start, end));
        }
        @Override public void bindFolders(HashMap<Long, FolderInfo> folders) { }
        @Override public void finishBindingItems(boolean firstPage) { }
        @Override public void bindAllApplications(ArrayList<AppInfo> list) {
            apps = list;
        }
        @Override public void bindItemsRemoved(ArrayList<ItemInfo> list) { }
    }
}
