/*
 * Robolectric tests of the free-style widget flow: style picker, settings screen, app picker, then
 * the widget on the desktop. Setup registers one launchable clock activity and starts the
 * Launcher, waiting until its app list has loaded. Each step's activity is built from the intent
 * the previous step recorded, because Robolectric records started activities without running them.
 * Results are handed back with receiveResult. The tests then check the create broadcast, the
 * values saved in FreeStylePrefs, and that a placed widget rebuilds only for change broadcasts
 * that carry its own id.
 */
package com.kk.kkwidget.freestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.kk.kkwidget.freestyle.util.FreeStylePrefs;
import com.kk.kkwidget.freestyle.util.ShapeView;
import com.pelvozo.launcher.AppInfo;
import com.pelvozo.launcher.AppsSelectActivity;
import com.pelvozo.launcher.DesktopWidgets;
import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.LauncherApp;
import com.pelvozo.launcher.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The free-style widget (module 8091): the user picks a style, fills slots with apps and sizes
 * it; the widget on the page then shows those apps and starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeStyleWidgetTest {
    /**
     * Registered below with a MAIN/LAUNCHER filter, so it shows up in the launcher's app list and
     * in the app picker grid.
     */
    private static final ComponentName CLOCK = new ComponentName("com.example.clock", "com.example.clock.Main");

    private Application app;
    private Activity launcher;

    @Before
    public void installAppsAndStartLauncher() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(CLOCK);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(CLOCK, filter);
        // The HOME intent starts the Launcher the way the system would, which begins loading the
        // app list.
        launcher = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        // Apps load off the main thread, so this sleeps 10 ms and idles up to 500 times (about 5
        // seconds) and stops as soon as the list is not empty; if it stays empty, the test goes on
        // anyway.
        for (int i = 0; i < 500 && LauncherApp.getInstance().getModel().allAppsList.data.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The launcher's edit mode opens the style picker for a new widget id (tap: isDrop false). */
    private ActivityController<FreeStyleSelectStyleActivity> openStylePicker(int widgetId, boolean isDrop) {
        // launch only records an intent; the activity is then built from that recorded intent.
        FreeStyleSelectStyleActivity.launch(launcher, widgetId, isDrop);
        return Robolectric.buildActivity(FreeStyleSelectStyleActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * Searches newest first, so the latest of repeated broadcasts is returned; throwing
     * AssertionError fails the test and names the missing action.
     */
    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no broadcast " + action);
    }

    @Test
    public void chosenStyleAndAppsShowOnTheWidget() throws Exception {
        ActivityController<FreeStyleSelectStyleActivity> select = openStylePicker(5, false);
        select.get().findViewById(R.id.ring_style).performClick();
        ShadowActivity.IntentForResult toSetting = shadowOf(select.get()).getNextStartedActivityForResult();
        // The request code is the widget id, 5, which is how the picker's result ties back to that
        // widget.
        assertEquals(5, toSetting.requestCode);
        FreeStyleSettingActivity setting = Robolectric.buildActivity(FreeStyleSettingActivity.class,
                toSetting.intent).setup().get();
        ShapeView preview = setting.findViewById(R.id.shape);
        // The ring style's preview starts with 6 slots.
        assertEquals(6, preview.getChildCount());

        // a tap on slot 2 of the preview opens the app picker for that slot
        preview.getChildAt(2).performClick();
        Intent toPicker = shadowOf(app).getNextStartedActivity();
        assertEquals(AppsSelectActivity.class.getName(), toPicker.getComponent().getClassName());
        assertEquals(2, toPicker.getIntExtra("intent_widget_onclick_position", -1));
        AppsSelectActivity picker = Robolectric.buildActivity(AppsSelectActivity.class, toPicker).setup().get();
        GridView apps = (GridView) picker.findViewById(R.id.apps_content);
        // Clicks every grid item whose component is CLOCK, choosing it for slot 2.
        for (int i = 0; i < apps.getCount(); i++) {
            if (CLOCK.equals(((AppInfo) apps.getItemAtPosition(i)).componentName)) {
                apps.performItemClick(null, i, i);
            }
        }
        picker.findViewById(R.id.button_ok).performClick();
        ShadowLooper.idleMainLooper();
        // After the OK click and a main-looper idle, the preview's slot 2 holds CLOCK as its tag.
        assertEquals(CLOCK, preview.getChildAt(2).getTag());

        setting.findViewById(R.id.ok).performClick();
        // OK ends the settings screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // The result is passed to the style picker by hand; the picker then broadcasts the create
        // action for widget 5 with isDrop false and finishes.
        shadowOf(select.get()).receiveResult(toSetting.intent, Activity.RESULT_OK, null);
        Intent created = lastBroadcast("com.kk.kkwidget.ACTION_FREE_STYLE_WIDGET_CREATE");
        assertEquals(5, created.getIntExtra("appWidgetId", -1));
        assertFalse(created.getBooleanExtra(FreeStylePrefs.EXTRA_IS_DROP_WIDGET, true));
        assertTrue(select.get().isFinishing());

        // the launcher adds the view for WorkspaceTask type 8091 with widgetId 5
        DesktopWidgets.save(8091, 5, 4, 4);
        FreeStyleWidget widget = DesktopWidgets.start(8091);
        // The widget's first child is the same kind of ShapeView, with the same 6 slots and CLOCK
        // in slot 2.
        ShapeView shown = (ShapeView) widget.getChildAt(0);
        assertEquals(6, shown.getChildCount());
        View clockSlot = shown.getChildAt(2);
        assertEquals(CLOCK, clockSlot.getTag());
        clockSlot.performClick();
        // A click on a filled slot starts the activity stored in its tag.
        assertEquals(CLOCK, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void droppedHeartStartsFullAndItsCountMovesInStepsOfTwo() {
        ActivityController<FreeStyleSelectStyleActivity> select = openStylePicker(6, true);
        select.get().findViewById(R.id.heart_style).performClick();
        ShadowActivity.IntentForResult toSetting = shadowOf(select.get()).getNextStartedActivityForResult();
        FreeStyleSettingActivity setting = Robolectric.buildActivity(FreeStyleSettingActivity.class,
                toSetting.intent).setup().get();
        ShapeView preview = setting.findViewById(R.id.shape);
        // A dropped heart starts with 20 slots; moving the count bar to progress 1 gives 12.
        assertEquals(20, preview.getChildCount());
        SeekBar count = setting.findViewById(R.id.application_count);
        count.setProgress(1);
        assertEquals(12, preview.getChildCount());

        setting.findViewById(R.id.ok).performClick();
        // The heart style is stored as 102 and the count as 12, both under widget id 6.
        assertEquals(102, FreeStylePrefs.getStyle(app, 6));
        assertEquals(12, FreeStylePrefs.getAppCount(app, 6));
        shadowOf(select.get()).receiveResult(toSetting.intent, Activity.RESULT_OK, null);
        // a dropped widget is announced so that the launcher places it itself
        assertTrue(lastBroadcast("com.kk.kkwidget.ACTION_FREE_STYLE_WIDGET_CREATE")
                .getBooleanExtra(FreeStylePrefs.EXTRA_IS_DROP_WIDGET, false));
    }

    @Test
    public void columnsAndRowsSetBeforeOkShowAgainWhenTheSettingsReopen() {
        // A style is saved first because this launch opens the settings for widget 7 directly,
        // without the style picker.
        FreeStylePrefs.saveStyle(app, 7, 101);
        FreeStyleSettingActivity.launch(launcher, 7);
        FreeStyleSettingActivity setting = Robolectric.buildActivity(FreeStyleSettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((SeekBar) setting.findViewById(R.id.column_size)).setProgress(0);
        ((SeekBar) setting.findViewById(R.id.row_size)).setProgress(1);
        // OK saves the column and row bar positions for widget 7.
        setting.findViewById(R.id.ok).performClick();

        FreeStyleSettingActivity.launch(launcher, 7);
        FreeStyleSettingActivity again = Robolectric.buildActivity(FreeStyleSettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // A new settings instance for the same id reads the saved positions back into its bars.
        assertEquals(0, ((SeekBar) again.findViewById(R.id.column_size)).getProgress());
        assertEquals(1, ((SeekBar) again.findViewById(R.id.row_size)).getProgress());
    }

    @Test
    public void widgetRingStartsAtTheTopAndRebuildsForItsOwnIdOnly() throws Exception {
        FreeStylePrefs.saveStyle(app, 5, 101);
        FreeStylePrefs.saveAppCount(app, 5, 6);
        DesktopWidgets.save(8091, 5, 4, 4);
        FreeStyleWidget widget = DesktopWidgets.start(8091);
        ShadowLooper.idleMainLooper();
        ShapeView shown = (ShapeView) widget.getChildAt(0);
        View top = shown.getChildAt(0);
        View bottom = shown.getChildAt(3);
        // With 6 slots, child 0 is at the top of the ring and child 3 directly below it; their
        // left edges may differ by at most 1 px.
        assertTrue(top.getBottom() < bottom.getTop());
        assertEquals(top.getLeft(), bottom.getLeft(), 1);

        FreeStylePrefs.saveAppCount(app, 5, 8);
        // A change broadcast for another id, 9, leaves this widget at 6 slots even though 8 is now
        // saved for id 5.
        app.sendBroadcast(new Intent("com.kk.kkwidget.ACTION_FREE_STYLE_WIDGET_CHANGE").putExtra("intent_widget_id", 9));
        ShadowLooper.idleMainLooper();
        assertEquals(6, shown.getChildCount());
        // The change broadcast with the widget's own id makes it rebuild with the saved count of
        // 8.
        app.sendBroadcast(new Intent("com.kk.kkwidget.ACTION_FREE_STYLE_WIDGET_CHANGE").putExtra("intent_widget_id", 5));
        ShadowLooper.idleMainLooper();
        assertEquals(8, shown.getChildCount());
    }
}
