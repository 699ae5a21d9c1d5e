/*
 * Robolectric tests, with native graphics, cover the launcher's built-in desktop widgets. Each
 * test saves a widget item with DesktopWidgets.save and takes the view that DesktopWidgets.start
 * returns. It then taps the view and checks the started intents, broadcasts, toasts or view state
 * that follow. FreeingActivityManager is installed for the whole class. It records killed packages
 * and adds 300 MB of available memory for each kill, so the cleaner and boost widgets have freed
 * memory to report. PhoneNumbers answers contact queries with three fixed rows. setUp runs
 * AsyncTask work inline and builds a plain Activity, which is used as the launcher for the
 * settings screens.
 */
package com.kk.kkwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.AnalogClock;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.cleanupwidget.MemoryFormatter;
import com.kk.cleanupwidget.MemoryManager;
import com.kk.kkwidget.clock.ClockSettingActivity;
import com.kk.kkwidget.clock.ClockWidget;
import com.kk.kkwidget.kkcontact.ContactWidget;
import com.kk.kkwidget.kkcontact.ContactsSelectActivity;
import com.kk.kkwidget.rahmen.FrameWidget;
import com.kk.kkwidget.rahmen.FrameWidgetHelper;
import com.kk.kkwidget.rahmen.SelectRahmenActivity;
import com.pelvozo.launcher.BubbleTextView;
import com.pelvozo.launcher.DesktopWidgets;
import com.pelvozo.launcher.DigitalClock;
import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The built-in widgets, each saved in the provider as a module item of its type, shown by the
 * Launcher on its desktop and tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BuiltInWidgetsTest.FreeingActivityManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuiltInWidgetsTest {

    /**
     * One megabyte, 2^20 = 1048576 bytes, used both to round memory values and to build them.
     */
    private static final long MB = 1L << 20;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A plain Activity that starts the settings screens; widget tests instead take their launcher
     * from the widget's context.
     */
    private Activity launcher;

    @Before
    public void setUp() {
        // Running AsyncTask work directly on the calling thread means its results are ready once
        // the main looper has been idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void cleanerShowsMemoryAndItsTapKillsBackgroundAppsAndToastsTheFreedMemory() throws Exception {
        long total = MemoryManager.getTotalMemory();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        FreeingActivityManager shadowAm = Shadow.extract(am);
        // total / 4 / MB * MB is a quarter of total memory, rounded down to whole megabytes. For
        // example, a quarter of 750.5 MB becomes 750 MB.
        shadowAm.setMemoryInfo(memory(total / 4 / MB * MB));
        // Importance 400 is background and 300 is service. Only the game is a background process
        // of another package; the test's own package and the music app are expected to survive.
        shadowAm.setProcesses(Arrays.asList(process(app.getPackageName(), 400),
                process("com.example.music", 300), process("com.example.game", 400)));
        // used is what is left of total after the available memory set above.
        long used = total - total / 4 / MB * MB;

        DesktopWidgets.save(8080, -1, 4, 1);
        CleanerWidget cleaner = DesktopWidgets.start(8080);
        assertEquals(app.getString(R.string.cleaner_widget_memory_used, MemoryFormatter.format(used)),
                ((TextView) cleaner.findViewById(R.id.used_mem)).getText().toString());
        assertEquals(app.getString(R.string.cleaner_widget_memory_free, MemoryFormatter.format(total - used)),
                ((TextView) cleaner.findViewById(R.id.last_mem)).getText().toString());
        ProgressBar bar = cleaner.findViewById(R.id.memory_progress);
        // Progress is the rounded percentage in use; for example, three quarters used gives 75.
        assertEquals(Math.round(100f * used / total), bar.getProgress());

        cleaner.findViewById(R.id.part_fastclean).performClick();
        // Five seconds let the clean, its toast and the widget refresh all finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Only the background process of another app is ended; the game held 300 MB.
        assertEquals(Arrays.asList("com.example.game"), shadowAm.killed);
        assertEquals(app.getString(R.string.cleaner_widget_toast_have_release, 300),
                ShadowToast.getTextOfLatestToast());
        // Each kill adds 300 MB to the available memory, so used memory falls by the same amount.
        assertEquals(app.getString(R.string.cleaner_widget_memory_used, MemoryFormatter.format(used - 300 * MB)),
                ((TextView) cleaner.findViewById(R.id.used_mem)).getText().toString());
        assertEquals(Math.round(100f * (used - 300 * MB) / total), bar.getProgress());
    }

    @Test
    public void boostShowsTheUsedPartAndItsTapFreesMemoryThenOffersTheCleanerInTheStore() throws Exception {
        long total = MemoryManager.getTotalMemory();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        FreeingActivityManager shadowAm = Shadow.extract(am);
        shadowAm.setMemoryInfo(memory(total / 4 / MB * MB));
        shadowAm.setProcesses(Arrays.asList(process("com.example.game", 400)));
        long used = total - total / 4 / MB * MB;

        DesktopWidgets.save(8092, -1, 1, 1);
        CleanProgressWidget boost = DesktopWidgets.start(8092);
        TextView percent = boost.findViewById(R.id.clear_progress);
        // The label shows the same rounded percentage as the cleaner's bar, followed by "%".
        assertEquals(Math.round(100f * used / total) + "%", percent.getText().toString());

        boost.getChildAt(0).performClick();
        // Ten seconds cover this widget's clean animation as well as the clean itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("com.example.game"), shadowAm.killed);
        assertEquals(app.getString(R.string.cleaner_widget_toast_have_release, 300),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Math.round(100f * (used - 300 * MB) / total) + "%", percent.getText().toString());
        // The first clean offers the cleaner app over the desktop.
        Launcher launcher = (Launcher) boost.getContext();
        launcher.getDragLayer().findViewById(R.id.cleaner_goto_google).performClick();
        // Tapping the offer removes it from the drag layer and starts the store page.
        assertNull(launcher.getDragLayer().findViewById(R.id.cleaner_goto_google));
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("ExampleDeveloper"));
    }

    @Test
    public void superWidgetTileOpensTheStoreUntilItsProviderIsThereThenTurnsIntoItsWidget() throws Exception {
        DesktopWidgets.save(8086, -1, 4, 1);
        AppCustomWidget tile = DesktopWidgets.start(8086);
        // With no provider installed, the tap opens the store page for the provider's package.
        tile.findViewById(R.id.app_custom).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("com.kk.superwidget"));

        // Registering the provider and allowing binds lets the next tap bind a real app widget.
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("com.kk.superwidget", "com.kk.superwidget.receiver.AppWidget_4X1");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.addInstalledProvider(provider);
        widgets.setAllowedToBindAppWidgets(true);
        // The page is saved before the tap, because the tile leaves it when it is replaced.
        ViewGroup page = (ViewGroup) tile.getParent();
        tile.findViewById(R.id.app_custom).performClick();
        assertNull(tile.getParent());
        // The new host view is added last on the page the tile was on.
        AppWidgetHostView placed = (AppWidgetHostView) page.getChildAt(page.getChildCount() - 1);
        assertEquals(provider.provider, placed.getAppWidgetInfo().provider);
    }

    @Test
    public void memoryIsShownInMegabytesUpToAGigabyteThenInGigabytes() {
        // Values below 1024 MB show as whole megabytes. From there on they show in gigabytes, with
        // one decimal only when the value is not whole: 1536 MB gives "1.5GB" and 2048 MB gives
        // "2GB".
        assertEquals("512MB", MemoryFormatter.format(512 * MB));
        assertEquals("1.5GB", MemoryFormatter.format(1536 * MB));
        assertEquals("2GB", MemoryFormatter.format(2048 * MB));
    }

    @Test
    public void searchBarWithoutAGlobalSearchAppKeepsVoiceSearch() throws Exception {
        DesktopWidgets.save(8081, -1, 4, 1);
        SearchBarWidget search = DesktopWidgets.start(8081);
        // No global search app is available in Robolectric, so the search button is left out and
        // only voice search remains.
        assertNull(search.findViewById(R.id.search_widget_button_container));
        search.findViewById(R.id.voice_widget_button_container).performClick();
        assertEquals("android.speech.action.WEB_SEARCH", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void userGuideTileAsksTheLauncherForTheTutorial() throws Exception {
        DesktopWidgets.save(8085, -1, 4, 1);
        UserGuideWidget guide = DesktopWidgets.start(8085);
        guide.findViewById(R.id.user_guide).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The tutorial request is the most recent broadcast the application sent.
        assertEquals("com.pelvozo.launcher.ACTION_SHOW_TEACHING_VIEW", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void importTileOpensTheListOfLaunchersToImportFrom() throws Exception {
        DesktopWidgets.save(8084, -1, 4, 1);
        ImportDesktopWidget importTile = DesktopWidgets.start(8084);
        importTile.findViewById(R.id.import_desktop).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(list.isShowing());
        assertEquals(app.getString(R.string.kk_import_desktop_widget), shadowOf(list).getTitle().toString());
    }

    @Test
    public void clockShowsThePickedThemeAndItsTapOpensTheClockApp() throws Exception {
        DesktopWidgets.save(8090, -1, 2, 2);
        ClockWidget clock = DesktopWidgets.start(8090);
        Activity launcher = (Activity) clock.getContext();
        // The default face puts an AnalogClock inside the widget's first child.
        assertTrue(((ViewGroup) clock.getChildAt(0)).getChildAt(0) instanceof AnalogClock);

        // Long-press menu 109 (clock settings): pick the second theme and leave.
        ClockSettingActivity.launch(launcher, 102, false);
        ActivityController<ClockSettingActivity> settings = Robolectric.buildActivity(ClockSettingActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        GridView themes = settings.get().findViewById(R.id.kk_clock_grid_view);
        // The two built-in faces and "more" (no theme package installed).
        assertEquals(3, themes.getAdapter().getCount());
        // Position 1 is the second built-in face.
        themes.performItemClick(null, 1, 1);
        // 100 ms covers the 50 ms delay before a theme tap takes effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settings.windowFocusChanged(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ViewGroup) clock.getChildAt(0)).getChildAt(0) instanceof DigitalClock);

        clock.getChildAt(0).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(launcher).getNextStartedActivity().getAction());
    }

    @Test
    public void clockSettingsSurviveBeingClosedRightAfterAThemeTap() {
        ClockSettingActivity.launch(launcher, 102, false);
        ActivityController<ClockSettingActivity> settings = Robolectric.buildActivity(ClockSettingActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        GridView themes = settings.get().findViewById(R.id.kk_clock_grid_view);
        // The tap takes effect 50 ms later; the screen is gone by then.
        themes.performItemClick(null, 1, 1);
        // Destroying the screen before the delayed tap runs must leave nothing that fails once the
        // looper catches up.
        settings.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(settings.get().isDestroyed());
    }

    @Test
    public void digitalClockShowsTheTimeAndTicksEachMinute() throws Exception {
        DesktopWidgets.save(8093, -1, 4, 1);
        DigitalClock clock = DesktopWidgets.start(8093);
        // The expected text uses the same 24-hour or 12-hour choice as the system setting.
        String format = DateFormat.is24HourFormat(app) ? "k:mm" : "h:mm";
        assertEquals(DateFormat.format(format, System.currentTimeMillis()).toString(), clock.getText().toString());
        // One minute of looper time makes the clock update; the text must follow the moved clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(DateFormat.format(format, System.currentTimeMillis()).toString(), clock.getText().toString());
    }

    @Test
    public void contactWidgetPicksAContactThenItsTapCallsIt() throws Exception {
        // PhoneNumbers is registered under the contacts authority, so resolver queries for
        // Phone.CONTENT_URI reach it.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new PhoneNumbers());
        DesktopWidgets.save(8088, 12, 1, 1);
        ContactWidget contact = DesktopWidgets.start(8088);
        Activity launcher = (Activity) contact.getContext();
        BubbleTextView bubble = contact.findViewById(R.id.contact_bubble_id);
        // With no contact picked, the bubble shows the default title.
        assertEquals(app.getString(R.string.contact_widget_title), bubble.getText().toString());

        bubble.performClick();
        ContactsSelectActivity picker = Robolectric.buildActivity(ContactsSelectActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ListView list = picker.getListView();
        // Sorted by name; the row without a number is left out.
        assertEquals(2, list.getAdapter().getCount());
        // Sorted by name, Ann comes first at position 0.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        assertEquals("Ann", bubble.getText().toString());
        // A top drawable is set along with the name once a contact is picked.
        assertNotNull(bubble.getCompoundDrawables()[1]);

        bubble.performClick();
        Intent call = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the picked contact's number exactly as stored, space included.
        assertEquals("tel:555 0100", call.getDataString());
    }

    @Test
    public void frameWidgetShowsThePickedPhotoInItsFrameAndItsTapChangesIt() throws Exception {
        List<Intent> created = new ArrayList<>();
        // Counts widget-created broadcasts, so the test can check that only the first setup sends
        // one.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                created.add(intent);
            }
        }, new IntentFilter(FrameWidgetHelper.ACTION_WIDGET_CREATED));

        // Edit mode's widgets tab, frame widget 8087 with the next item id 21.
        SelectRahmenActivity.launch(launcher, 21, false);
        SelectRahmenActivity setup = Robolectric.buildActivity(SelectRahmenActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // A 40×30 photo, whose width is checked again once it is shown in the frame.
        pickPhoto(setup, 40, 30);
        setup.findViewById(R.id.rahmen_style_2).performClick();
        setup.findViewById(R.id.rahmen_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, created.size());
        assertEquals(21, created.get(0).getIntExtra(FrameWidgetHelper.EXTRA_WIDGET_ID, -1));
        // The broadcast carries item id 21 and a false drop flag, the two values given to launch.
        assertFalse(created.get(0).getBooleanExtra(FrameWidgetHelper.EXTRA_IS_DROP_WIDGET, true));

        // The launcher places it and reports it added.
        DesktopWidgets.save(8087, 21, 4, 3);
        FrameWidget frame = DesktopWidgets.start(8087);
        Activity home = (Activity) frame.getContext();
        // Reporting the widget as added makes it load the photo and frame saved for item 21.
        FrameWidgetHelper.notifyWidgetAdded(home, 21);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView photo = (ImageView) frame.getChildAt(0);
        // The photo shows at the width it was picked at, 40.
        assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        // The background is the frame colour that style 2 gave it.
        assertEquals(0xFF8B5A2B, ((ColorDrawable) photo.getBackground()).getColor());

        photo.performClick();
        SelectRahmenActivity change = Robolectric.buildActivity(SelectRahmenActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        pickPhoto(change, 20, 60);
        // No style is tapped this time, so the frame colour from before stays.
        change.findViewById(R.id.rahmen_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertEquals(0xFF8B5A2B, ((ColorDrawable) photo.getBackground()).getColor());
        // Changing the photo of a placed frame sends no second created broadcast.
        assertEquals(1, created.size());
    }

    /** Answers the gallery pick that the frame setup opens with a width x height photo. */
    private void pickPhoto(SelectRahmenActivity setup, int width, int height) throws Exception {
        // The frame setup asks for a photo with GET_CONTENT for a result as soon as it opens.
        ShadowActivity.IntentForResult pick = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Naming the file after its width keeps the two picks in one test in separate files.
        File file = new File(app.getCacheDir(), "photo" + width + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The answer holds a file URI to the PNG just written.
        shadowOf(setup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static ActivityManager.MemoryInfo memory(long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Only availMem is set; the widgets take total memory from MemoryManager.
        info.availMem = available;
        return info;
    }

    private static ActivityManager.RunningAppProcessInfo process(String packageName, int importance) {
        // Each process gets pid 1 and a package list of just its own package.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, 1,
                new String[] { packageName });
        process.importance = importance;
        return process;
    }

    /** As on a device, ending a background app frees its memory (300 MB each here). */
    @Implements(ActivityManager.class)
    public static class FreeingActivityManager extends ShadowActivityManager {
        /**
         * The packages passed to killBackgroundProcesses, in the order they were killed.
         */
        final List<String> killed = new ArrayList<>();
        /**
         * The last MemoryInfo set, kept so that a kill can build the next one from it.
         */
        private ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();

        @Override
        public void setMemoryInfo(ActivityManager.MemoryInfo memoryInfo) {
            // It is stored here and also passed to the base shadow, so getMemoryInfo reports it.
            memory = memoryInfo;
            super.setMemoryInfo(memoryInfo);
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            // Each kill adds 300 MB to the available memory; for example, 750 MB becomes 1050 MB.
            setMemoryInfo(memory(memory.availMem + 300 * MB));
        }
    }

    /** The phone numbers of the contacts provider. */
    public static class PhoneNumbers extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row's four values fill the caller's projection in order. MatrixCursor rejects
            // any other column count, so the rows fit only a four-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { "Bob", "555 0199", 0, 2 });
            cursor.addRow(new Object[] { "Ann", "555 0100", 0, 1 });
            // Cid's empty number makes this the row the picker leaves out.
            cursor.addRow(new Object[] { "Cid", "", 0, 3 });
            // Only Phone.CONTENT_URI gets rows; any other URI gets null.
            return uri.equals(Phone.CONTENT_URI) ? cursor : null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
