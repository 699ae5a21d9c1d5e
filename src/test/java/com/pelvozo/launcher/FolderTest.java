/*
 * Drives a full Launcher activity under Robolectric to check folder behaviour end to end. Each
 * test starts the home activity, builds a folder by dragging one desktop icon onto another, and
 * acts on it through touches, clicks and the folder's popup menu. It then restarts the activity to
 * check that the change was stored. Before each test the setup registers three launchable
 * activities with the package manager. The helpers share the controller and launcher fields that
 * start sets, so page, makeFolder, open and drag work only after start has run.
 */
package com.pelvozo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import com.pelvozo.launcher.setting.SettingsHelper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Folders on the desktop, each job from the Launcher's start. The default desktop puts the clock
 * at cell (0,2) and the calculator at (2,2) when they are installed.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    private static final ComponentName CLOCK =
            new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock");
    private static final ComponentName CALCULATOR =
            new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");
    /**
     * Only the add test refers to this app, as one of those the chooser hands back.
     */
    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");

    /**
     * Set by start and replaced by every restart; every helper that reads launcher fails with a
     * null field if called before start.
     */
    private ActivityController<Launcher> controller;
    private Launcher launcher;

    @Before
    public void installApps() {
        // Each component gets both an activity entry and a MAIN/LAUNCHER filter, so it answers
        // queries for launchable apps as well as being known to the package manager.
        for (ComponentName cn : new ComponentName[] { CLOCK, CALCULATOR, NOTES }) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, filter);
        }
    }

    /** Starts the Launcher for the HOME intent and waits until the desktop is bound. */
    private void start() throws InterruptedException {
        // The intent is scoped to this app's own package; buildActivity creates Launcher from the
        // class and delivers this intent to it.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(Launcher.class, home).setup();
        launcher = controller.get();
        // Drags start only in touch mode, as after a real touch.
        ReflectionHelpers.callInstanceMethod(launcher.getWindow().getDecorView().getViewRootImpl(),
                "ensureTouchMode", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Binding can take several looper passes, so the loop sleeps and drains the main looper
        // until cell (2,2) holds a view. If it never does, the loop ends silently after 300 rounds
        // of 10 ms, about 3 seconds, and the later asserts report the failure.
        for (int i = 0; i < 300 && (page() == null || page().getViewAt(2, 2) == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An extra 100 ms of looper time lets work posted during binding run before the test
        // touches any view.
        idle(100);
    }

    private void restart() throws InterruptedException {
        // The new activity rebuilds the desktop from what was stored, which is what every
        // after-restart assert depends on.
        controller.pause().stop().destroy();
        start();
    }

    private CellLayout page() {
        // Only the first workspace child is used; all cell coordinates in these tests refer to it.
        return (CellLayout) launcher.getWorkspace().getChildAt(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Drags the clock onto the calculator: the folder that takes the calculator's cell. */
    private FolderIcon makeFolder() {
        // The cast on the next line fails if the drop left anything but a FolderIcon in the
        // calculator's cell.
        drag(page().getViewAt(0, 2), center(page().getViewAt(2, 2)));
        return (FolderIcon) page().getViewAt(2, 2);
    }

    private Folder open(FolderIcon icon) {
        icon.performClick();
        // The 1000 ms idle lets the open animation finish. getOpenFolder can return null, as the
        // HOME case in the rename test shows.
        idle(1000);
        return launcher.getOpenFolder();
    }

    /** Long-presses the view and drags it to the point (in DragLayer coordinates). */
    private void drag(View from, int[] to) {
        DragLayer layer = launcher.getDragLayer();
        // DOWN is sent before the long click, and MOVE and UP after it, so the drag layer sees one
        // continuous gesture that the started drag can follow to the target.
        touch(layer, MotionEvent.ACTION_DOWN, center(from));
        assertTrue(from.performLongClick());
        touch(layer, MotionEvent.ACTION_MOVE, to);
        // Idling between MOVE and UP gives hover effects, such as the folder ring, time to appear
        // before the drop; the final 1000 ms lets drop animations settle.
        idle(200);
        touch(layer, MotionEvent.ACTION_UP, to);
        idle(1000);
    }

    private int[] center(View v) {
        int[] loc = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(v, loc);
        // Example: a 100x120 view at (40,300) in the drag layer gives the point (90,360).
        return new int[] { loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2 };
    }

    private static void touch(View layer, int action, int[] p) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and the last argument is an empty
        // meta state. The event is recycled right after dispatch, so the layer must not keep it.
        MotionEvent ev = MotionEvent.obtain(now, now, action, p[0], p[1], 0);
        layer.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private static ArrayList<String> classes(FolderInfo folder) {
        ArrayList<String> names = new ArrayList<String>();
        for (ComponentItemInfo item : folder.contents) {
            // getShortClassName drops the package prefix when the class name starts with it, so
            // com.android.calculator2.Calculator becomes .Calculator.
            names.add(item.intent.getComponent().getShortClassName());
        }
        return names;
    }

    private static View itemView(Folder folder, ComponentName cn) {
        // Returns the first view whose tag names the component, or null when the folder lacks that
        // app; callers that click the result assume it exists.
        for (View v : folder.getItemViews()) {
            if (cn.equals(((ComponentItemInfo) v.getTag()).intent.getComponent())) {
                return v;
            }
        }
        return null;
    }

    private static ComponentName componentAt(CellLayout page, int x, int y) {
        // The cell's view is used without a null check, so an empty cell throws here.
        return ((ComponentItemInfo) page.getViewAt(x, y).getTag()).intent.getComponent();
    }

    @Test
    public void droppedIconsMakeAFolderThatOthersJoin() throws Exception {
        start();
        FolderIcon icon = makeFolder();
        // Over the folder its ring replaces the preview background until the drop.
        DragLayer layer = launcher.getDragLayer();
        touch(layer, MotionEvent.ACTION_DOWN, center(page().getViewAt(0, 1)));
        page().getViewAt(0, 1).performLongClick();
        // Three MOVE events over the folder, then a 200 ms idle, let the folder register the hover
        // before its preview background is checked.
        for (int i = 0; i < 3; i++) {
            touch(layer, MotionEvent.ACTION_MOVE, center(icon));
        }
        idle(200);
        assertEquals(View.INVISIBLE, icon.previewBackground.getVisibility());
        touch(layer, MotionEvent.ACTION_UP, center(icon));
        idle(1000);
        assertEquals(View.VISIBLE, icon.previewBackground.getVisibility());
        assertEquals(3, icon.getFolder().getItemCount());

        // The empty source cells after restart show that both moved icons were removed from
        // storage, not just from the screen.
        restart();
        FolderInfo folder = (FolderInfo) page().getViewAt(2, 2).getTag();
        assertEquals(Arrays.asList(".Calculator", ".DeskClock", ".theme.store.KKStoreTabHostActivity"), classes(folder));
        assertNull(page().getViewAt(0, 1));
        assertNull(page().getViewAt(0, 2));
    }

    @Test
    public void tappedFolderOpensItsAppsLaunchAndOneDraggedOutLeavesIt() throws Exception {
        start();
        Folder folder = open(makeFolder());
        assertTrue(folder.isShown());
        itemView(folder, CALCULATOR).performClick();
        assertEquals(CALCULATOR, shadowOf(launcher).getNextStartedActivity().getComponent());

        // Out to the top row of the page; the folder keeps the clock alone and dissolves on close.
        int[] topRow = center(page().getViewAt(3, 1));
        // Subtracting one cell height moves the drop point from the centre of cell (3,1) to one
        // row above it.
        topRow[1] -= page().getViewAt(3, 1).getHeight();
        drag(itemView(folder, CALCULATOR), topRow);
        assertEquals(1, folder.getFolderInfo().contents.size());
        launcher.onBackPressed();
        // The 2000 ms idle covers closing and dissolving the folder before (2,2) is read.
        idle(2000);
        assertEquals(CLOCK, componentAt(page(), 2, 2));

        restart();
        assertEquals(CLOCK, componentAt(page(), 2, 2));
        assertTrue(LauncherModel.folders.isEmpty());
        int calculators = 0;
        // Counting calculator items across the reloaded model checks that the app was moved, not
        // copied: exactly one item remains.
        for (ItemInfo item : LauncherModel.allItems) {
            calculators += item.getIntent() != null && CALCULATOR.equals(item.getIntent().getComponent()) ? 1 : 0;
        }
        assertEquals(1, calculators);
    }

    @Test
    public void renamedFolderKeepsItsNameAfterRestart() throws Exception {
        start();
        FolderIcon icon = makeFolder();
        Folder folder = open(icon);
        // The editor gets focus before the text changes, and the DONE action commits the name to
        // the icon label at once.
        folder.nameEditor.requestFocus();
        folder.nameEditor.setText("Tools");
        folder.nameEditor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Tools", ((TextView) icon.findViewById(R.id.folder_icon_name)).getText().toString());
        // A name being typed when HOME closes the folder is kept too.
        folder.nameEditor.clearFocus();
        folder.nameEditor.requestFocus();
        folder.nameEditor.setText("Games");
        // Sending HOME to the running activity closes the folder while the second name is still
        // uncommitted; after the restart it must still be shown.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        assertNull(launcher.getOpenFolder());

        restart();
        FolderIcon reloaded = (FolderIcon) page().getViewAt(2, 2);
        assertEquals("Games", ((TextView) reloaded.findViewById(R.id.folder_icon_name)).getText().toString());
    }

    @Test
    public void addButtonNeedsPrimeAndTheChooserFillsTheFolder() throws Exception {
        start();
        Folder folder = open(makeFolder());
        folder.findViewById(R.id.menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.folder_add)
                .performClick();
        // Without the key app the add button offers Prime and starts nothing.
        assertEquals(launcher.getString(R.string.premium_dialog_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // What the button starts with the key: the chooser, the folder's apps checked.
        launcher.startAddToFolder(folder.getFolderInfo());
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ChoseAppsActivity.class.getName(), chooser.getComponent().getClassName());
        // The preselection lists the folder's apps in stored order, calculator then clock, the
        // same order classes() reports after a restart.
        assertEquals(Arrays.asList(CALCULATOR, CLOCK), chooser.getParcelableArrayListExtra("bound_selected_apps"));
        Intent picked = new Intent().putParcelableArrayListExtra("intent_key_apps",
                new ArrayList<ComponentName>(Arrays.asList(CALCULATOR, CLOCK, NOTES)));
        // The result reaches the launcher as if the chooser returned OK. Only NOTES is added, and
        // the reloaded list of three shows that the two apps already present were not duplicated.
        shadowOf(launcher).receiveResult(chooser, Activity.RESULT_OK, picked);
        assertNotNull(itemView(folder, NOTES));

        restart();
        FolderInfo reloaded = (FolderInfo) page().getViewAt(2, 2).getTag();
        assertEquals(Arrays.asList(".Calculator", ".DeskClock", ".Main"), classes(reloaded));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewAndPanelFollowTheFolderSettings() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The settings are committed before start, so the launcher that start builds reads them
        // from the beginning.
        prefs.edit().putString("pref_folder_background_style", "3").putString("pref_folder_preview_style", "0")
                .putString("pref_folder_animation", "Zoom")
                .putInt("pref_folder_panel_color", 0xFF336699).putInt("pref_folder_text_color", 0xFFFFFF00).commit();
        // The folder size setting writes the device profile (LauncherSetting$123).
        LauncherApp.getInstance().getDynamicGrid().getDeviceProfile().folderColumns = 1;
        start();
        FolderIcon icon = makeFolder();
        assertEquals(R.drawable.portal_disc_inner_holo,
                shadowOf(icon.previewBackground.getDrawable()).getCreatedFromResId());
        // The native graphics mode makes draw produce real pixels. A bitmap taken under one
        // preview style is compared with one taken after the style changes, so a difference shows
        // the icon reads the setting each time it draws, without a restart.
        Bitmap fan = draw(icon);
        prefs.edit().putString("pref_folder_preview_style", "2").commit();
        assertFalse(fan.sameAs(draw(icon)));

        Folder folder = open(icon);
        // A scale of 1 shows the zoom animation has ended within open's 1000 ms idle.
        assertEquals(1f, folder.getScaleX(), 0f);
        assertEquals(0xFFFFFF00, ((TextView) itemView(folder, CLOCK)).getCurrentTextColor());
        assertEquals(1, ((ItemInfo) itemView(folder, CLOCK).getTag()).cellY);
        // The chosen panel colour reaches the nine-patch background as a MULTIPLY tint.
        assertEquals(new PorterDuffColorFilter(0xFF336699, PorterDuff.Mode.MULTIPLY),
                ((NinePatchDrawable) folder.findViewById(R.id.folder_view).getBackground()).getPaint().getColorFilter());
    }

    @Test
    public void coverFolderShowsItsFirstAppUntilTheMenuMakesItAFolderAgain() throws Exception {
        start();
        long id = ((FolderInfo) makeFolder().getTag()).id;
        // The folder's id is written into the cover setting, and the restart makes the launcher
        // read it and show the folder as a cover.
        SettingsHelper.setCoverIds(launcher, ":" + id + ";");
        restart();
        FolderIcon icon = (FolderIcon) page().getViewAt(2, 2);
        Folder folder = open(icon);
        // assertSame requires the icon to show the very drawable object of the first item's top
        // compound drawable, not an equal one.
        assertSame(((TextView) folder.getItemViews().get(0)).getCompoundDrawables()[1],
                icon.previewBackground.getDrawable());

        folder.findViewById(R.id.menu).performClick();
        TextView make = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.folder_make);
        assertEquals(launcher.getString(R.string.folder_make_folder), make.getText().toString());
        // Making it a folder again switches the preview back to the ring drawable and removes the
        // id from the cover setting, which ends empty since this was its only entry.
        make.performClick();
        assertEquals(R.drawable.portal_ring_inner_holo,
                shadowOf(icon.previewBackground.getDrawable()).getCreatedFromResId());
        assertEquals("", SettingsHelper.getCoverIds(launcher));
    }

    @Test
    public void sortMenuOrdersTheFolderByTitleForGood() throws Exception {
        start();
        // The folder is made at (3,1) from the app at (1,1), then the app at (2,1) joins it,
        // giving three items to sort.
        drag(page().getViewAt(1, 1), center(page().getViewAt(3, 1)));
        FolderIcon icon = (FolderIcon) page().getViewAt(3, 1);
        drag(page().getViewAt(2, 1), center(icon));
        Folder folder = open(icon);
        folder.findViewById(R.id.menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.folder_sort).performClick();
        // Sorting reorders the item views at once, and the restart shows the new order was stored
        // too.
        assertEquals(Arrays.asList("Gestures and buttons", "Launcher settings", "Wallpapers"), titles(folder));

        restart();
        assertEquals(Arrays.asList("Gestures and buttons", "Launcher settings", "Wallpapers"),
                titles(((FolderIcon) page().getViewAt(3, 1)).getFolder()));
    }

    /** The titles of the folder's item views in reading order. */
    private static ArrayList<String> titles(Folder folder) {
        ArrayList<String> titles = new ArrayList<String>();
        // Each item view is cast to TextView, so an item view of another type would throw here.
        for (View v : folder.getItemViews()) {
            titles.add(((TextView) v).getText().toString());
        }
        return titles;
    }

    private static Bitmap draw(View v) {
        // The bitmap matches the view's laid-out size; createBitmap throws on a width or height of
        // zero, so the view must have been laid out first.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }
}
