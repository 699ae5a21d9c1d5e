package com.pelvozo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Folders on the desktop, from the Launcher's start. */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    private Launcher launcher;

    private Launcher start() throws InterruptedException {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(launcher.getWindow().getDecorView().getViewRootImpl(),
                "ensureTouchMode", org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
        for (int i = 0; i < 300 && page().getItemContainer().getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    private CellLayout page() {
        return (CellLayout) launcher.getWorkspace().getChildAt(0);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Long-presses the view and drags it onto the middle of target. */
    private void drag(View from, View target) {
        DragLayer layer = launcher.getDragLayer();
        int[] a = center(from);
        int[] b = center(target);
        touch(layer, MotionEvent.ACTION_DOWN, a);
        launcher.onLongClick(from);
        touch(layer, MotionEvent.ACTION_MOVE, b);
        touch(layer, MotionEvent.ACTION_UP, b);
        idle(1000);
    }

    private int[] center(View v) {
        int[] loc = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(v, loc);
        return new int[] { loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2 };
    }

    private static void touch(View layer, int action, int[] p) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, p[0], p[1], 0);
        layer.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void droppingAnIconOnAnotherMakesAFolder() throws Exception {
        start();
        CellLayout page = page();
        View themes = page.getViewAt(0, 1);
        View wallpapers = page.getViewAt(1, 1);
        System.out.println("themes " + themes + " wp " + wallpapers + " size " + page.getWidth() + "x" + page.getHeight());
        drag(themes, wallpapers);
        View at = page.getViewAt(1, 1);
        System.out.println("now at 1,1: " + at + " at 0,1: " + page.getViewAt(0, 1));
        FolderInfo folder = (FolderInfo) at.getTag();
        System.out.println(folder.contents.size() + " " + folder.id + " " + folder.title);
        for (ComponentItemInfo i : folder.contents) System.out.println(i.title + " c=" + i.container + " " + i.cellX + "," + i.cellY);
    }

    @Test
    public void tappingAFolderOpensItAndItsAppsLaunchOrLeave() throws Exception {
        start();
        CellLayout page = page();
        drag(page.getViewAt(0, 1), page.getViewAt(1, 1));
        FolderIcon icon = (FolderIcon) page.getViewAt(1, 1);
        icon.performClick();
        idle(1000);
        Folder folder = launcher.getOpenFolder();
        System.out.println("open: " + folder + " shown " + (folder != null && folder.isShown()));
        View themes = null;
        for (View v : folder.getItemViews()) {
            System.out.println(" item " + ((ItemInfo) v.getTag()).title);
            if ("Themes".contentEquals(((ItemInfo) v.getTag()).title)) themes = v;
        }
        themes.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("started " + started);
        // drag out onto row 0
        DragLayer layer = launcher.getDragLayer();
        int[] a = center(themes);
        int[] b = center(page);
        b[1] = center(page)[1] - page.getHeight() / 2 + 10;
        touch(layer, MotionEvent.ACTION_DOWN, a);
        System.out.println("touchmode " + themes.isInTouchMode());
        themes.performLongClick();
        touch(layer, MotionEvent.ACTION_MOVE, b);
        idle(200);
        touch(layer, MotionEvent.ACTION_MOVE, b);
        touch(layer, MotionEvent.ACTION_UP, b);
        idle(1000);
        System.out.println("open now " + launcher.getOpenFolder());
        for (int x = 0; x < 4; x++) for (int y = 0; y < 2; y++) System.out.println(x + "," + y + " " + page.getViewAt(x, y));
        FolderInfo info = (FolderInfo) icon.getTag();
        System.out.println("contents " + info.contents.size());
        launcher.onBackPressed();
        idle(2000);
        System.out.println("open now " + launcher.getOpenFolder());
        for (int x = 0; x < 4; x++) for (int y = 0; y < 2; y++) System.out.println(x + "," + y + " " + page.getViewAt(x, y) + " " + (page.getViewAt(x, y) == null ? "" : ((ItemInfo) page.getViewAt(x, y).getTag()).title));
        System.out.println("folders " + LauncherModel.folders.keySet());
    }
}
