package com.pelvozo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Edit mode, the item menu, the icon editor, the pickers, the gestures and the tutorial, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {
    private static final ComponentName CALC = new ComponentName("com.example.calc", "com.example.calc.Main");

    private final Application app = RuntimeEnvironment.getApplication();
    private Launcher launcher;

    @Before
    public void startLauncher() {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(CALC).nonLocalizedLabel = "Calculator";
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(CALC, filter);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        waitFor(() -> !launcher.getModel().allAppsList.data.isEmpty() && launcher.getWorkspace().getChildCount() > 0);
    }

    @Test
    public void editModeOpensFromALongPressOnAnEmptySpotWithItsFourTabs() {
        View page = launcher.getWorkspace().getPageView(0);
        ((CellLayout) page).getCellInfo().cell = null;
        page.performLongClick();
        settle();
        assertTrue(launcher.getWorkspace().isInEditMode());
        assertEquals(View.VISIBLE, launcher.editModeHost.getVisibility());
        // The tab indicators carry their tags (under Robolectric they sit in the host itself).
        for (String tag : new String[] { "SETTING", "APPS", "WIDGETS", "WALLPAPERS" }) {
            assertNotNull(tag, launcher.editModeHost.findViewWithTag(tag));
        }
        assertEquals("SETTING", launcher.editModeHost.getCurrentTabTag());
        // The SETTING page holds the menu's rows; the first one is "Edit".
        assertNotNull(launcher.editMode.findViewById(R.id.menu_app_layout1));
    }

    @Test
    public void aTapOnABuiltInWidgetPlacesItOnTheDesktop() {
        openTab("WIDGETS");
        PagedViewWidget clock = findWidget(launcher.editMode, 8093);
        assertNotNull("the digital clock is offered", clock);
        clock.performClick();
        settle();
        View placed = DesktopWidgets.find(launcher.getWorkspace(), 8093);
        assertNotNull(placed);
        assertTrue(placed instanceof DigitalClock);
        try (Cursor c = app.getContentResolver().query(LauncherProvider.Favorites.CONTENT_URI, null,
                LauncherProvider.Favorites.MODULE_TYPE + "=?", new String[] { "8093" }, null)) {
            assertEquals(1, c.getCount());
        }
    }

    // ---- helpers ----

    /** Opens edit mode from the menu (its first row) and touches the tab. */
    private void openTab(String tag) {
        launcher.openMenu();
        launcher.findViewById(R.id.menu_app_layout1).performClick();
        settle();
        // The tab takes a touch-down (Robolectric's TabHost keeps the indicators off the tab widget).
        View tab = (View) launcher.editModeHost.findViewWithTag(tag).getParent();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        launcher.editModeHost.onTouch(tab, down);
        down.recycle();
        settle();
    }

    /** The widget tab's cell of the built-in widget, scrolling through the pages. */
    private static PagedViewWidget findWidget(EditModePagedView pages, int id) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.setCurrentPage(i);
            pages.loadPageContent(i, true);
            PagedViewWidget found = findWidget((ViewGroup) pages.getPageView(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static PagedViewWidget findWidget(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof PagedViewWidget && child.getTag() instanceof ModuleItemInfo
                    && ((ModuleItemInfo) child.getTag()).widgetInfo.id == id) {
                return (PagedViewWidget) child;
            }
        }
        return null;
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lets the main looper and the model's thread work. */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
