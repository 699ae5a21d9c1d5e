/*
 * Robolectric tests drive a DraggableGridViewPager with made-up touch events and check two things:
 * what it reports to its rearrange listener, and where it lays out its cells. The @Before method
 * shows twenty string items in a 200×200 pager. Its listener records each move as "from->to" and
 * reorders the ArrayAdapter the same way, so a test can check both the recorded moves and the cell
 * texts by position. Each event goes through touch(), which then advances the main looper by 16 ms
 * so the pager's posted work runs between events. A third test walks from the settings screens to
 * the grid editor and checks that its done button keeps the custom sort mode.
 */
package com.kk.draggablegridviewpager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.LauncherSettingTest;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.setting.pref.DrawerSortingPrefActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** A long-pressed cell follows the finger and is dropped into another place; a swipe turns the page. */
@RunWith(RobolectricTestRunner.class)
public class DraggableGridViewPagerTest {
    private DraggableGridViewPager pager;
    private ArrayAdapter<String> adapter;
    /**
     * Filled by the rearrange listener in call order. Tests compare its toString, so no moves
     * reads as "[]".
     */
    private final List<String> moves = new ArrayList<String>();

    @Before
    public void showGrid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> apps = new ArrayList<String>();
        // Twenty items in 50-pixel cells, four to a row as texts() assumes, fill more than one
        // 200×200 page; the swipe test expects two pages.
        for (int i = 0; i < 20; i++) {
            apps.add("app" + i);
        }
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, apps);
        pager = new DraggableGridViewPager(activity, null);
        pager.setAdapter(adapter);
        // Like the drawer-sorting screen: the listener moves the item and notifies the adapter.
        pager.setOnRearrangeListener((from, to) -> {
            moves.add(from + "->" + to);
            String app = adapter.getItem(from);
            // With notify-on-change off, remove and insert stay silent, and the one
            // notifyDataSetChanged below reports the finished order. ArrayAdapter turns the flag
            // back on in notifyDataSetChanged, so every move has to switch it off again.
            adapter.setNotifyOnChange(false);
            adapter.remove(app);
            adapter.insert(app, to);
            adapter.notifyDataSetChanged();
        });
        // The fixed 200×200 size is what the touch coordinates and texts() positions are worked
        // out from. idle() runs the pending layout, so cells have their places before the first
        // touch.
        activity.setContentView(pager, new ViewGroup.LayoutParams(200, 200));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressedAppIsDroppedInTheCellItIsDraggedTo() {
        // Every event of one gesture shares this down time, so the pager sees them as one gesture.
        long down = SystemClock.uptimeMillis();
        // (25, 25) is the centre of cell 0, the top-left 50×50 cell, which holds app0.
        touch(down, MotionEvent.ACTION_DOWN, 25, 25);
        // Waiting past the long-press timeout, with 50 ms to spare, turns the press into a drag
        // before the finger moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        touch(down, MotionEvent.ACTION_MOVE, 75, 75);
        // (125, 75) is column 125 / 50 = 2, row 75 / 50 = 1, so cell 1 * 4 + 2 = 6, the target in
        // "0->6".
        touch(down, MotionEvent.ACTION_MOVE, 125, 75);
        touch(down, MotionEvent.ACTION_UP, 125, 75);

        assertEquals("[0->6]", moves.toString());
        // app0 now sits in cell 6 and app1 to app6 each moved up one place. texts() reads views by
        // position, so this checks the layout as well as the adapter order.
        assertEquals("app1 app2 app3 app4 app5 app6 app0 app7", texts(0, 8));
    }

    @Test
    public void swipeTurnsThePageAndAShortMoveIsNoDrag() {
        long down = SystemClock.uptimeMillis();
        // The press starts in cell 3 and moves left at once, with no long-press wait, so the
        // gesture is a swipe and the listener is never called.
        touch(down, MotionEvent.ACTION_DOWN, 175, 25);
        touch(down, MotionEvent.ACTION_MOVE, 150, 25);
        touch(down, MotionEvent.ACTION_MOVE, 50, 25);
        touch(down, MotionEvent.ACTION_UP, 25, 25);
        // A second lets the page scroll settle before the current page is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Twenty items at sixteen cells a page make two pages; the swipe left the pager on the
        // second, index 1.
        assertEquals(2, pager.getPageCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("[]", moves.toString());
    }

    @Test
    public void drawerSortingOpensTheEditorWhoseDoneKeepsTheCustomOrder() {
        LauncherSetting settings = LauncherSettingTest.openSettings();
        LauncherSettingTest.tap(settings, "pref_screen_drawer", "pref_drawer_sorting");
        DrawerSortingPrefActivity sorting = Robolectric.buildActivity(DrawerSortingPrefActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        Preference sort = sorting.findPreference("pref_apps_sort_new_second");
        // The preference listener is called directly with "3", as if the user picked that entry;
        // the sorting screen then starts the editor for a result.
        sort.getOnPreferenceChangeListener().onPreferenceChange(sort, "3");
        Intent started = shadowOf(sorting).getNextStartedActivity();
        // The editor is built from the exact intent the sorting screen started, so it gets the
        // same extras.
        Activity editor = Robolectric.buildActivity(DraggableGridViewPagerTestActivity.class, started).setup().get();
        editor.findViewById(R.id.done).performClick();
        // The editor's result code is handed back to the sorting screen, whose result handling
        // decides whether mode 3 is kept.
        shadowOf(sorting).receiveResult(started, shadowOf(editor).getResultCode(), null);
        assertEquals(3, LauncherSettings.getAppsSortMode(sorting));
    }

    private void touch(long downTime, int action, float x, float y) {
        // metaState is 0. obtain() takes events from a pool, so each one is recycled once it has
        // been dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        pager.dispatchTouchEvent(event);
        event.recycle();
        // 16 ms is about one frame, enough for animations and posted runnables to move on between
        // events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** The texts of the cells in the order shown (by place, row by row). */
    private String texts(int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int cell = from; cell < to; cell++) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                // A cell index gives left = (cell % 4) * 50 and top = (cell / 4) * 50; for example
                // cell 6 is at (100, 50). Only a view resting exactly there counts, so a view
                // still moving would be missed.
                if (child.getLeft() == (cell % 4) * 50 && child.getTop() == (cell / 4) * 50) {
                    // A space goes only between texts, never before the first one.
                    sb.append(sb.length() > 0 ? " " : "").append(((TextView) child).getText());
                }
            }
        }
        return sb.toString();
    }
}
