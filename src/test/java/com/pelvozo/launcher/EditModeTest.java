/*
 * Tests the launcher's edit mode and its tabs, the long-press item menu and its actions, the icon
 * and label editor, the widget, wallpaper and shortcut pickers, the swipe and pinch gestures and
 * the first-start tutorial. Each test starts from a Launcher built as HOME with one launchable app
 * registered, and waits until the model has apps and the workspace has a page. Items are placed by
 * inserting rows into the favorites provider and building a new Launcher that loads them. Results
 * are checked on views, on intents recorded as started, and by counting favorites rows. openTab,
 * inTab and pickFromItemMenu are the paths into edit mode and the item menu, and settle advances
 * the main looper half a second.
 */
package com.pelvozo.launcher;

import static com.pelvozo.launcher.AppDrawerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.kk.kkwidget.clock.ClockSettingActivity;
import com.kk.kkwidget.freestyle.FreeStyleSettingActivity;
import com.kk.vote.VoteActivity;
import com.kk.wallpaper.KKLiveWallpaper;
import com.pelvozo.launcher.gesture.AppChooserActivity;
import com.pelvozo.launcher.setting.SettingsHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Predicate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Edit mode, the item menu, the icon editor, the pickers, the gestures and the tutorial, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {
    private static final ComponentName CALC = new ComponentName("com.example.calc", "com.example.calc.Main");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned whenever a helper or test builds a new Launcher, so later helpers act on the
     * newest instance.
     */
    private Launcher launcher;

    @Before
    public void startLauncher() {
        // The label set on the activity info is the name the launcher shows; the MAIN/LAUNCHER
        // filter below makes the activity launchable.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(CALC).nonLocalizedLabel = "Calculator";
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(CALC, filter);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        // Both loads run in the background: the app list for the pickers and the pages, because
        // tests reach for getPageView(0).
        waitFor(() -> !launcher.getModel().allAppsList.data.isEmpty() && launcher.getWorkspace().getChildCount() > 0);
    }

    /**
     * Clearing the page's cell info makes the long press land on an empty spot, not on an item,
     * which is what opens edit mode.
     */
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
            // The four tabs are found by their indicators' tags.
            assertNotNull(tag, launcher.editModeHost.findViewWithTag(tag));
        }
        assertEquals("SETTING", launcher.editModeHost.getCurrentTabTag());
        // The SETTING page holds the menu's rows; the first one is "Edit".
        assertNotNull(launcher.editMode.findViewById(R.id.menu_app_layout1));
    }

    /**
     * The widgets tab loads previews in the background; switching to wallpapers and back before
     * they finish must still change the current tab each time.
     */
    @Test
    public void theTabChangesWhileWidgetPreviewsAreStillLoading() {
        openTab("WIDGETS");
        touchTab("WALLPAPERS");
        assertEquals("WALLPAPERS", launcher.editModeHost.getCurrentTabTag());
        touchTab("WIDGETS");
        assertEquals("WIDGETS", launcher.editModeHost.getCurrentTabTag());
    }

    /**
     * The click places the widget with id 8093: a DigitalClock view appears on the workspace and
     * one favorites row with that module type is saved.
     */
    @Test
    public void aTapOnABuiltInWidgetPlacesItOnTheDesktop() {
        openTab("WIDGETS");
        Predicate<Object> digitalClock = tag -> tag instanceof ModuleItemInfo && ((ModuleItemInfo) tag).widgetInfo.id == 8093;
        // inTab finds the cell only once its preview is loaded.
        waitFor(() -> inTab(digitalClock) != null);
        inTab(digitalClock).performClick();
        settle();
        assertTrue(DesktopWidgets.find(launcher.getWorkspace(), 8093) instanceof DigitalClock);
        assertEquals(1, countRows(LauncherProvider.Favorites.MODULE_TYPE + "=?", "8093"));
    }

    @Test
    public void aWidgetAppInstalledWhileTheLauncherRunsIsListedAtTheNextEditMode() {
        // The widgets tab is opened and closed once before the install, so its list already exists
        // when the package arrives.
        openTab("WIDGETS");
        launcher.onBackPressed();
        settle();
        installClockWidget();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.clock")));
        // The model's static package map gets the package after the broadcast is handled in the
        // background.
        waitFor(() -> LauncherModel.appsByPackage.containsKey("com.example.clock"));
        openTab("WIDGETS");
        waitFor(() -> inTab(tag -> tag instanceof WidgetHolder) != null);
    }

    /**
     * Binding is allowed on the shadow manager, and the loader runs again so the model sees the
     * new provider.
     */
    @Test
    public void aSystemWidgetHeldAndDraggedFromTheWidgetsTabIsBoundAndPlaced() {
        AppWidgetProviderInfo provider = installClockWidget();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        shadowOf(widgets).setAllowedToBindAppWidgets(true);
        launcher.getModel().startLoader(launcher);
        waitFor(() -> LauncherModel.appsByPackage.containsKey("com.example.clock"));
        openTab("WIDGETS");
        // The pages around the first load their previews in the background.
        waitFor(() -> inTab(tag -> tag instanceof WidgetHolder) != null);
        PagedViewWidget cell = inTab(tag -> tag instanceof WidgetHolder);
        assertEquals("World clock", ((TextView) cell.findViewById(R.id.widget_name)).getText().toString());
        // Held: the widget id is bound and its view made; long held: it is dragged onto the page.
        launcher.editMode.beginAddingWidget(cell);
        settle();
        assertTrue(launcher.editMode.tryStartLongPress(cell));
        View page = launcher.getWorkspace().getPageView(launcher.getWorkspace().getCurrentPage());
        int[] at = new int[2];
        page.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // The drag moves to 5 px inside the top-left corner of the current page, in window
        // coordinates, and drops there.
        launcher.getDragController().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, at[0] + 5, at[1] + 5, 0));
        launcher.getDragController().onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        settle();
        // The row saved with item type 4 holds the bound widget id; that id must resolve through
        // the widget manager to the installed provider.
        try (Cursor c = app.getContentResolver().query(LauncherProvider.Favorites.CONTENT_URI, null,
                LauncherProvider.Favorites.ITEM_TYPE + "=?", new String[] { "4" }, null)) {
            c.moveToFirst();
            int widgetId = c.getInt(c.getColumnIndexOrThrow(LauncherProvider.Favorites.APPWIDGET_ID));
            assertEquals(provider.provider, widgets.getAppWidgetInfo(widgetId).provider);
        }
    }

    @Test
    public void theWidgetsTabListsASuperWidgetPackageWithFewerThanFiveWidgets() {
        // One provider under the package com.kk.superwidget, fewer than five; the tab must still
        // list it.
        AppWidgetProviderInfo provider = installWidget(
                new ComponentName("com.kk.superwidget", "com.kk.superwidget.NoteProvider"), "Super note");
        launcher.getModel().startLoader(launcher);
        waitFor(() -> LauncherModel.appsByPackage.containsKey("com.kk.superwidget"));
        openTab("WIDGETS");
        assertEquals("WIDGETS", launcher.editModeHost.getCurrentTabTag());
        waitFor(() -> inTab(tag -> tag instanceof WidgetHolder
                && provider.provider.equals(((WidgetHolder) tag).providerInfo.provider)) != null);
    }

    @Test
    public void theWallpapersTabSetsASolidColour() {
        openTab("WALLPAPERS");
        // The wallpaper entry of type 50 opens a colour picker dialog.
        Predicate<Object> solidColour = tag -> tag instanceof KKLiveWallpaper.WallpaperItem
                && ((KKLiveWallpaper.WallpaperItem) tag).type == 50;
        waitFor(() -> inTab(solidColour) != null);
        inTab(solidColour).performClick();
        // The colour picker: its tenth swatch, blue.
        ((GridLayout) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof GridLayout))
                .getChildAt(9).performClick();
        settle();
        // The colour is stored in the settings and the system wallpaper bitmap is filled with it,
        // so pixel (0, 0) carries it too.
        assertEquals(0xFF2196F3, SettingsHelper.getSelectedColor(app));
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(0xFF2196F3, wallpaper.getPixel(0, 0));
    }

    @Test
    public void theItemMenuShowsAppInfoAndRemovesTheItem() {
        View icon = startWithOnTheDesktop(CALC);
        // Row 101 starts the system's details screen for the app's package.
        pickFromItemMenu(icon, 101);
        Intent details = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.calc", details.getDataString());

        // Row 102 takes the icon out of its parent and deletes its favorites row; the LIKE pattern
        // matches any intent string that contains the package.
        pickFromItemMenu(icon, 102);
        assertEquals(null, icon.getParent());
        assertEquals(0, countRows(LauncherProvider.Favorites.INTENT + " LIKE ?", "%com.example.calc%"));
    }

    @Test
    public void theLaunchersOwnIconsMenuUninstallsItWithTheSurveyAndSharesIt() {
        // An icon for the Launcher's own component gets the uninstall and share rows.
        View icon = startWithOnTheDesktop(new ComponentName(app, Launcher.class));
        pickFromItemMenu(icon, 103);
        // The survey started last, over the system's uninstall screen.
        assertEquals(VoteActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        Intent uninstall = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.pelvozo.launcher", uninstall.getDataString());

        pickFromItemMenu(icon, 106);
        // Row 106 starts a chooser wrapping the share intent in EXTRA_INTENT; the shared text ends
        // with the launcher's package as an id query.
        Intent share = shadowOf(launcher).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.pelvozo.launcher"));
    }

    @Test
    public void aFreeStyleWidgetsMenuOpensItsSettings() throws Exception {
        // A 2 by 2 module widget of type 8091 with widgetId 7. DesktopWidgets.start builds its own
        // Launcher, so the field is taken from the widget's context.
        DesktopWidgets.save(8091, 7, 2, 2);
        View widget = DesktopWidgets.start(8091);
        launcher = (Launcher) widget.getContext();
        pickFromItemMenu(widget, 108);
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FreeStyleSettingActivity.class.getName(), settings.getComponent().getClassName());
        // Row 108 starts the widget's settings with 7 as the widget id, the value saved in the
        // widget's row.
        assertEquals(7, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void aSwipeUpOnTheDesktopStartsTheAppTheSettingsGiveIt() {
        // The swipe-up action "6" with its target as package, class and label, each followed by
        // ';'. A new Launcher is built after writing them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_guesture_swipe_up", "6")
                .putString("pref_guesture_swipe_up_string", "com.example.calc;com.example.calc.Main;Calculator;").commit();
        launcher = Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
                .setup().get();
        waitFor(() -> launcher.getWorkspace().getChildCount() > 0);
        Workspace workspace = launcher.getWorkspace();
        long t = SystemClock.uptimeMillis();
        // Seven events 20 ms apart at x = 160: a DOWN at y = 400, five MOVEs, an UP at y = 400 - 6
        // * 50 = 100, a 300 px swipe up in 120 ms.
        for (int step = 0; step <= 6; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, 160, 400 - step * 50, 0));
        }
        assertEquals(CALC, shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    @Test
    public void aBuiltInWidgetsMenuResizesItAndOpensItsSettings() throws Exception {
        // A 2 by 2 module widget of type 8090 with widgetId 1, found through its own Launcher as
        // above.
        DesktopWidgets.save(8090, 1, 2, 2);
        View clock = DesktopWidgets.start(8090);
        launcher = (Launcher) clock.getContext();
        // Row 104 puts a WidgetResizeFrame on the drag layer.
        pickFromItemMenu(clock, 104);
        boolean framed = false;
        for (int i = 0; i < launcher.getDragLayer().getChildCount(); i++) {
            framed |= launcher.getDragLayer().getChildAt(i) instanceof WidgetResizeFrame;
        }
        assertTrue("a resize frame over the clock", framed);

        // The frame is cleared before the next long press so the menu opens on its own.
        launcher.getDragLayer().clearAllResizeFrames();
        // Row 109 starts the clock's settings for result.
        pickFromItemMenu(clock, 109);
        Intent settings = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(ClockSettingActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void anEditedIconAndLabelShowOnTheDesktopAndStayAfterARestart() throws Exception {
        View icon = startWithOnTheDesktop(CALC);
        // Row 105 opens the icon editor; pickRedIcon returns it shown again with the picture.
        pickFromItemMenu(icon, 105);
        AlertDialog editor = pickRedIcon();
        // The editor shows again with the picture; the label.
        ((EditText) editor.findViewById(R.id.info_edit_text)).setText("Sums");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Sums", ((BubbleTextView) icon).getText().toString());

        // A new Launcher reads the item back from the provider, so the label and the red centre
        // pixel prove both were saved.
        BubbleTextView again = restartAndFind(CALC);
        assertEquals("Sums", again.getText().toString());
        Bitmap shown = ((ComponentItemInfo) again.getTag()).getIcon(null);
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void aLabelTypedBeforeTheIconIsPickedStaysAfterARestart() throws Exception {
        // The label is typed before the icon is picked; the editor shown again after picking must
        // keep it until OK saves it.
        pickFromItemMenu(startWithOnTheDesktop(CALC), 105);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.info_edit_text)).setText("Sums");
        pickRedIcon().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Sums", restartAndFind(CALC).getText().toString());
    }

    /** In the open icon editor: the icon's options, "crop as square", a red image from the gallery; the editor shown again. */
    private AlertDialog pickRedIcon() throws Exception {
        // The editor's icon opens a list of options; row 3 is taken.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.info_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
        // A 96 by 96 PNG filled with red, written to a temporary file that the gallery answer
        // points to.
        File picture = File.createTempFile("red", ".png");
        Bitmap red = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        // The picker's intent is answered with the file's URI, as a gallery would return it.
        shadowOf(launcher).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
        // The latest dialog is the editor shown again after the picture was handled.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Builds a new Launcher, which loads from the provider, and waits until its workspace holds an
     * icon for the component.
     */
    private BubbleTextView restartAndFind(ComponentName component) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        waitFor(() -> findIcon(launcher.getWorkspace(), i -> component.equals(i.getComponent())) != null);
        return (BubbleTextView) findIcon(launcher.getWorkspace(), i -> component.equals(i.getComponent()));
    }

    @Test
    public void anIconPickedAsAContentUriWithoutAFilePathLeavesTheIconAsItWas() {
        // Registers Pictures under the authority the picked URI uses, so the launcher's query of
        // that URI reaches it.
        Robolectric.setupContentProvider(Pictures.class, "com.example.pictures");
        View icon = startWithOnTheDesktop(CALC);
        // A separate copy, so the check below compares with the earlier pixels even if getIcon
        // hands back the same bitmap object.
        Bitmap before = ((ComponentItemInfo) icon.getTag()).getIcon(null).copy(Bitmap.Config.ARGB_8888, false);
        pickFromItemMenu(icon, 105);
        // The icon: its options, "crop as square", an image from the gallery.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.info_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        shadowOf(launcher).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.pictures/images/1")));
        settle();
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        // The URI has no file path behind it; the editor must still be showing, and after OK the
        // icon is unchanged.
        assertTrue(editor.isShowing());
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(before.sameAs(((ComponentItemInfo) icon.getTag()).getIcon(null)));
    }

    @Test
    public void aLauncherShortcutMadeByShortcutActivityLandsOnTheDesktop() {
        openTab("WIDGETS");
        // The shortcut entry with id -1002 starts ShortcutActivity for result.
        Predicate<Object> launcherShortcut = tag -> tag instanceof ModuleItemInfo && ((ModuleItemInfo) tag).widgetInfo.id == -1002;
        waitFor(() -> inTab(launcherShortcut) != null);
        inTab(launcherShortcut).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(ShortcutActivity.class.getName(), started.getComponent().getClassName());
        ShortcutActivity picker = Robolectric.buildActivity(ShortcutActivity.class, started).setup().get();
        // The "Recent apps" row.
        picker.getListView().performItemClick(null, 5, 5);
        shadowOf(launcher).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        assertEquals(1, countRows(LauncherProvider.Favorites.INTENT + " LIKE ?", "%kk_launcher_recent_apps%"));
        assertNotNull(findIcon(launcher.getWorkspace(), i -> i.getDataString() != null && i.getDataString().endsWith("kk_launcher_recent_apps")));
    }

    @Test
    public void aPinchOpensEditModeOnceTheChooserGivesItThatAction() {
        // Starts the action chooser for the pinch-in preference; it is built from the recorded
        // intent.
        AppChooserActivity.startWithPreference(launcher, "pref_guesture_pinch_in");
        AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ListView actions = (ListView) chooser.findViewById(R.id.kk_shortcuts_list);
        // Row 0 is skipped; the row whose action is 8 is picked, and the chooser stores "8" under
        // the preference.
        for (int i = 1; i < actions.getAdapter().getCount(); i++) {
            if (((AppInfo) actions.getAdapter().getItem(i)).action == 8) {
                actions.performItemClick(null, i, i);
            }
        }
        assertEquals("8", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_guesture_pinch_in", null));
        // Two fingers 520 px apart come to 220 px.
        Workspace workspace = launcher.getWorkspace();
        long t = SystemClock.uptimeMillis();
        // Pointer 0 goes down first, then pointer 1 with its index in the action's pointer bits,
        // at x = -100 and 420.
        workspace.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_DOWN, 1, -100));
        workspace.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, -100));
        for (int step = 1; step <= 5; step++) {
            // Each step moves both fingers 30 px inward; at step 5, left = 50, so x = 50 and 270.
            workspace.dispatchTouchEvent(twoFingers(t + step * 20, MotionEvent.ACTION_MOVE, 2, -100 + step * 30));
        }
        workspace.dispatchTouchEvent(twoFingers(t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 50));
        workspace.dispatchTouchEvent(twoFingers(t + 210, MotionEvent.ACTION_UP, 1, 50));
        // The pinch starts an intent with the edit-mode URI; handing it to onNewIntent, as the
        // system would, opens edit mode.
        Intent action = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.pelvozo.launcher://kk_launcher_edit_mode", action.getDataString());
        launcher.onNewIntent(action);
        assertTrue(workspace.isInEditMode());
    }

    @Test
    public void theTutorialShowsOnTheFirstStartOnlyAndItsExitClosesIt() {
        // The first start shows the tutorial, with the static flag set, and its exit button hides
        // it and clears the flag.
        assertTrue(Launcher.isTeaching);
        assertEquals(View.VISIBLE, launcher.teachingLayer.getVisibility());
        launcher.teachingLayer.findViewById(R.id.teaching_exit).performClick();
        assertEquals(View.GONE, launcher.teachingLayer.getVisibility());
        assertTrue(!Launcher.isTeaching);

        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        Launcher again = Robolectric.buildActivity(Launcher.class, home).setup().get();
        settle();
        // A later start does not make the tutorial layer at all.
        assertEquals(null, again.teachingLayer);
        // The user guide widget asks for it again.
        app.sendBroadcast(new Intent("com.pelvozo.launcher.ACTION_SHOW_TEACHING_VIEW"));
        settle();
        assertEquals(View.VISIBLE, again.teachingLayer.getVisibility());
    }

    // ---- helpers ----

    /** A system widget provider is installed, labelled by its receiver as the system gives it. */
    private AppWidgetProviderInfo installClockWidget() {
        return installWidget(new ComponentName("com.example.clock", "com.example.clock.ClockProvider"), "World clock");
    }

    /**
     * Just enough provider info for the widgets list: a component, a package, a label through the
     * receiver's info and a minimum size of 100 by 50. It is registered with the shadow widget
     * manager, which lists installed providers.
     */
    private AppWidgetProviderInfo installWidget(ComponentName component, String label) {
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = component;
        provider.providerInfo = new ActivityInfo();
        provider.providerInfo.packageName = component.getPackageName();
        provider.providerInfo.applicationInfo = new ApplicationInfo();
        provider.providerInfo.nonLocalizedLabel = label;
        provider.minWidth = 100;
        provider.minHeight = 50;
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(provider);
        return provider;
    }

    /** Opens edit mode from the menu (its first row) and touches the tab. */
    private void openTab(String tag) {
        // The menu's first row opens edit mode on its default tab.
        launcher.openMenu();
        launcher.findViewById(R.id.menu_app_layout1).performClick();
        settle();
        touchTab(tag);
    }

    private void touchTab(String tag) {
        // The tab takes a touch-down (Robolectric's TabHost keeps the indicators off the tab widget).
        View tab = (View) launcher.editModeHost.findViewWithTag(tag).getParent();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        launcher.editModeHost.onTouch(tab, down);
        // The event is recycled once the host has handled it, since obtain() takes it from a pool.
        down.recycle();
        settle();
    }

    /** The cell of the tab shown whose tag passes (a widget once its preview is loaded), or null. */
    private PagedViewWidget inTab(Predicate<Object> test) {
        for (int i = 0; i < launcher.editMode.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) launcher.editMode.getPageView(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                View cell = page.getChildAt(j);
                if (test.test(cell.getTag()) && ((ImageView) cell.findViewById(R.id.widget_preview)).getDrawable() != null) {
                    return (PagedViewWidget) cell;
                }
            }
        }
        return null;
    }

    /** The app saved on the first page, the Launcher started again, and its icon. */
    private View startWithOnTheDesktop(ComponentName component) {
        // A 1 by 1 app item at cell (3, 3) of screen 1, with its launch intent in toUri(0) form
        // and the title "Calculator" whatever the component.
        ContentValues values = new ContentValues();
        values.put(LauncherProvider.Favorites.ITEM_TYPE, ItemInfo.ITEM_TYPE_APPLICATION);
        values.put(LauncherProvider.Favorites.INTENT, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component).toUri(0));
        values.put(LauncherProvider.Favorites.TITLE, "Calculator");
        values.put(LauncherProvider.Favorites.CONTAINER, ItemInfo.CONTAINER_DESKTOP);
        values.put(LauncherProvider.Favorites.SCREEN, 1);
        values.put(LauncherProvider.Favorites.CELLX, 3);
        values.put(LauncherProvider.Favorites.CELLY, 3);
        values.put(LauncherProvider.Favorites.SPANX, 1);
        values.put(LauncherProvider.Favorites.SPANY, 1);
        app.getContentResolver().insert(LauncherProvider.Favorites.CONTENT_URI, values);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Only a Launcher built after the insert loads the row.
        launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        waitFor(() -> findIcon(launcher.getWorkspace(), i -> component.equals(i.getComponent())) != null);
        return findIcon(launcher.getWorkspace(), i -> component.equals(i.getComponent()));
    }

    /** A long press on the item (the finger then lifts) and the action's row of its menu. */
    private void pickFromItemMenu(View item, int action) {
        // A long press on an item starts a drag as well as the menu; ending the drag models the
        // finger lifting, which leaves the menu showing.
        item.performLongClick();
        launcher.getDragController().endDrag();
        assertTrue(launcher.itemMenu.isShowing());
        // The menu rows carry their action number as tag, and findViewWithTag compares with
        // equals, so the boxed int matches.
        launcher.itemMenu.getContentView().findViewWithTag(action).performClick();
        settle();
    }

    /** The first view under root (itself included) that passes. */
    private static View find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The item view whose intent passes. */
    private static View findIcon(View root, Predicate<Intent> test) {
        // Only views tagged with a ComponentItemInfo that has an intent are tested.
        return find(root, v -> v.getTag() instanceof ComponentItemInfo && ((ComponentItemInfo) v.getTag()).intent != null
                && test.test(((ComponentItemInfo) v.getTag()).intent));
    }

    /**
     * Counts favorites rows for a selection with one argument; the cursor is closed by the try.
     */
    private int countRows(String selection, String arg) {
        try (Cursor c = app.getContentResolver().query(LauncherProvider.Favorites.CONTENT_URI, null, selection,
                new String[] { arg }, null)) {
            return c.getCount();
        }
    }

    /** Fingers at x = left and 320 - left, y = 200 (the first pointer only when count is 1). */
    private static MotionEvent twoFingers(long time, int action, int count, int left) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? left : 320 - left;
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The full form of obtain: meta and button state 0, precision 1 on both axes, device, edge
        // flags, source and flags 0.
        return MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A picture provider whose rows carry no file path (no _data column). */
    public static class Pictures extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any URI gives the same single row with an id and a display name but no _data column,
            // so no file path can be read from it.
            MatrixCursor c = new MatrixCursor(new String[] { "_id", "_display_name" });
            c.addRow(new Object[] { 1, "red.png" });
            return c;
        }

        /**
         * Only query is used; the other operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void settle() {
        // Half a second of main-looper time, enough for the menu and tab work these tests wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
