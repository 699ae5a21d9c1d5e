/*
 * Runs the launcher's edit-mode panel as a paged view that shows one of four content sets, picked
 * by contentType: a single settings page, app and folder entries, widget entries, or wallpaper
 * entries. The constructor builds the widget and wallpaper lists, setAppItems fills the app list,
 * and the first onMeasure that has both apps and widgets sets grid sizes and page counts.
 * syncPages then adds one empty page view per page, and loadPageContent fills a page. Widget
 * previews render on a thread pool through LoadTask and LoadRequest and are applied back in
 * onSyncWidgetPageItems. Taps in onClick add items to the current workspace screen or open
 * pickers, long presses start drags to the workspace, and onDrop settles the pending widget.
 * attachLauncher must run first, because launcher2 and dragController are used everywhere, and its
 * broadcast receiver finishes widget adds that a picker activity reports back.
 */
package com.pelvozo.launcher;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvozo.launcher.database.FavoriteManager;
import com.pelvozo.launcher.setting.SettingsHelper;
import com.pelvozo.launcher.util.AppUtils;
import com.pelvozo.launcher.util.GestureConfig;
import com.pelvozo.launcher.util.Slog;
import com.kk.kkwidget.clock.ClockSettingActivity;
import com.kk.kkwidget.freestyle.FreeStyleSelectStyleActivity;
import com.kk.kkwidget.freestyle.util.FreeStylePrefs;
import com.kk.kkwidget.kkcontact.ContactWidget;
import com.kk.kkwidget.kkcontact.ContactsSelectActivity;
import com.kk.kkwidget.rahmen.FrameWidgetHelper;
import com.kk.kkwidget.rahmen.SelectRahmenActivity;
import com.kk.wallpaper.KKLiveWallpaper;
import com.kk.wallpaper.TransparentWpaperService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EditModePagedView extends PagedViewWithDraggableItems implements View.OnClickListener,
        View.OnKeyListener, PagedViewIcon.Listener, PagedViewWidget.Listener, DragSource {

    private final LayoutInflater inflater;
    private final PackageManager packageManager;
    /**
     * Chooses which list syncPages turns into pages and which loader loadPageContent uses. It
     * starts as SETTING, and the constructor switches it to APP when the saved start tab index is
     * 2, 3 or 4. setContentType only changes the value and the current page; it does not rebuild
     * the pages.
     */
    ContentType contentType = ContentType.SETTING;
    /**
     * An item index across apps and then widgets, not a page index, which onMeasure converts into
     * the first page to show; -1 means page 0. Within this class only resetCacheState writes it,
     * setting it back to -1 after every scroll.
     */
    private int targetPage = -1;

    /**
     * Posted by beginAddingWidget for a provider that has no configuration activity, and kept so
     * that clearPendingWidget can take it off the message queue before it runs.
     */
    private Runnable bindRunnable = null;
    /**
     * Posted together with bindRunnable, and before it, so that the size options are on the
     * pending holder before the launcher adds the widget.
     */
    private Runnable configureRunnable = null;

    /**
     * Default-preference key that is set to true only when the user acknowledges the intro dialog
     * of the folderType 260 entry; until it is set, a tap shows the dialog instead of acting.
     */
    private final String gameBoostIntroKey = "KEY_EVER_INTRO_GAMEBOOST_FOLDER";
    /**
     * Default-preference key that plays the same role as gameBoostIntroKey, for the folderType 257
     * entry.
     */
    private final String superFolderIntroKey = "KEY_EVER_INTRO_SUPER_FOLDER";

    /**
     * Stage of a pending system-widget add, read by clearPendingWidget. -1 means nothing is
     * pending and 0 means the two runnables have been posted; states 1 and 2 make
     * clearPendingWidget also release boundWidgetId. In this class only -1 and 0 are ever written.
     */
    int addState = -1;
    /**
     * -1 means there is no widget id to release. Any other value is deleted from the widget host
     * by clearPendingWidget in states 1 and 2, and then reset.
     */
    int boundWidgetId = -1;
    /**
     * Holder for the system widget that is being added or dragged. tryStartLongPress refuses to
     * drag a WidgetHolder tile while this is null.
     */
    WidgetHolder pendingWidgetInfo = null;
    /* package */boolean deferPreviewUpdates;
    /**
     * True from the start of a widget drag until onDrop. While it is true, cancelPendingWidget
     * leaves the pending widget in place, because the drag still uses it.
     */
    private boolean widgetDragging = false;
    /**
     * Finished preview loads that onSyncWidgetPageItems queued while deferPreviewUpdates was set;
     * cancelLoadingTasks empties it.
     */
    ArrayList<LoadRequest> pendingPreviewTasks = new ArrayList<LoadRequest>();
    ArrayList<Runnable> pendingRunnables = new ArrayList<Runnable>();
    /**
     * Reused scratch rectangle that WidgetResizeFrame.computeWidgetSize fills in
     * beginAddingWidget: left and top are read as the minimum width and height, right and bottom
     * as the maximum.
     */
    private Rect cellBounds = new Rect();

    /**
     * Timing curves for page animation; the shape of each is described on its nested class at the
     * end of the file.
     */
    ZInterpolator zInterpolator = new ZInterpolator();
    AlphaInterpolator alphaInterpolator = new AlphaInterpolator();
    ScreenInterpolator leftScreenInterpolator = new ScreenInterpolator();
    ScreenInterpolator rightScreenInterpolator = new ScreenInterpolator();
    ZoomInterpolator zoomInInterpolator = new ZoomInterpolator();
    ZoomInterpolator zoomOutInterpolator = new ZoomInterpolator();
    AlphaInterpolator fadeInterpolator = new AlphaInterpolator();

    /**
     * Reused canvas that draws a shortcut icon into a fresh bitmap for a drag. Its bitmap is
     * detached after each use so that the bitmap can be recycled.
     */
    private Canvas dragCanvas;
    protected IconCache iconProvider;
    private Toast toast;

    /**
     * The measured size minus this view's padding, set once in onMeasure. Every page is measured
     * against it, and the widget and wallpaper tile sizes are derived from it; it stays 0 until
     * that first setup measure.
     */
    private int contentWidth;
    private int contentHeight;

    /**
     * Background preview loads, at most one per widget page, that have not yet delivered. A task
     * removes itself when it completes; cancelLoadingTasks and the prefetch window in
     * prepareLoadWidgetPreviewsTask drop the others.
     */
    ArrayList<LoadTask> loadingTasks;

    /**
     * Builds the widget entry list in display order and the wallpaper list, sets the grid sizes,
     * and picks the starting tab. The final widget order is -1000, -1001, -1002, then
     * WidgetDefaults' defaults, then the conditional and fixed entries appended below, in the
     * order they are added.
     */
    public EditModePagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        packageManager = context.getPackageManager();
        iconProvider = LauncherApp.getInstance().getIconCache();
        dragCanvas = new Canvas();

        loadingTasks = new ArrayList<LoadTask>();
        appItems = new ArrayList<AppInfo>();

        // Built as a new ArrayList, so the entries appended below go into this panel's own list
        // and not into the list that WidgetDefaults returns.
        widgetItems = new ArrayList<Object>(WidgetDefaults.getDefaultWidgets());

        // add developer widget, or a placeholder when it is missing
        List appList = LauncherModel.appsByPackage.get("play.google.com/store/apps/developer?id=AlphaDroid");
        // When the model has no entry for that package, a placeholder with id -1004 takes its
        // place; tapping it opens a store page instead of adding anything (see onClick).
        if (appList == null || appList.size() == 0) {
            WidgetInfo widgetInfo = WidgetDefaults.createWidgetInfo(-1004);
            widgetItems.add(widgetInfo);
        } else {
            // Only the first entry listed for the package is offered.
            widgetItems.add(appList.get(0));
        }

        // add kkwidget
        appList = LauncherModel.appsByPackage.get("com.kk.superwidget");
        // The placeholder -1003 stands in for the missing package and is given a width of 4 cells;
        // onClick opens the store for it.
        if (appList == null || appList.size() == 0) {
            WidgetInfo widgetInfo = WidgetDefaults.createWidgetInfo(-1003);
            widgetInfo.spanX = 4;
            widgetItems.add(widgetInfo);
        } else {
            // Takes the fifth entry when there are at least five, otherwise the last one. For
            // example, with 3 entries, min(4, 2) gives index 2.
            widgetItems.add(appList.get(Math.min(4, appList.size() - 1)));
        }

        // Built-in module widgets follow, each with an id, a default span and a minimum span.
        // onClick, the broadcast receiver and addWidgetToWorkspace all branch on these ids.
        WidgetInfo frameWidget = new WidgetInfo(8087, 5);
        frameWidget.spanX = 4;
        frameWidget.spanY = 3;
        frameWidget.minSpanX = WidgetDefaults.SIZE_MEDIUM.x;
        frameWidget.minSpanY = WidgetDefaults.SIZE_MEDIUM.y;
        widgetItems.add(frameWidget);

        // For 8088, onClick checks for room using its minimum span (SIZE_MEDIUM), whereas 8087,
        // 8090 and 8091 are checked at their full default span.
        WidgetInfo contactWidget = new WidgetInfo(8088, 5);
        contactWidget.spanX = 1;
        contactWidget.spanY = 1;
        contactWidget.minSpanX = WidgetDefaults.SIZE_MEDIUM.x;
        contactWidget.minSpanY = WidgetDefaults.SIZE_MEDIUM.y;
        widgetItems.add(contactWidget);

        WidgetInfo switchWidget = new WidgetInfo(8089, 5);
        switchWidget.spanX = 4;
        switchWidget.spanY = 1;
        switchWidget.minSpanX = WidgetDefaults.SIZE_SMALL.x;
        switchWidget.minSpanY = WidgetDefaults.SIZE_SMALL.y;
        widgetItems.add(switchWidget);

        WidgetInfo freestyleWidget = new WidgetInfo(8091, 5);
        freestyleWidget.spanX = 4;
        freestyleWidget.spanY = 4;
        freestyleWidget.minSpanX = WidgetDefaults.SIZE_MEDIUM.x;
        freestyleWidget.minSpanY = WidgetDefaults.SIZE_MEDIUM.y;
        widgetItems.add(freestyleWidget);

        WidgetInfo clockWidget = new WidgetInfo(8090, 5);
        clockWidget.spanX = 2;
        clockWidget.spanY = 2;
        clockWidget.minSpanX = WidgetDefaults.SIZE_MEDIUM.x;
        clockWidget.minSpanY = WidgetDefaults.SIZE_MEDIUM.y;
        widgetItems.add(clockWidget);

        WidgetInfo boostWidget = new WidgetInfo(8092, 5);
        boostWidget.spanX = 1;
        boostWidget.spanY = 1;
        boostWidget.minSpanX = WidgetDefaults.SIZE_MEDIUM.x;
        boostWidget.minSpanY = WidgetDefaults.SIZE_MEDIUM.y;
        widgetItems.add(boostWidget);

        WidgetInfo digitalclock = new WidgetInfo(8093, 5);
        digitalclock.spanX = 4;
        digitalclock.spanY = 1;
        digitalclock.minSpanX = WidgetDefaults.SIZE_LARGE.x;
        digitalclock.minSpanY = WidgetDefaults.SIZE_LARGE.y;
        widgetItems.add(digitalclock);

        // add kkcalendar widget
        appList = LauncherModel.appsByPackage.get("com.kk.calendar");
        // Without the package, placeholder -1005 is added, and tapping it opens the store.
        if (appList == null || appList.size() == 0) {
            WidgetInfo widgetInfo = WidgetDefaults.createWidgetInfo(-1005);
            widgetItems.add(widgetInfo);
        } else {
            // Takes the third entry when there are more than two, otherwise the last one: lists of
            // size 1 and 2 give index 0 and 1.
            if (appList.size() > 2) {
                widgetItems.add(appList.get(2));
            } else {
                widgetItems.add(appList.get(appList.size() - 1));
            }
        }

        // add system widget, system action and shortcut entries
        widgetItems.add(0, WidgetDefaults.createWidgetInfo(-1002));
        // Inserting at index 0 three times reverses the order, so the list starts -1000, -1001,
        // -1002. onClick opens a list or a store page for these entries rather than adding a
        // widget.
        widgetItems.add(0, WidgetDefaults.createWidgetInfo(-1001));
        widgetItems.add(0, WidgetDefaults.createWidgetInfo(-1000));

        // A new list built from the wallpapers, so that this panel's list is separate from the one
        // returned by getWallpapers.
        wallpaperItems = new ArrayList<Object>(KKLiveWallpaper.getWallpapers());

        // Pixel gap between wallpaper tiles. loadWallpaperPage uses it both as a margin and inside
        // the tile-size formula.
        pageGap = 5;

        // One row of three wallpaper tiles per page, so 7 wallpapers give ceil(7 / 3) = 3 pages.
        wallpaperColumns = 3;
        wallpaperRows = 1;

        // The widget gaps reuse the device profile's page padding in both directions.
        widgetVerticalGap = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile().pagePadding;
        widgetHorizontalGap = widgetVerticalGap;

        // Four widget tiles per page, 2 columns by 2 rows, so 17 entries need 5 pages.
        widgetColumns = 2;
        widgetRows = 2;

        // A spare cell layout that onMeasure pads with the content padding and measures against
        // the content area.
        cellLayout = new PagedViewCellLayout(getContext());

        isLoaded = false;

        // Start-tab indices 2 to 4 open the panel on the app list. Any other value keeps SETTING
        // and resets the saved start tab through Launcher.
        int startTabIndex = SettingsHelper.getStartTab(context);
        switch (startTabIndex) {
            case 2:
            case 3:
            case 4:
                this.contentType = ContentType.APP;
                break;
            default:
                Launcher.resetStartTab();
                break;
        }

        // These accessibility calls need API 16. A view left at AUTO is raised to YES so that
        // accessibility services see the panel, while a value set explicitly is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
                setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
    }

    @Override
    protected final void clearPendingState() {
        // The base class clears its own state first; then the local flag is dropped.
        super.clearPendingState();
        hasPendingState = false;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        // The top and bottom padding are twice the side padding; contentWidth and contentHeight in
        // onMeasure subtract all four.
        setPadding(grid.pagePadding, grid.pagePadding * 2, grid.pagePadding, grid.pagePadding * 2);
    }

    /**
     * Set by updatePageCounts. syncPages adds this many pages for the matching content type, and
     * getPageIndicatorText shows the number as the total.
     */
    private int appsPageCount;
    private int widgetPageCount;

    private int wallpaperPageCount;
    private int settingPageCount;

    /**
     * Set to 5 in the constructor.
     */
    private int pageGap;

    private int wallpaperColumns;
    private int wallpaperRows;

    int widgetColumns;
    private int widgetHorizontalGap;
    private int widgetVerticalGap;
    private int widgetRows;

    /**
     * Rounds each list size up to whole pages. For example, 16 widget entries at 2x2 per page give
     * 4 pages and 17 give ceil(4.25) = 5; 20 apps on the 4x3 grid give ceil(20 / 12) = 2. An empty
     * list gives 0 pages, and the settings tab always has exactly one page. onMeasure sets
     * cellCountX and cellCountY just before it calls this.
     */
    private void updatePageCounts() {
        widgetPageCount = (int) Math.ceil((float) widgetItems.size() / (widgetColumns * widgetRows));
        appsPageCount = (int) Math.ceil((float) appItems.size() / (cellCountX * cellCountY));
        wallpaperPageCount = (int) Math.ceil((float) wallpaperItems.size() / (wallpaperColumns * wallpaperRows));
        settingPageCount = 1;
        String str = new StringBuilder("updatePageCounts  mNumAppsPages=").append(appsPageCount).toString();
    }

    /**
     * Recomputes the page counts. Before the first layout it only requests one, so the setup in
     * onMeasure builds the pages. After that it cancels preview loads and invalidates page data,
     * so the pages are rebuilt with the new counts.
     */
    private void refreshPages() {
        updatePageCounts();
        if (!isLayoutReady()) {
            requestLayout();
        } else {
            cancelLoadingTasks();
            invalidatePageData();
        }
    }

    /**
     * Cancels every background preview load and marks its page dirty so that the page loads again.
     * It also empties that page's tiles, so a half-loaded page does not stay on screen. Queued
     * results and runnables are then dropped.
     */
    private void cancelLoadingTasks() {
        // Update the loading states
        for (Iterator<LoadTask> iter = loadingTasks.iterator(); iter.hasNext();) {
            LoadTask task = iter.next();
            // Passing false means a running render is not interrupted.
            // loadWidgetPreviewsInBackground checks isCancelled between items and stops, and the
            // completion listener ignores a cancelled task.
            task.cancel(false);

            int taskPage = task.taskId;
            // Removing through the iterator lets the list shrink while the loop walks it, without
            // a ConcurrentModificationException.
            iter.remove();
            pageDirty.set(taskPage, true);
            View view = getPageView(taskPage);
            if (view instanceof PageContainer) {
                ((PageContainer) view).removeAllViewsOnPage();
            }
        }

        pendingPreviewTasks.clear();
        pendingRunnables.clear();
    }

    /**
     * Does the one-time setup on the first measure pass that has both apps and widgets. Before
     * that pass, and after the layout is ready, only the base measure runs, so no pages are built
     * until setAppItems has supplied apps.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (!isLayoutReady() && !appItems.isEmpty() && !widgetItems.isEmpty()) {
            prepareLayout();
            // The measured size is set before it is read, so that getMeasuredWidth and
            // getMeasuredHeight below return this pass's size.
            setMeasuredDimension(widthSize, heightSize);

            // Created once, and only here. It needs launcher2, so attachLauncher must already have
            // run.
            if (widgetPreviewRenderer == null) {
                widgetPreviewRenderer = new WidgetPreviewRenderer(launcher2);
            }
            cellLayout.setPadding(contentPaddingLeft, contentPaddingTop, contentPaddingRight, contentPaddingBottom);

            // Apps use a 4x3 grid, 12 per page, which updatePageCounts divides by; in wallpaper
            // mode the counts become 3x2 instead.
            cellCountX = 4;
            cellCountY = 3;
            if (contentType == ContentType.WALLPAPER) {
                cellCountX = 3;
                cellCountY = 2;
            }

            // Recomputed here because the cell counts were just set. Example: 30 apps on 4x3 give
            // ceil(30 / 12) = 3 pages.
            updatePageCounts();

            // Example: a view 1080 px wide with 24 px of padding on each side gives contentWidth
            // 1032.
            contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

            int maxSurfaceWidth = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);
            int maxSurfaceHeight = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST);
            cellLayout.measure(maxSurfaceWidth, maxSurfaceHeight);

            // Turns the item index into a page. With 30 apps on a 4x3 grid, index 13 maps to page
            // 13 / 12 = 1; index 35 lies past the apps and maps to widget page (35 - 30) / 4 = 1;
            // -1 maps to page 0.
            int page = targetPage;
            if (page < 0) {
                page = 0;
            } else if (page < appItems.size()) {
                page /= cellCountX * cellCountY;
            } else {
                page = (page - appItems.size()) / (widgetColumns * widgetRows);
            }
            // Math.max guards against a negative page; the page is set without animation.
            setCurrentPage(Math.max(0, page), false);

            // Before API 16 every page gets a hardware layer here, because updateLayerTypes
            // returns at once on those versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                final int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    getPageView(i).setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }
        }
        // The base measure runs on every pass, whether or not the setup above ran.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Starts adding a system widget from a tile and is called through the PagedViewWidget
     * listener. Any pending widget is dropped first, then the tile's WidgetHolder becomes
     * pendingWidgetInfo. From API 17 on, size options for the widget host are computed. If the
     * provider has a configuration activity, the options are only stored; otherwise two runnables
     * are posted that store them and then ask the launcher to add the widget.
     */
    @Override
    public final void beginAddingWidget(View child) {
        if (pendingWidgetInfo != null) {
            clearPendingWidget(false);
        }

        // The tile's tag must be a ShortcutItemInfo, or this cast throws; tags of any other item
        // type are ignored below.
        ShortcutItemInfo tagInfo = (ShortcutItemInfo) child.getTag();
        if (tagInfo instanceof WidgetHolder) {
            pendingWidgetInfo = new WidgetHolder((WidgetHolder) child.getTag());
            final WidgetHolder pendingWidgetHolder = pendingWidgetInfo;
            final AppWidgetProviderInfo info = pendingWidgetHolder.providerInfo;

            final Bundle options;
            // Size options are passed only from API 17. Each size from cellBounds loses the host
            // view's default padding, converted from px to dp. Example: 8 px on the left and 8 px
            // on the right at density 2 remove 8 dp from both widths.
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                final Rect sTmpRect = cellBounds;
                WidgetResizeFrame.computeWidgetSize(launcher2, pendingWidgetHolder.spanX, pendingWidgetHolder.spanY,
                        sTmpRect);
                Rect defaultPadding = AppWidgetHostView.getDefaultPaddingForWidget(launcher2,
                        pendingWidgetHolder.componentName, null);
                float density = getResources().getDisplayMetrics().density;
                final int xPaddingDips = (int) ((defaultPadding.left + defaultPadding.right) / density);
                final int yPaddingDips = (int) ((defaultPadding.top + defaultPadding.bottom) / density);

                // We need to add in the padding of the AppWidgetHostView to the
                // options
                options = new Bundle();
                options.putInt("appWidgetMinWidth", sTmpRect.left - xPaddingDips);
                options.putInt("appWidgetMinHeight", sTmpRect.top - yPaddingDips);
                options.putInt("appWidgetMaxWidth", sTmpRect.right - xPaddingDips);
                options.putInt("appWidgetMaxHeight", sTmpRect.bottom - yPaddingDips);
            } else {
                options = null;
            }
            // With a configuration activity, the options are stored on the holder now and nothing
            // is posted.
            if (info.configure != null) {
                pendingWidgetHolder.options = options;
            } else {
                // if there is no configuration activity, go directly to pick
                // widget
                addState = 0;
                configureRunnable = new Runnable() {
                    @Override
                    public void run() {
                        pendingWidgetHolder.options = options;
                    }
                };
                // Both runnables go into the view's message queue in this order and run after the
                // current event. This means the options are on the holder before addAppWidget
                // receives it.
                post(configureRunnable);

                bindRunnable = new Runnable() {
                    @Override
                    public void run() {
                        launcher2.addAppWidget(info, pendingWidgetHolder);
                    }
                };
                post(bindRunnable);
            }
        }
    }

    /**
     * With permanent false, the add is undone according to addState: queued runnables are removed,
     * any allocated widget id is released, and in state 2 the host view is taken off the drag
     * layer. With permanent true, which is a successful drop, the widget stays and only the
     * bookkeeping is reset. Both paths end with addState and boundWidgetId at -1, no pending
     * holder, and the tile selection cleared.
     */
    private void clearPendingWidget(boolean permanent) {
        if (!permanent) {
            WidgetHolder info = pendingWidgetInfo;
            pendingWidgetInfo = null;
            if (addState == 0) {
                // Removing both runnables stops the add if they have not run yet; removing a
                // callback that has already run has no effect.
                removeCallbacks(configureRunnable);
                removeCallbacks(bindRunnable);
            } else if (addState == 1) {
                // State 1: the allocated widget id is released, and the bind runnable is removed
                // in case it has not run.
                if (boundWidgetId != -1) {
                    launcher2.getAppWidgetHost().deleteAppWidgetId(boundWidgetId);
                }
                removeCallbacks(bindRunnable);
            } else if (addState == 2) {
                if (boundWidgetId != -1) {
                    launcher2.getAppWidgetHost().deleteAppWidgetId(boundWidgetId);
                }
                // info is the holder saved before the field was nulled, so its host view can still
                // be removed here.
                AppWidgetHostView hostView = info.hostView;
                launcher2.getDragLayer().removeView(hostView);
            }
        }
        addState = -1;
        boundWidgetId = -1;
        pendingWidgetInfo = null;
        PagedViewWidget.resetSelection();
    }

    @Override
    public final void cancelPendingWidget() {
        // Ignored while a widget drag is in progress, because the drag still reads
        // pendingWidgetInfo; onDrop clears it afterwards.
        if (!widgetDragging) {
            clearPendingWidget(false);
        }
    }

    /**
     * Turns a long press into a drag once the base class accepts it. App icons hand the drag to
     * the workspace. For widget tiles this code renders the drag bitmap and starts the drag
     * through dragController. That needs a loaded preview and, for a system widget, a
     * pendingWidgetInfo set by beginAddingWidget; the method returns false when either is missing.
     * It returns true otherwise, including for children of any other kind.
     */
    @Override
    protected final boolean tryStartLongPress(View child) {
        if (!super.tryStartLongPress(child)) {
            return false;
        }

        if (child instanceof PagedViewIcon) {
            // For app icons the workspace prepares the drag and records this panel as the source,
            // so onDrop is called here.
            launcher2.getWorkspace().prepareDrag(child);
            launcher2.getWorkspace().registerDragSource(child, this);
        } else {
            if (child instanceof PagedViewWidget) {
                widgetDragging = true;

                PagedViewWidget widget = (PagedViewWidget) child;
                ImageView previewView = (ImageView) widget.findViewById(R.id.widget_preview);
                ShortcutItemInfo dragInfo = (ShortcutItemInfo) child.getTag();
                // The preview has not been delivered yet, and the drag size below depends on its
                // drawable, so no drag starts.
                if (previewView.getDrawable() == null) {
                    widgetDragging = false;
                    return false;
                }
                // Compose the drag image
                final Bitmap b;
                float bitmapScale = 1f;
                Point dragLocation = null;
                if (dragInfo instanceof WidgetHolder) {
                    if (pendingWidgetInfo == null) {
                        widgetDragging = false;
                        return false;
                    }

                    WidgetHolder holder = pendingWidgetInfo;
                    final int maxWidth;
                    final int maxHeight;
                    int spanX = holder.spanX;
                    int spanY = holder.spanY;
                    // The pixel size the span would take on the workspace, which caps the drag
                    // image.
                    int[] estimate = launcher2.getWorkspace().getCellSpanPixels(spanX, spanY, true);

                    final float maxWidthScaleFactor = 1.25f;
                    int[] maxSize = estimate;
                    AppIconDrawable iconDrawable = (AppIconDrawable) previewView.getDrawable();
                    // The preview may be at most 1.25 times the tile drawable's width, and no
                    // wider than the span on the workspace. Example: a 200 px drawable and a
                    // 2-cell span 300 px wide give min(250, 300) = 250.
                    maxWidth = Math.min((int) (iconDrawable.getIntrinsicWidth() * maxWidthScaleFactor), maxSize[0]);
                    maxHeight = Math.min((int) (iconDrawable.getIntrinsicHeight() * maxWidthScaleFactor), maxSize[1]);

                    int[] preScaledWidthOut = new int[1];

                    Slog.log("apply_widget", "apply_widget_00");
                    // renderWidget returns the bitmap and writes the width it would have before
                    // scaling into preScaledWidthOut[0].
                    b = widgetPreviewRenderer.renderWidget(holder.componentName, holder.flags, holder.previewSeed,
                            spanX, spanY, maxWidth, null, preScaledWidthOut);
                    int previewWidth = preScaledWidthOut[0];
                    previewWidth = Math.min(previewWidth, widgetPreviewRenderer.getMaxWidthForSpan(spanX));
                    // The scale the drag view applies so that the bitmap shows at previewWidth.
                    // For example, a 500 px bitmap with previewWidth 250 is drawn at 0.5.
                    bitmapScale = (float) previewWidth / b.getWidth();
                    // Center the preview when it is narrower than the drawable
                    if (previewWidth < iconDrawable.getIntrinsicWidth()) {
                        // Example: a drawable 240 px wide and a preview 200 px wide give an offset
                        // of (240 - 200) / 2 = 20, so the drag image starts at x = 20.
                        int x = (iconDrawable.getIntrinsicWidth() - previewWidth)
                                / 2;
                        dragLocation = new Point(x, 0);
                    }
                    // The drag carries the pending holder, not the tile's tag, so the drop target
                    // receives the copy that has the size options attached.
                    dragInfo = holder;
                } else if (dragInfo instanceof ModuleItemInfo) {
                    // Module widgets are sized the same way, using their own spans; the preview
                    // source comes from WidgetDefaults.
                    ModuleItemInfo moduleInfo = (ModuleItemInfo) child.getTag();
                    final int maxWidth;
                    final int maxHeight;

                    int spanX = dragInfo.spanX;
                    int spanY = dragInfo.spanY;
                    int[] estimate = launcher2.getWorkspace().getCellSpanPixels(spanX, spanY, true);

                    final float maxWidthScaleFactor = 1.25f;
                    int[] maxSize = estimate;
                    AppIconDrawable iconDrawable = (AppIconDrawable) previewView.getDrawable();
                    maxWidth = Math.min((int) (iconDrawable.getIntrinsicWidth() * maxWidthScaleFactor), maxSize[0]);
                    maxHeight = Math.min((int) (iconDrawable.getIntrinsicHeight() * maxWidthScaleFactor), maxSize[1]);

                    int[] preScaledWidthOut = new int[1];

                    Slog.log("apply_widget", "apply_widget_00");
                    b = widgetPreviewRenderer.renderWidget(new ComponentName(launcher2, Launcher.class.getClass()),
                            WidgetDefaults.resolveWidgetSource(moduleInfo.widgetInfo), R.mipmap.ic_launcher_home,
                            spanX, spanY, maxWidth, null, preScaledWidthOut);

                    // renderWidget can return null for a module, and then no drag starts.
                    if (b == null) {
                        return false;
                    }
                    int previewWidth = preScaledWidthOut[0];
                    previewWidth = Math.min(previewWidth, widgetPreviewRenderer.getMaxWidthForSpan(spanX));
                    bitmapScale = (float) previewWidth / b.getWidth();
                    // Center the preview when it is narrower than the drawable
                    if (previewWidth < iconDrawable.getIntrinsicWidth()) {
                        int x = (iconDrawable.getIntrinsicWidth() - previewWidth)
                                / 2;
                        dragLocation = new Point(x, 0);
                    }
                } else {
                    // Shortcut tiles drag their icon at its own intrinsic size, drawn onto a new
                    // ARGB bitmap.
                    ActivityShortcutInfo appInfo = (ActivityShortcutInfo) child.getTag();
                    Drawable icon = iconProvider.getIcon(appInfo.iconRef);
                    b = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
                    // The bitmap is attached only while drawing and detached afterwards, so the
                    // shared canvas holds no reference when the bitmap is recycled.
                    dragCanvas.setBitmap(b);
                    dragCanvas.save();
                    WidgetPreviewRenderer.drawDrawable(icon, b, 0, 0, icon.getIntrinsicWidth(),
                            icon.getIntrinsicHeight());
                    dragCanvas.restore();
                    dragCanvas.setBitmap(null);

                    // This writes to the tile's own tag object, so the shortcut is placed as a
                    // single cell whatever spans the tag held before.
                    dragInfo.spanY = 1;
                    dragInfo.spanX = 1;
                }
                // Alpha is clipped for every drag except a system widget holder whose flags are 0.
                boolean clipAlpha = !(dragInfo instanceof WidgetHolder) || ((WidgetHolder) dragInfo).flags != 0;

                // The workspace preview gets this same-size bitmap made from b, and the drag
                // controller gets b itself. Both are recycled once startDrag returns.
                Bitmap newBitmap = Bitmap.createScaledBitmap(b, b.getWidth(), b.getHeight(),
                        false);

                launcher2.setDragActive(false);

                launcher2.getWorkspace().setDragPreview(dragInfo, newBitmap, clipAlpha);

                dragController.startDrag(previewView, b, this, dragInfo, DragController.DRAG_ACTION_DEFAULT,
                        dragLocation, bitmapScale);

                newBitmap.recycle();
                b.recycle();
            }
        }
        return true;
    }

    @Override
    public final boolean allowsPageDrag() {
        // Returns false: the pages of this panel cannot be dragged.
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels loads when the view leaves the window, so no finished task writes into pages
        // that are no longer shown.
        cancelLoadingTasks();
    }

    /**
     * Cancels preview loads and empties every page. Widget and wallpaper containers are marked
     * dirty so they load again; app pages are only cleared.
     */
    public final void resetDragState() {
        cancelLoadingTasks();
        final int pageCount = getChildCount();
        for (int i = 0; i < pageCount; ++i) {
            View view = getPageView(i);
            if (view instanceof PageContainer) {
                ((PageContainer) view).removeAllViewsOnPage();
                pageDirty.set(i, true);

            } else {
                if (view instanceof PageLayout) {
                    ((PageLayout) view).clearContents();
                }
            }
        }
    }

    /**
     * Keeps the current page when the type does not change and jumps to page 0 when it does. It
     * does not rebuild pages for the new type.
     */
    public final void setContentType(ContentType type) {
        int pageBefore;
        if (contentType == type) {
            pageBefore = getCurrentPage();
        } else {
            pageBefore = 0;
        }
        contentType = type;
        setCurrentPage(pageBefore, false);
    }

    /**
     * Must be called before pages load or items are tapped, because launcher2 and dragController
     * are used throughout. One receiver is registered four times, once per action. A single
     * unregisterReceiver call in unregisterWidgetReceiver removes all four.
     */
    public final void attachLauncher(Launcher launcher, DragController dragController) {
        launcher2 = launcher;
        this.dragController = dragController;

        // register the receiver
        launcher2.registerReceiver(widgetAddReceiver, new IntentFilter(FrameWidgetHelper.ACTION_WIDGET_CREATED));
        launcher2.registerReceiver(widgetAddReceiver, new IntentFilter(ContactWidget.SELECT_CONTACT_ACTION));
        launcher2.registerReceiver(widgetAddReceiver,
                new IntentFilter("com.kk.kkwidget.ACTION_FREE_STYLE_WIDGET_CREATE"));
        launcher2.registerReceiver(widgetAddReceiver, new IntentFilter("action_clock_view_update"));
    }

    /**
     * Holds AppWidgetProviderInfo, ResolveInfo and WidgetInfo objects, plus whatever the model
     * lists hold for the conditional entries; loadPageContent builds tiles only for those three
     * types.
     */
    ArrayList<Object> widgetItems;
    ArrayList<Object> wallpaperItems;
    /**
     * Folder entries first, then apps; setAppItems rebuilds it. Folder entries have no
     * componentName.
     */
    ArrayList<AppInfo> appItems;
    private DragController dragController;

    /**
     * Finishes a module widget add after the picker activity that onClick started reports back.
     * Every branch needs the pendingWidget that onClick set. The first three branches also require
     * the intent's widget id to equal the provider's current max item id, which is the value
     * onClick passed to the picker; other broadcasts are ignored. A drop-flagged intent places the
     * widget at the launcher's auto-placement position, otherwise the add looks for free room.
     * After the attempt, pendingWidget is cleared and an analytics event is sent.
     */
    private BroadcastReceiver widgetAddReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (TextUtils.equals(action, FrameWidgetHelper.ACTION_WIDGET_CREATED)) {
                final int appWidgetId = intent.getIntExtra(FrameWidgetHelper.EXTRA_WIDGET_ID,
                        FrameWidgetHelper.INVALID_WIDGET_ID);
                boolean needAutoLocation = intent.getBooleanExtra(FrameWidgetHelper.EXTRA_IS_DROP_WIDGET, false);

                // The long id is narrowed to int before comparing, matching the cast used when
                // onClick launched the picker.
                if (appWidgetId != (int) LauncherApp.getLauncherProvider().getMaxItemId()) {
                    return;
                }

                if (pendingWidget == null) {
                    return;
                }

                int[] location = null;
                if (needAutoLocation) {
                    // A drop-flagged widget goes to the launcher's auto-placement position; null
                    // makes addWidgetToWorkspace use {-1, -1}.
                    location = Launcher.AUTO_PLACEMENT.autoPosition;
                }

                if (addWidgetToWorkspace(pendingWidget.widgetInfo, pendingWidget, location)) {
                    // Only the frame widget tells its helper about the add, and only when the add
                    // succeeded.
                    FrameWidgetHelper.notifyWidgetAdded(launcher2, appWidgetId);
                }

                // Cleared whether or not the add succeeded, so a repeated broadcast cannot add the
                // widget twice.
                pendingWidget = null;
                HashMap<String, String> umemngStatisticeMap = new HashMap<String, String>();
                umemngStatisticeMap.put("type", "Add frame widget");
                com.umeng.analytics.MobclickAgent.onEvent(launcher2, "Widget", umemngStatisticeMap);
                return;
            } else if (TextUtils.equals(action, ContactWidget.SELECT_CONTACT_ACTION)) {
                final int appWidgetId = intent.getIntExtra(ContactWidget.EXTRA_WIDGET_ID,
                        ContactWidget.INVALID_WIDGET_ID);
                boolean needAutoLocation = intent.getBooleanExtra(ContactWidget.EXTRA_IS_DROP_WIDGET, false);

                if (appWidgetId != (int) LauncherApp.getLauncherProvider().getMaxItemId()) {
                    return;
                }

                if (pendingWidget == null) {
                    return;
                }

                int[] location = null;
                if (needAutoLocation) {
                    location = Launcher.AUTO_PLACEMENT.autoPosition;
                }

                addWidgetToWorkspace(pendingWidget.widgetInfo, pendingWidget, location);

                pendingWidget = null;
                HashMap<String, String> umemngStatisticeMap = new HashMap<String, String>();
                umemngStatisticeMap.put("type", "Add contact widget");
                com.umeng.analytics.MobclickAgent.onEvent(launcher2, "Widget", umemngStatisticeMap);
                return;
            } else if (TextUtils.equals(action, "com.kk.kkwidget.ACTION_FREE_STYLE_WIDGET_CREATE")) {
                // This action carries its id under the plain "appWidgetId" extra, and -1 when it
                // is absent.
                final int appWidgetId = intent.getIntExtra("appWidgetId", -1);

                boolean needAutoLocation = intent.getBooleanExtra(FreeStylePrefs.EXTRA_IS_DROP_WIDGET, false);

                if (appWidgetId != (int) LauncherApp.getLauncherProvider().getMaxItemId()) {
                    return;
                }

                if (pendingWidget == null) {
                    return;
                }

                int[] location = null;
                if (needAutoLocation) {
                    location = Launcher.AUTO_PLACEMENT.autoPosition;
                }

                addWidgetToWorkspace(pendingWidget.widgetInfo, pendingWidget, location);

                pendingWidget = null;
                HashMap<String, String> umemngStatisticeMap = new HashMap<String, String>();
                umemngStatisticeMap.put("type", "Add free style widget");
                com.umeng.analytics.MobclickAgent.onEvent(launcher2, "Widget", umemngStatisticeMap);
                return;
            } else if (TextUtils.equals(action, "action_clock_view_update")) {
                // The clock branch checks no widget id, so any such broadcast arriving while
                // pendingWidget is set adds it.
                boolean needAutoLocation = intent.getBooleanExtra("extra_is_drop_widget", false);

                if (pendingWidget == null) {
                    return;
                }

                int[] location = null;
                if (needAutoLocation) {
                    location = Launcher.AUTO_PLACEMENT.autoPosition;
                }

                addWidgetToWorkspace(pendingWidget.widgetInfo, pendingWidget, location);

                pendingWidget = null;
                HashMap<String, String> umemngStatisticeMap = new HashMap<String, String>();
                umemngStatisticeMap.put("type", "Add kk clock widget");
                com.umeng.analytics.MobclickAgent.onEvent(launcher2, "Widget", umemngStatisticeMap);
                return;
            }
        }
    };

    /**
     * Replaces the app list with the given apps and puts six folder entries in front, then
     * rebuilds the pages. Each entry is inserted at index 0, so the final order reverses
     * insertion: folderType 256, 257, 258, 259, 260, 261, then the apps. A null argument is
     * ignored and leaves the old list. Each call decodes all six preview bitmaps again.
     */
    public final void setAppItems(ArrayList<AppInfo> apps) {
        if (apps == null) {
            return;
        }

        if (appItems != null) {
            appItems.clear();
            appItems.addAll(apps);
        } else {
            appItems = new ArrayList<AppInfo>(apps);
        }
        AppInfo toolBoxFolder = new AppInfo();
        toolBoxFolder.title = getResources().getString(R.string.kk_tool_box_widget_title);
        toolBoxFolder.iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_mode_tool_box_preview);
        toolBoxFolder.folderType = 261;
        appItems.add(0, toolBoxFolder);

        AppInfo gameBoostFolder = new AppInfo();
        gameBoostFolder.title = getResources().getString(R.string.editmode_gameboost_folder_title);
        gameBoostFolder.iconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.edit_mode_game_boost_folder_preview);
        gameBoostFolder.folderType = 260;
        appItems.add(0, gameBoostFolder);

        AppInfo mostUseFolder = new AppInfo();
        mostUseFolder.title = getResources().getString(R.string.editmode_mostuse_folder_title);
        mostUseFolder.iconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.edit_mode_most_use_folder_preview);
        mostUseFolder.folderType = 259;
        appItems.add(0, mostUseFolder);

        AppInfo privateFolder = new AppInfo();
        privateFolder.title = getResources().getString(R.string.editmode_private_folder_title);
        privateFolder.iconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.edit_mode_private_folder_preview);
        privateFolder.folderType = 258;
        appItems.add(0, privateFolder);

        AppInfo superfolder = new AppInfo();
        superfolder.title = getResources().getString(R.string.editmode_super_folder_title);
        superfolder.iconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.edit_mode_super_folder_preview);
        superfolder.folderType = 257;
        appItems.add(0, superfolder);

        AppInfo folder = new AppInfo();
        folder.title = getResources().getString(R.string.pref_folder_title);
        folder.iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_mode_folder_preview);
        folder.folderType = 256;
        appItems.add(0, folder);

        // Recomputes page counts and reloads, or requests a layout if the first setup has not
        // happened yet.
        refreshPages();
    }

    /**
     * Dispatches taps on app tiles and on widget or wallpaper tiles. App tiles with itemType 1 are
     * folder entries, handled by folderType; every other app tile adds a shortcut to the current
     * screen. Widget-style tiles branch on their tag: modules by id and wallpapers by type.
     * Exceptions in those two branches are caught and dropped, and every widget or wallpaper tile
     * then plays a short bounce.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof PagedViewIcon) {
            AppInfo appInfo = (AppInfo) v.getTag();
            if (appInfo.itemType == 1) {
                boolean hasApp = false;
                int folderTag = appInfo.folderType;
                // Opens the app chooser with no preselected apps, the stored folder packages as a
                // filter, and request code 35; no folder is created here.
                if (folderTag == 256) {
                    ArrayList<ComponentName> appsComponents = new ArrayList<ComponentName>();
                    ChoseAppsActivity.startWithFilter(launcher2, appsComponents,
                            SettingsHelper.getAppsFolderPackages(launcher2),
                            launcher2.getString(R.string.select_drawer_folder_apps_title), 35);

                    HashMap<String, String> umemngStatisticeMap = new HashMap<String, String>();
                    umemngStatisticeMap.put("type", "Apps_Folder");
                    com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", umemngStatisticeMap);
                } else if (folderTag == 257) {

                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(launcher2);
                    boolean isEverIntro = prefs.getBoolean(superFolderIntroKey, false);

                    // The first tap only shows the intro. The acknowledgement is stored from the
                    // dialog button and hasApp stays false, so the folder flow needs a second tap.
                    if (!isEverIntro) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(launcher2,
                                R.style.HoloLightAlertDialog);
                        builder.setTitle(R.string.editmode_super_folder_title).setMessage(
                                R.string.super_folder_intro_text);

                        builder.setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefs.edit().putBoolean(superFolderIntroKey, true).commit();
                            }
                        });
                        AlertDialog loadingAlertDialog = builder.create();
                        loadingAlertDialog.setCancelable(false);
                        loadingAlertDialog.setCanceledOnTouchOutside(false);
                        loadingAlertDialog.show();
                    } else {
                        hasApp = true;
                    }

                    if (hasApp) {
                        // The chooser opens only when the premium key check passes; otherwise the
                        // premium dialog is shown. The chooser uses request code 36.
                        if (!AppUtils.isKeyValid(launcher2, "com.pelvozo.launcher.prokey",
                                "com.pelvozo.launcher.PREMIUN_KEY")) {
                            AppUtils.showPremiumDialog(launcher2);
                        } else {
                            LauncherSetting.logEvent("EditModePagedView", "AddSuperFolder", launcher2);
                            ArrayList<ComponentName> appsComponents = new ArrayList<ComponentName>();
                            ChoseAppsActivity.startWithFilter(launcher2, appsComponents,
                                    SettingsHelper.getAppsFolderPackages(launcher2),
                                    launcher2.getString(R.string.select_drawer_folder_apps_title), 36);
                        }
                    }

                    HashMap<String, String> umemngStatisticeMap = new HashMap<String, String>();
                    umemngStatisticeMap.put("type", "Apps_Superfolder");
                    com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", umemngStatisticeMap);
                } else if (folderTag == 258) {

                    // Three outcomes: a notice if the feature is off in settings, a notice if such
                    // a folder already exists, otherwise the app chooser preselected with the
                    // stored folder components and request code 69.
                    if (!SettingsHelper.isPrivateFolderEnabled(launcher2)) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(launcher2,
                                R.style.HoloLightAlertDialog);
                        builder.setTitle(R.string.notice);
                        builder.setMessage(R.string.private_folder_enable_dialog_msg);
                        builder.setPositiveButton(launcher2.getString(R.string.ok), null);
                        builder.show();
                    } else if (LauncherModel.hasPrivateFolder()) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(launcher2,
                                R.style.HoloLightAlertDialog);
                        builder.setTitle(R.string.notice);
                        builder.setMessage(R.string.private_folder_ishave_dialog_msg);
                        builder.setPositiveButton(launcher2.getString(R.string.got_it), null);
                        builder.show();
                    } else {
                        String privateFolderApps = SettingsHelper.getFolderComponents(launcher2);
                        // The stored component string is parsed into the list of preselected
                        // components.
                        ChoseAppsActivity.startWithFilter(launcher2, AppUtils.parseComponentList(privateFolderApps),
                                null, launcher2.getString(R.string.pref_common_select_application_title), 69);
                    }

                    HashMap<String, String> umemngStatisticeMap = new HashMap<String, String>();
                    umemngStatisticeMap.put("type", "Apps_PrivateFolder");
                    com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", umemngStatisticeMap);
                } else if (folderTag == 259) {

                    // Unless such a folder already exists, this builds one right away in the first
                    // free 1x1 cell of the current screen. It is filled from FavoriteManager's
                    // list, walked from the end, and skips blank strings and anything hidden by
                    // package or by component. If that leaves it empty, every component item with
                    // container -101 that is not already in a folder is added instead.
                    if (LauncherModel.hasMostUseFolder()) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(launcher2,
                                R.style.HoloLightAlertDialog);
                        builder.setTitle(R.string.notice);
                        builder.setMessage(R.string.mostuse_folder_ishave_dialog_msg);
                        builder.setPositiveButton(launcher2.getString(R.string.got_it), null);
                        builder.show();
                    } else {
                        List<String> hq = FavoriteManager.getInstance(launcher2).getLeastUsedComponents();
                        Workspace workspace = launcher2.getWorkspace();
                        int current = workspace.getCurrentScreenId();
                        // A current screen id of -1 falls back to the default screen index.
                        int currentPage = current == -1 ? workspace.getDefaultScreenIndex() : current;
                        CellLayout mContent = (CellLayout) workspace.getChildAt(currentPage);
                        long screenId = workspace.getScreenIdFor(mContent);

                        // With a negative screen id nothing happens, not even a message.
                        if (screenId >= 0) {
                            int[] targetSpan = new int[2];

                            if (mContent.findCellForSpan(targetSpan, 1)) {
                                int cellX = targetSpan[0];
                                int cellY = targetSpan[1];
                                FolderIcon fi = launcher2.getFolderIcon(mContent, screenId, cellX, cellY);
                                String hiddenPkgs = SettingsHelper.getAppsFolderPackages(launcher2);
                                String hiddenComps = SettingsHelper.getFolderComponents(launcher2);
                                for (int j = hq.size() - 1; j >= 0; j--) {
                                    if (!hq.get(j).isEmpty()) {
                                        ComponentName cm = ComponentName.unflattenFromString(hq.get(j));
                                        ComponentItemInfo appInfo0 = new ComponentItemInfo(cm, iconProvider);
                                        // Hidden packages are stored as a ';'-separated list, and
                                        // the leading ';' lets the first entry match too. Example:
                                        // hidden "a.b;c.d;" and package "a.b" give ";a.b;c.d;",
                                        // which contains ";a.b;". Components match on their
                                        // flattened name followed by ';'.
                                        if (!(";" + hiddenPkgs).contains(";" + cm.getPackageName() + ";")
                                                && !hiddenComps.contains(cm.flattenToString() + ";")) {
                                            fi.addItem(appInfo0);
                                        }
                                    }
                                }
                                if (fi.getInfo().contents.size() == 0) {
                                    for (int i = 0; i < LauncherModel.allItems.size(); i++) {
                                        ItemInfo info = LauncherModel.allItems.get(i);
                                        if (info instanceof ComponentItemInfo && info.container == -101L
                                                && !launcher2.isItemInFolder((ComponentItemInfo) info)) {
                                            fi.addItem(new ComponentItemInfo(info.getIntent().getComponent(),
                                                    iconProvider));
                                        }
                                    }
                                }
                                // Returning here skips the out-of-space message below, which is
                                // reached only when no free cell was found.
                                return;
                            }
                            launcher2.showOutOfSpaceMessage(false);
                        }
                    }
                } else if (folderTag == 260) {

                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(launcher2);
                    boolean isEverIntro = prefs.getBoolean(gameBoostIntroKey, false);
                    if (!isEverIntro) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(launcher2,
                                R.style.HoloLightAlertDialog);
                        builder.setTitle(R.string.notice).setMessage(R.string.editmode_gameboost_folder_msg);

                        builder.setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefs.edit().putBoolean(gameBoostIntroKey, true).commit();
                            }
                        });
                        AlertDialog loadingAlertDialog = builder.create();
                        loadingAlertDialog.setCancelable(false);
                        loadingAlertDialog.setCanceledOnTouchOutside(false);
                        loadingAlertDialog.show();
                    } else {
                        hasApp = true;
                    }

                    if (hasApp) {

                        // If the settings already list game folder items, only a notice is shown
                        // and no scan starts.
                        if (SettingsHelper.getGameFolderItems(launcher2).length > 0) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(launcher2,
                                    R.style.HoloLightAlertDialog);
                            builder.setTitle(R.string.notice);
                            builder.setMessage(R.string.game_folder_exist);
                            builder.setPositiveButton(launcher2.getString(R.string.got_it), null);
                            builder.show();
                        } else {
                            final ProgressDialog loadingAlertDialog = new ProgressDialog(launcher2,
                                    R.style.HoloLightAlertDialog);
                            loadingAlertDialog.setMessage(getResources().getString(R.string.please_wait));
                            loadingAlertDialog.show();
                            // Made non-cancelable after show, so the dialog stays until
                            // onPostExecute dismisses it.
                            loadingAlertDialog.setCancelable(false);
                            AsyncTask task = new AsyncTask() {

                                @Override
                                protected Object doInBackground(Object... params) {
                                    LauncherProvider sql = LauncherApp.getLauncherProvider();

                                    ArrayList<ComponentName> gameApps = new ArrayList<ComponentName>();
                                    if (sql != null) {

                                        for (AppInfo info : appItems) {
                                            if (info.componentName != null
                                                    && sql.containsPackage(info.componentName.getPackageName())) {
                                                gameApps.add(info.componentName);
                                            }
                                        }
                                    }
                                    return gameApps;
                                }

                                @Override
                                protected void onPostExecute(Object result) {
                                    // Runs on the UI thread: it closes the wait dialog and hands
                                    // the collected components, possibly none, to the launcher.
                                    ArrayList<ComponentName> gameApps = (ArrayList<ComponentName>) result;
                                    loadingAlertDialog.dismiss();
                                    launcher2.addItems(gameApps);
                                }

                            };
                            // Runs on the shared thread pool rather than the default serial
                            // executor.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
                        }
                    }

                    HashMap<String, String> umemngStatisticeMap = new HashMap<String, String>();
                    umemngStatisticeMap.put("type", "Apps_GameBoostFolder");
                    com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", umemngStatisticeMap);
                } else if (folderTag == 261) {
                    // Builds five tool shortcuts that point into this launcher's own package and
                    // shows them in a list; nothing is placed on the workspace here.
                    Resources res = launcher2.getResources();
                    ArrayList<ComponentItemInfo> shortcuts = new ArrayList<ComponentItemInfo>();
                    // Battery monitor
                    ComponentItemInfo batteryMonitor = new ComponentItemInfo();
                    batteryMonitor.setIcon(BitmapUtils.createIconBitmap(res.getDrawable(R.drawable.ic_battery_icon),
                            launcher2));
                    batteryMonitor.title = res.getString(R.string.kk_battery);
                    batteryMonitor.intent = AppUtils.createIntent(launcher2.getPackageName(), "kk_battery");
                    shortcuts.add(batteryMonitor);

                    // Data usage
                    ComponentItemInfo apnSwitch = new ComponentItemInfo();
                    apnSwitch.setIcon(BitmapUtils.createIconBitmap(res.getDrawable(R.drawable.ic_tool_box_data_usage),
                            launcher2));
                    apnSwitch.title = res.getString(R.string.kk_switch_apnswitch);
                    apnSwitch.intent = AppUtils.createIntent(launcher2.getPackageName(), "kk_usage_data");
                    shortcuts.add(apnSwitch);

                    // Apps manager
                    ComponentItemInfo appsManager = new ComponentItemInfo();
                    appsManager.setIcon(BitmapUtils.createIconBitmap(res.getDrawable(R.drawable.ic_tool_box_app_manage),
                            launcher2));
                    appsManager.title = res.getString(R.string.menu_appsmanager);
                    appsManager.intent = AppUtils.createIntent(launcher2.getPackageName(), "kk_apps_manager");
                    shortcuts.add(appsManager);

                    // User guide
                    ComponentItemInfo help = new ComponentItemInfo();
                    help.setIcon(BitmapUtils.createIconBitmap(res.getDrawable(R.drawable.ic_user_guide), launcher2));
                    help.title = res.getString(R.string.kkhelp_app_name);
                    help.intent = AppUtils.createIntent(launcher2.getPackageName(), "kk_help");
                    shortcuts.add(help);

                    // Import from other launchers
                    ComponentItemInfo importicon = new ComponentItemInfo();
                    importicon.setIcon(BitmapUtils.createIconBitmap(res.getDrawable(R.drawable.ic_import_from_others),
                            launcher2));
                    importicon.title = res.getString(R.string.kk_import_desktop_widget);
                    importicon.intent = AppUtils.createIntent(launcher2.getPackageName(), "kk_import");
                    shortcuts.add(importicon);

                    launcher2.showToolList(shortcuts);
                }
            } else {
                // Any other app tile adds its intent as a shortcut, with container -100, in the
                // first free 1x1 cell of the current screen. With no free cell the out-of-space
                // message shows; a negative screen id does nothing.
                final Intent shortcut = appInfo.intent;

                Workspace workspace = launcher2.getWorkspace();
                int current = workspace.getCurrentScreenId();
                int currentPage = current == -1 ? workspace.getDefaultScreenIndex() : current;
                CellLayout mContent = (CellLayout) workspace.getChildAt(currentPage);
                long screenId = workspace.getScreenIdFor(mContent);

                if (screenId >= 0) {
                    int[] targetSpan = new int[2];

                    if (mContent.findCellForSpan(targetSpan, 1)) {
                        int cellX = targetSpan[0];
                        int cellY = targetSpan[1];
                        launcher2.addShortcut(shortcut, -100L, screenId, cellX, cellY);
                    } else {
                        launcher2.showOutOfSpaceMessage(false);
                    }
                }
            }
        } else {
            if (v instanceof PagedViewWidget) {

                Object tag = v.getTag();
                if (tag instanceof ModuleItemInfo) {
                    try {
                        // Ids -1000 to -1005 open a list, create a shortcut or open a store page.
                        // 8087, 8088, 8091 and 8090 check for room and then open a picker whose
                        // result the receiver adds. 8089 and 8092 are added directly, and any
                        // other id goes to addWidgetToWorkspace.
                        switch (((ModuleItemInfo) tag).widgetInfo.id) {
                            case -1000: {
                                launcher2.showSystemWidgets();
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("type", "Widget_SystemWidget");
                                com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", map);
                            }
                                break;
                            case -1001: {
                                launcher2.showSystemActions();

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("type", "Widget_SystemAction");
                                com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", map);
                            }
                                break;
                            case -1002: {
                                GestureConfig.createKKShortcut(launcher2, launcher2.getWorkspace());
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("type", "Widget_KKShortcut");
                                com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", map);
                            }
                                break;
                            case -1003: {
                                AppUtils.openMarketPage(launcher2, "com.kk.superwidget");
                                HashMap<String, String> umemngStatisticeMap = new HashMap<String, String>();
                                umemngStatisticeMap.put("type", "Widget_NoKKSuperWidget");
                                com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", umemngStatisticeMap);
                            }
                                break;
                            case -1004: {
                                AppUtils.openMarketPage(launcher2,
                                        "play.google.com/store/apps/developer?id=AlphaDroid");
                                HashMap<String, String> umemngStatisticeMap = new HashMap<String, String>();
                                umemngStatisticeMap.put("type", "Widget_NoKKDashclockWidget");
                                com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", umemngStatisticeMap);
                            }
                                break;
                            case -1005: {
                                AppUtils.openMarketPage(launcher2, "com.kk.calendar");
                                HashMap<String, String> umemngStatisticeMap = new HashMap<String, String>();
                                umemngStatisticeMap.put("type", "Widget_NoKKCalendarWidget");
                                com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", umemngStatisticeMap);
                            }
                                break;
                            case 8087: {
                                // pendingWidget stays set for widgetAddReceiver, which adds the
                                // widget after the picker reports back. If there is no room, the
                                // picker is not opened, but pendingWidget remains set.
                                pendingWidget = (ModuleItemInfo) tag;
                                boolean placeted = placeWidgetOnWorkspace(pendingWidget.spanX, pendingWidget.spanY,
                                        pendingWidget.spanX, pendingWidget.spanY);
                                if (!placeted) {
                                    break;
                                }
                                // The provider's current max item id is the id the receiver later
                                // compares against the broadcast.
                                SelectRahmenActivity.launch(launcher2,
                                        (int) LauncherApp.getLauncherProvider().getMaxItemId(), false);
                            }
                                break;
                            case 8088: {
                                pendingWidget = (ModuleItemInfo) tag;
                                boolean placeted = placeWidgetOnWorkspace(pendingWidget.spanX, pendingWidget.spanY,
                                        pendingWidget.minSpanX, pendingWidget.minSpanY);
                                if (!placeted) {
                                    break;
                                }
                                ContactsSelectActivity.launch(launcher2,
                                        (int) LauncherApp.getLauncherProvider().getMaxItemId(), false, false);
                            }
                                break;
                            case 8089: {
                                boolean added = addWidgetToWorkspace(((ModuleItemInfo) tag).widgetInfo,
                                        (ModuleItemInfo) tag, null/* location */);
                                if (added) {
                                    HashMap<String, String> umemngStatisticeMap = new HashMap<String, String>();
                                    umemngStatisticeMap.put("type", "Widget_KKSwitchWidget");
                                    com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", umemngStatisticeMap);
                                }
                            }
                                break;
                            case 8091: {
                                pendingWidget = (ModuleItemInfo) tag;
                                boolean placeted = placeWidgetOnWorkspace(pendingWidget.spanX, pendingWidget.spanY,
                                        pendingWidget.spanX, pendingWidget.spanY);
                                if (!placeted) {
                                    break;
                                }
                                FreeStyleSelectStyleActivity.launch(launcher2,
                                        (int) LauncherApp.getLauncherProvider().getMaxItemId(), false);
                            }
                                break;
                            case 8090: {
                                pendingWidget = (ModuleItemInfo) tag;
                                boolean placeted = placeWidgetOnWorkspace(pendingWidget.spanX, pendingWidget.spanY,
                                        pendingWidget.spanX, pendingWidget.spanY);
                                if (!placeted) {
                                    break;
                                }
                                // The clock picker is started with 101 rather than an item id; the
                                // receiver's clock branch checks no id.
                                ClockSettingActivity.launch(launcher2, 101, false);
                            }
                                break;
                            case 8092: {
                                boolean added = addWidgetToWorkspace(((ModuleItemInfo) tag).widgetInfo,
                                        (ModuleItemInfo) tag, null/* location */);
                                if (added) {
                                    // After a successful add, this broadcast is sent so that
                                    // listeners can refresh.
                                    Intent i = new Intent("com.pelvozo.launcher.ACTION_KK_BOOST_CLEAR_UPDATA");
                                    launcher2.sendBroadcast(i);
                                    HashMap<String, String> umemngStatisticeMap = new HashMap<String, String>();
                                    umemngStatisticeMap.put("type", "Widget_KKBoost");
                                    com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", umemngStatisticeMap);
                                }
                            }
                                break;
                            default:
                                // Any other module id is added directly with its own tag;
                                // addWidgetToWorkspace casts the tag to ModuleItemInfo.
                                addWidgetToWorkspace(((ModuleItemInfo) tag).widgetInfo, tag, null/* location */);
                                break;
                        }
                    } catch (Exception ex) {
                    }

                } else

                if (tag instanceof KKLiveWallpaper.WallpaperItem) {
                    try {
                        KKLiveWallpaper.WallpaperItem wallpaperItem = (KKLiveWallpaper.WallpaperItem) tag;

                        HashMap<String, String> map = new HashMap<String, String>();

                        // Type 48 shows the wallpaper grid, 49 opens the system chooser, 50 a
                        // color picker, 51 to 53 the store when the wallpaper package is missing,
                        // and 54 starts a service; other types only get the bounce below.
                        switch (wallpaperItem.type) {
                            case 48:
                                launcher2.showWallpaperGrid();

                                map.clear();
                                map.put("type", "Wallpaper_SystemGird");
                                com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", map);
                                break;
                            case 49:
                                Intent chooseIntent = new Intent(Intent.ACTION_SET_WALLPAPER);
                                launcher2.startActivity(Intent.createChooser(chooseIntent,
                                        launcher2.getString(R.string.select_wallpaper)));

                                map.clear();
                                map.put("type", "Wallpaper_SystemList");
                                com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", map);
                                break;
                            case 50:
                                int selectedColor = SettingsHelper.getSelectedColor(launcher2);
                                // The picker opens at the saved color; the color the user chooses
                                // is passed to changeToSolidColor.
                                com.android.colorpicker.b dialog = new com.android.colorpicker.b(
                                        launcher2, selectedColor, true, 0xffffff);
                                dialog.b();
                                dialog.a();
                                dialog.a(new com.android.colorpicker.b.a() {
                                    public void a(int color) {
                                        launcher2.changeToSolidColor(color);
                                    }
                                });
                                dialog.show();

                                map.clear();
                                map.put("type", "Wallpaper_KKColor");
                                com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", map);
                                break;
                            case 51:
                            case 52:
                            case 53:
                                // When the package is installed, nothing happens here beyond the
                                // analytics event.
                                if (!AppUtils.isPackageInstalled(launcher2, "com.kk.wallpaper")) {
                                    AppUtils.openMarketPage(launcher2, "com.kk.wallpaper");
                                }

                                if (wallpaperItem.type == 51) {
                                    map.clear();
                                    map.put("type", "Wallpaper_BlurLive");
                                    com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", map);
                                } else if (wallpaperItem.type == 52) {
                                    map.clear();
                                    map.put("type", "Wallpaper_MultiLive");
                                    com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", map);
                                } else if (wallpaperItem.type == 53) {
                                    map.clear();
                                    map.put("type", "Wallpaper_ParallaxLive");
                                    com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", map);
                                }
                                break;
                            case 54:
                                AppUtils.startService(launcher2, TransparentWpaperService.class);

                                map.clear();
                                map.put("type", "Wallpaper_TransLive");
                                com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", map);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception ex) {
                    }
                }

                // Every widget or wallpaper tile tap, whatever the branch did, moves the preview
                // down by dragViewOffsetY over 125 ms and back over 100 ms, with both steps
                // accelerating.
                float offset = getResources().getDimensionPixelSize(R.dimen.dragViewOffsetY);
                ImageView previewImageView = (ImageView) v.findViewById(R.id.widget_preview);

                AnimatorSet bounceAnimatorSet;
                ValueAnimator bounceAnim, punchBack;

                bounceAnimatorSet = AnimatorHelper.createAnimatorSet();
                bounceAnim = AnimatorHelper.ofFloat(previewImageView, "translationY", offset);
                bounceAnim.setDuration(125);

                punchBack = AnimatorHelper.ofFloat(previewImageView, "translationY", 0f);
                punchBack.setDuration(100);

                bounceAnimatorSet.play(bounceAnim).before(punchBack);
                bounceAnimatorSet.setInterpolator(new AccelerateInterpolator());
                bounceAnimatorSet.start();

                // Tapping a system widget from either of these two packages does not add it. The
                // toast asks for a long press, and cancelling the previous toast keeps repeated
                // taps from queuing toasts.
                if (tag instanceof WidgetHolder) {
                    WidgetHolder holder = (WidgetHolder) tag;
                    if (TextUtils.equals(holder.componentName.getPackageName(), "com.kk.superwidget")
                            || TextUtils.equals(holder.componentName.getPackageName(),
                                    "play.google.com/store/apps/developer?id=AlphaDroid")) {

                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(launcher2, R.string.long_press_widget_to_add, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }
        }
    }

    /**
     * Adds a module widget to the current workspace screen with container -100, at location, or at
     * {-1, -1} when location is null. It returns false without adding when the screen id is
     * negative, otherwise it returns the launcher's result. tag must be a ModuleItemInfo, or the
     * cast throws. For the known ids an analytics event is sent even when the add fails.
     */
    private boolean addWidgetToWorkspace(WidgetInfo widgetInfo, Object tag, int[] location) {
        int[] span = new int[] { widgetInfo.spanX, widgetInfo.spanY };

        Workspace workspace = launcher2.getWorkspace();
        int current = workspace.getCurrentScreenId();
        int currentPage = current == -1 ? workspace.getDefaultScreenIndex() : current;
        CellLayout mContent = (CellLayout) workspace.getChildAt(currentPage);
        long screenId = workspace.getScreenIdFor(mContent);

        if (screenId < 0) {
            return false;
        }

        if (location == null) {
            location = new int[] { -1, -1 };
        }

        boolean added = launcher2.addWidget((ModuleItemInfo) tag, -100L, screenId, location, span);

        String extraName = null;
        // Maps the widget id to an event name; 8088 and unknown ids send no event.
        switch (widgetInfo.id) {
            case 8080:
                extraName = "KKCleaner";
                break;
            case 8081:
                extraName = "KKSearch";
                break;
            case 8082:
                extraName = "KKPicks";
                break;
            case 8083:
                extraName = "KKWeather";
                break;
            case 8087:
                extraName = "KKFrame";
                break;
            case 8088:
                break;
            case 8089:
                extraName = "KKSwitch";
                break;
            case 8090:
                extraName = "KKAnalogClock";
                break;
            case 8091:
                extraName = "KKFreeStyle";
                break;
            case 8092:
                extraName = "KKBoost";
                break;
            case 8093:
                extraName = "KKDigitalClock";
                break;
            default:
                break;
        }
        if (extraName != null) {
            HashMap<String, String> umemngStatisticeMap = new HashMap<String, String>();
            umemngStatisticeMap.put("type", "Widget_" + extraName);
            com.umeng.analytics.MobclickAgent.onEvent(launcher2, "EditModePageView", umemngStatisticeMap);
        }
        return added;
    }

    /**
     * Static, so code with no panel instance can show the notice that the folder cannot be
     * removed.
     */
    public static void showPrivateFolderRemoveDialog(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.HoloLightAlertDialog);
        builder.setTitle(R.string.notice);
        builder.setMessage(R.string.private_folder_unremove_dialog_msg);
        builder.setPositiveButton(context.getString(R.string.got_it), null);
        builder.show();
    }

    /**
     * syncPages, loadPageContent and getPageIndicatorText each handle all four values.
     */
    public enum ContentType {
        SETTING, WIDGET, APP, WALLPAPER
    }

    /**
     * Created on the first setup measure in onMeasure and shared by every tile binding and preview
     * load.
     */
    WidgetPreviewRenderer widgetPreviewRenderer;
    /**
     * The module waiting for a picker result, set in onClick and cleared by widgetAddReceiver.
     */
    ModuleItemInfo pendingWidget;
    Launcher launcher2;
    PagedViewCellLayout cellLayout;

    @Override
    public final void onTouchCancel() {
    }

    /**
     * Called when a drag from this panel ends. A fling-to-delete returns at once and leaves the
     * pending widget and widgetDragging unchanged. Drag mode exits on every failed drop, and on a
     * successful drop onto anything other than the workspace or the delete area. After a failed
     * drop on the workspace with no room for the item's span on the drop screen, the out-of-space
     * message shows, and the drag object is told not to keep the item. The pending widget is then
     * kept on success or undone on failure.
     */
    @Override
    public final void onDrop(View target, DropTarget.DragObject dragObject, boolean isFlingToDelete,
            boolean success) {

        if (isFlingToDelete) {
            return;
        }

        if (success) {
            if (target != launcher2.getWorkspace() && !(target instanceof DeleteDropTarget)) {
                this.launcher2.exitDragMode();
            }
        } else {
            this.launcher2.exitDragMode();
        }

        this.launcher2.setDragEnabled(false, false);
        if (!success) {
            boolean overlap = false;
            // only check for room when the drop target is the workspace
            if (target instanceof Workspace) {
                Workspace currentWorkspace = (Workspace) target;
                int screen = this.launcher2.getDropScreen();
                CellLayout newLayout = (CellLayout) currentWorkspace.getChildAt(screen);
                ItemInfo info = (ItemInfo) dragObject.dragInfo;
                if (newLayout != null) {
                    CellLayout.prepareItem(info);
                    // prepareItem runs before the room check so the item's spans are ready;
                    // findCellAt gets no output array, because only the yes or no answer is
                    // needed.
                    if (!newLayout.findCellAt(null, info.spanX, info.spanY)) {
                        overlap = true;
                    }
                }
            }

            if (overlap) {
                this.launcher2.showOutOfSpaceMessage(false);
            }

            dragObject.keepItem = false;
        }
        // success decides whether the widget add is kept or undone.
        clearPendingWidget(success);
        widgetDragging = false;
    }

    /**
     * Reprioritizes loads while pages scroll. A task whose page is at or beyond the current page
     * in the scroll direction gets getPreviewPriority; every other task gets 19. The test reads
     * the nextPage and currentPage fields, not the parameters.
     */
    @Override
    protected final void onPageScrollUpdate(int swipeDirection, final int oldPage, final int newPage) {
        super.onPageScrollUpdate(swipeDirection, oldPage, newPage);

        for (LoadTask task : loadingTasks) {
            final int index = task.taskId;
            if ((nextPage > currentPage && index >= currentPage) || (nextPage < currentPage && index <= currentPage)) {
                final int priority = getPreviewPriority(index);
                task.setPriority(priority);
            } else {
                task.setPriority(19);
            }
        }
    }

    private static void setChildrenVisibility(ViewGroup vg, int v) {
        int count = vg.getChildCount();
        for (int i = 0; i < count; i++) {
            // Sets the visibility of every direct child.
            vg.getChildAt(i).setVisibility(v);
        }
    }

    /**
     * This method loads the contents of the specified page.
     * 
     * @param page
     *            The page to be loaded.
     */
    private void loadAppPage(int page) {
        // Fills an app page with its slice of appItems in row-major order. Example on the 4x3
        // grid: page 1 covers indices 12 to 23, or fewer at the end. Index 17 is the sixth slot
        // (iconIndex 5), so x = 5 % 4 = 1 and y = 5 / 4 = 1. In a right-to-left layout x mirrors
        // to 4 - 1 - 1 = 2. The page view must exist, so syncPages must have run for APP.
        final boolean isRtl = isLayoutRtl();
        final int columnCount = cellCountX;
        final int numItemsPerPage = cellCountY * columnCount;
        final int startIndex = page * numItemsPerPage;
        int endIndex = Math.min(startIndex + numItemsPerPage, appItems.size());
        if (page > 0) {
            endIndex = Math.min(startIndex + numItemsPerPage, appItems.size());
        }

        // add elements into page
        PageLayout pageLayout = (PageLayout) getPageView(page);
        pageLayout.clearContents();

        // Resources
        Resources res = launcher2.getResources();

        for (int i = startIndex; i < endIndex; ++i) {
            // Get app info
            AppInfo info = null;
            // An index past the end of the list or a null entry is skipped instead of failing the
            // whole page.
            try {
                info = appItems.get(i);
            } catch (final Exception ex) {
            }
            if (info == null) {
                continue;
            }
            info.loadState = 0;

            // Render the application icon
            PagedViewIcon icon = (PagedViewIcon) inflater.inflate(R.layout.apps_customize_application, pageLayout,
                    false);
            icon.bindAppInfo(info, this);

            icon.setOnClickListener(this);
            icon.setOnKeyListener(this);

            icon.setTextColor(res.getColor(android.R.color.white));

            int iconIndex = (i - startIndex);
            int x = iconIndex % cellCountX;
            int y = iconIndex / cellCountX;
            if (isRtl) {
                x = cellCountX - x - 1;
            }

            CellLayout.LayoutParams lp = new CellLayout.LayoutParams(x, y, 1, 1);

            // The icon goes into the cell given by lp, and the item's list index i is passed along
            // with it.
            pageLayout.addPageItem(icon, -1, i, lp, false);
        }

        // Layers are updated once the page has its icons.
        updateLayerTypes();
    }

    private int computePageDistance(int index) {
        // While a scroll is under way, nextPage is the reference page; otherwise currentPage is.
        final int currentPage = (nextPage >= 0) ? nextPage : this.currentPage;
        int distance = Integer.MAX_VALUE;
        for (final LoadTask task : loadingTasks) {
            distance = Math.abs(task.taskId - currentPage);
        }

        int minDistanceFromCurrentPage = Math.abs(index - currentPage);
        // The result is never negative, because Math.min caps the amount subtracted at the page's
        // own distance.
        return minDistanceFromCurrentPage - Math.min(minDistanceFromCurrentPage, distance);
    }

    /**
     * Returns 1 when computePageDistance gives 0, and 19 for any positive distance.
     */
    final int getPreviewPriority(int index) {
        final int distance = computePageDistance(index);
        if (distance > 0) {
            if (distance <= 1) {
                return 19;
            } else {
                return 19;
            }
        }
        return 1;
    }

    /**
     * Starts a background preview load for one widget page. It first cancels and drops tasks whose
     * page lies outside the prefetch window around currentPage, and reprioritizes the rest. The
     * new task waits 200 ms per unit of computePageDistance before rendering. Its completion
     * listener removes it from loadingTasks and, unless it was cancelled, applies the bitmaps.
     */
    private void prepareLoadWidgetPreviewsTask(int page, ArrayList<Object> items, int cellWidth, int cellHeight) {
        // Drop tasks that are outside the prefetch range, and reprioritize
        // the rest
        Iterator<LoadTask> iter = loadingTasks.iterator();
        while (iter.hasNext()) {
            LoadTask task = iter.next();
            int taskPage = task.taskId;
            if (taskPage >= getPrefetchStart(currentPage) && taskPage <= getPrefetchEnd(currentPage)) {
                task.setPriority(getPreviewPriority(taskPage));
                continue;
            }
            task.cancel(false);
            iter.remove();
        }

        // Example: a distance of 2 waits 400 ms, and a distance of 0 starts at once.
        final int sleepMs = Math.max(0, computePageDistance(page) * 200);
        LoadRequest data = new LoadRequest(page, items, cellWidth, cellHeight, new TaskListener() {
            @Override
            public void run(LoadTask task, LoadRequest pageData) {
                try {
                    // If the sleep is interrupted, the render starts early.
                    Thread.sleep(sleepMs);
                } catch (InterruptedException e) {
                }
                loadWidgetPreviewsInBackground(task, pageData);
            }
        }, new TaskListener() {
            @Override
            public void run(LoadTask task, LoadRequest pageData) {
                // The task leaves the list before the cancel check, so a cancelled task is removed
                // as well.
                loadingTasks.remove(task);
                if (task.isCancelled()) {
                    return;
                }
                onSyncWidgetPageItems(pageData);
            }
        }, widgetPreviewRenderer);
        LoadTask task = new LoadTask(page, LoadRequest.Type.LoadWidgetPreviewData);
        // The priority is set before the task starts, so it applies from the first preview.
        task.setPriority(getPreviewPriority(page));
        // Runs on the shared pool, so several pages can render at the same time.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LoadRequest[] { data });
        loadingTasks.add(task);
    }

    /**
     * Measures a page with at most the content size and a minimum width of contentWidth, so a
     * narrow page still takes the full content width.
     */
    private void measureChildToContent(View view) {
        int maxSurfaceWidth = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);
        int maxSurfaceHeight = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST);

        view.setMinimumWidth(contentWidth);
        view.measure(maxSurfaceWidth, maxSurfaceHeight);
    }

    /**
     * Fills a wallpaper page with its slice of wallpaperItems. Tile width is the content width
     * minus content padding and the gaps between columns, divided by the column count. Example:
     * contentWidth 1032, no content padding, 3 columns and a gap of 5 give (1032 - 10) / 3 = 340.
     * With one row, each tile takes the full content height.
     */
    private void loadWallpaperPage(int page) {
        final int numCells = wallpaperColumns * wallpaperRows;
        final int startIndex = page * numCells;
        final int endIndex = Math.min(startIndex + numCells, wallpaperItems.size());

        // Get the list of wallpapers for this page
        final ArrayList<Object> widgetsForPage = new ArrayList<Object>();
        int w = (contentWidth - contentPaddingLeft - contentPaddingRight - (wallpaperColumns - 1) * pageGap)
                / wallpaperColumns;
        int h = (contentHeight - contentPaddingTop - contentPaddingBottom - (wallpaperRows - 1) * pageGap)
                / wallpaperRows;
        for (int i = startIndex; i < endIndex; ++i) {
            Object wallpaperItemInfo = wallpaperItems.get(i);
            widgetsForPage.add(wallpaperItemInfo);
        }

        final PageContainer page1 = (PageContainer) getPageView(page);
        page1.setColumnCount(page1.getAutoColumnCount());

        // Resources
        Resources res = launcher2.getResources();

        for (int i = 0; i < widgetsForPage.size(); ++i) {
            Object rawInfo = widgetsForPage.get(i);

            PagedViewWidget widget = (PagedViewWidget) inflater.inflate(R.layout.editmode_wallpaper, page1, false);

            // Only WallpaperItem entries get a preview, title and tag; any other object gets a
            // bare tile with listeners.
            if (rawInfo instanceof KKLiveWallpaper.WallpaperItem) {
                KKLiveWallpaper.WallpaperItem wallpaperItem = (KKLiveWallpaper.WallpaperItem) rawInfo;

                // The preview resource is decoded on the calling thread each time the page loads.
                widget.setPreview(
                        new AppIconDrawable(BitmapFactory.decodeResource(getResources(), wallpaperItem.previewRes)),
                        false);

                TextView tv = (TextView) widget.findViewById(R.id.widget_name);
                if (tv != null) {
                    tv.setText(wallpaperItem.title);
                }

                widget.setTextColor(res.getColor(android.R.color.white));
                widget.setTag(wallpaperItem);
            }

            widget.setOnClickListener(this);
            widget.setOnKeyListener(this);
            int x = i % wallpaperColumns;
            int y = i / wallpaperColumns;

            // Row y and column x in the grid, both aligned to the top.
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(y, GridLayout.TOP),
                    GridLayout.spec(x, GridLayout.TOP));
            lp.width = w;
            lp.height = h;

            lp.setGravity(Gravity.START | Gravity.TOP);
            // Gaps go only before a tile that is not in the first column or first row, so the
            // outer edges have none.
            if (x > 0) {
                lp.leftMargin = pageGap;
            }
            if (y > 0) {
                lp.topMargin = pageGap;
            }
            page1.addView(widget, lp);
        }
    }

    /**
     * Renders one preview per item, in order, into data.generatedImages, so image i belongs to
     * item i and to tile i. With a task it runs on a pool thread; with null it runs inline on the
     * calling thread, as immediate loads do. A cancelled task stops between items and leaves a
     * partial list, which the completion listener then skips.
     */
    private void loadWidgetPreviewsInBackground(LoadTask task, LoadRequest data) {
        if (task != null) {
            // Applies the task's current priority before the first item and again before each
            // later one, so scrolling can change it while the task runs.
            task.applyPriority();
        }

        ArrayList<Object> items = data.items;
        ArrayList<Bitmap> images = data.generatedImages;
        int count = items.size();
        for (int i = 0; i < count; i++) {
            if (task != null) {
                // Stop as soon as the task is cancelled
                if (task.isCancelled()) {
                    return;
                }
                task.applyPriority();
            }
            images.add(widgetPreviewRenderer.generatePreview(items.get(i)));
        }
    }

    /**
     * Runs on the UI thread. It sets each rendered bitmap as the preview of the tile at the same
     * index, then refreshes layer types and reprioritizes the remaining tasks. While
     * deferPreviewUpdates is set, the request is queued instead and not cleaned up. The finally
     * block cleans up every request that was not deferred, even when the page is no longer a
     * PageContainer.
     */
    private void onSyncWidgetPageItems(LoadRequest data) {
        if (deferPreviewUpdates) {
            pendingPreviewTasks.add(data);
            return;
        }
        try {
            View pageView = getPageView(data.page);
            if (pageView instanceof PageContainer) {
                PageContainer layout = (PageContainer) pageView;
                int count = data.items.size();
                Resources res = launcher2.getResources();
                for (int i = 0; i < count; i++) {
                    PagedViewWidget widget = (PagedViewWidget) layout.getChildAt(i);
                    // A missing tile at index i is skipped, and its bitmap is left unused.
                    if (widget != null) {
                        Bitmap preview = data.generatedImages.get(i);
                        widget.setPreview(new AppIconDrawable(preview), false);
                        widget.setTextColor(res.getColor(android.R.color.white));
                    }
                }
                updateLayerTypes();
                for (LoadTask task : loadingTasks) {
                    task.setPriority(getPreviewPriority(task.taskId));
                }
                return;
            }
        } finally {
            data.cleanup(false);
        }
    }

    /**
     * Rebuilds every page view for the current contentType. It clears the pages and children and
     * cancels loads, then adds appsPageCount, widgetPageCount or wallpaperPageCount pages, or
     * exactly one settings page, each measured to the content size. The pages start empty and
     * loadPageContent fills them later. The counts come from the last updatePageCounts.
     */
    @Override
    public final void syncPages() {

        clearPages();
        removeAllViews();
        cancelLoadingTasks();

        Context context = getContext();
        if (contentType == ContentType.APP) {
            for (int j = 0; j < appsPageCount; ++j) {
                // Each app page gets the 4x3 grid from cellCountX and cellCountY.
                PageLayout page = new PageLayout(launcher2, this, null);

                page.setGridSize(cellCountX, cellCountY);
                setChildrenVisibility(page, View.GONE);

                int maxSurfaceWidth = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);
                int maxSurfaceHeight = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST);

                page.setMinimumWidth(contentWidth);
                page.measure(maxSurfaceWidth, maxSurfaceHeight);

                setChildrenVisibility(page, View.VISIBLE);

                addView(page, new PagedView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

            String str = new StringBuilder("syncPages 2  ContentType.Applications add view count=").append(
                    appsPageCount).toString();
        } else if (contentType == ContentType.WIDGET) {
            for (int j = 0; j < widgetPageCount; ++j) {
                PageContainer page = new PageContainer(context, widgetColumns, widgetRows);

                // Full padding at the top and half at the bottom; loadPageContent subtracts the
                // matching 1.5 times the padding when it sizes widget tiles.
                int pagePadding = getResources().getDimensionPixelSize(R.dimen.edit_mode_widget_padding);
                page.setPadding(0, pagePadding, 0, pagePadding / 2);

                measureChildToContent(page);

                addView(page, new PagedView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else if (contentType == ContentType.WALLPAPER) {
            for (int j = 0; j < wallpaperPageCount; ++j) {
                PageContainer page = new PageContainer(context, wallpaperColumns, wallpaperRows);

                measureChildToContent(page);

                addView(page, new PagedView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else if (contentType == ContentType.SETTING) {
            for (int j = 0; j < settingPageCount; ++j) {
                // add menu list
                LayoutInflater socialLayoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                EditModeSettingLayoutView social = (EditModeSettingLayoutView) socialLayoutInflater.inflate(
                        R.layout.editmode_setting_tab_view, null);

                // compact screens drop the padding of the first row
                if (Launcher.isCompactDevice) {
                    LinearLayout firstLinearLayout = (LinearLayout) social.findViewById(R.id.menu_app_linear_first);
                    firstLinearLayout.setPadding(0, 0, 0, 0);
                }

                LinearLayout ll1 = (LinearLayout) social.findViewById(R.id.menu_app_layout1);
                LinearLayout ll2 = (LinearLayout) social.findViewById(R.id.menu_app_layout2);
                LinearLayout ll3 = (LinearLayout) social.findViewById(R.id.menu_app_layout3);
                LinearLayout ll4 = (LinearLayout) social.findViewById(R.id.menu_app_layout4);
                LinearLayout ll5 = (LinearLayout) social.findViewById(R.id.menu_app_layout5);
                LinearLayout ll6 = (LinearLayout) social.findViewById(R.id.menu_app_layout6);
                LinearLayout ll7 = (LinearLayout) social.findViewById(R.id.menu_app_layout7);
                LinearLayout ll8 = (LinearLayout) social.findViewById(R.id.menu_app_layout8);

                // The launcher handles the menu entries, so what each entry does is decided there
                // and not in this class.
                ll1.setOnClickListener(launcher2);
                ll2.setOnClickListener(launcher2);
                ll3.setOnClickListener(launcher2);
                ll4.setOnClickListener(launcher2);
                ll5.setOnClickListener(launcher2);
                ll6.setOnClickListener(launcher2);
                ll7.setOnClickListener(launcher2);
                ll8.setOnClickListener(launcher2);

                ll1.setOnTouchListener(launcher2);
                ll2.setOnTouchListener(launcher2);
                ll3.setOnTouchListener(launcher2);
                ll4.setOnTouchListener(launcher2);
                ll5.setOnTouchListener(launcher2);
                ll6.setOnTouchListener(launcher2);
                ll7.setOnTouchListener(launcher2);

                // check if it's a premium version
                if (!launcher2.isPremium) {
                    ImageView im8 = (ImageView) ll8.findViewById(R.id.menu_app_img8);
                    im8.setImageResource(R.drawable.menu_kkprime);
                    TextView item = (TextView) ll8.findViewById(R.id.menu_app_text8);
                    item.setText(R.string.menu_kkprime);

                    ll8.setOnTouchListener(launcher2);
                }

                // The launcher binds its own state into the settings view before the view is
                // measured and added.
                launcher2.bindSettingsView(social);

                measureChildToContent(social);

                addView(social, new PagedView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else {
            // Reached only when contentType is null, since all four enum values are handled above.
            throw new RuntimeException("Invalid ContentType");
        }

        // Runs once, after all pages for this type have been added.
        onPagesSynced();
    }

    /**
     * Fills page with its items for the current content type. For widgets it builds the tiles now
     * and waits for the page's layout callback to render previews. An immediate load then renders
     * on that thread and applies at once; any other load goes through
     * prepareLoadWidgetPreviewsTask. App pages go to loadAppPage, wallpaper pages to
     * loadWallpaperPage, and the settings page needs no loading. Finally, the page indicator is
     * hidden when it has fewer than two children.
     */
    @Override
    public final void loadPageContent(final int page, final boolean immediateAndOnly) {
        if (contentType == ContentType.WIDGET) {
            final int numCells = widgetColumns * widgetRows;

            // Get the list of widgets for this page
            final ArrayList<Object> widgetsForPage = new ArrayList<Object>();
            // Example: contentWidth 1032, no content padding, a gap of 24 and 2 columns give (1032
            // - 24) / 2 = 504.
            final int w = (contentWidth - contentPaddingLeft - contentPaddingRight
                    - (widgetColumns - 1) * widgetHorizontalGap) / widgetColumns;

            int pagePadding = getResources().getDimensionPixelSize(R.dimen.edit_mode_widget_padding);
            // Subtracts 1.5 times the padding, matching the page's top padding plus the half
            // padding at the bottom. Example: contentHeight 1600, padding 40, gap 24 and 2 rows
            // give (1600 - 60 - 24) / 2 = 758.
            final int h = ((int) (contentHeight - pagePadding * 1.5F) - contentPaddingTop - contentPaddingBottom
                    - (widgetRows - 1) * widgetVerticalGap) / widgetRows;

            // Example: page 2 with 4 cells covers items 8 to 11; the last page may hold fewer.
            final int startIndex = page * numCells;
            final int endIndex = startIndex + numCells;

            for (int i = startIndex; i < Math.min(endIndex, widgetItems.size()); ++i) {
                Object rawInfo = widgetItems.get(i);
                widgetsForPage.add(rawInfo);
            }

            View pageView = getPageView(page);
            if (pageView instanceof PageContainer) {
                final PageContainer widgetPage = (PageContainer) pageView;
                widgetPage.setColumnCount(widgetPage.getAutoColumnCount());
                // Iterate over the actual widgets for this page
                for (int i = 0; i < widgetsForPage.size(); ++i) {
                    Object rawInfo = widgetsForPage.get(i);
                    ShortcutItemInfo info = null;
                    PagedViewWidget widget = (PagedViewWidget) inflater.inflate(R.layout.editmode_customize_widget,
                            widgetPage, false);
                    boolean internalWidget = false;
                    ImageView previewView = (ImageView) widget.findViewById(R.id.widget_preview);
                    previewView.setBackgroundResource(R.drawable.screenpanel_for_widget_custom);
                    // Three kinds of entry: system widgets become a WidgetHolder with the
                    // launcher's spans, activities become a single shortcut with itemType 1, and
                    // built-in modules become a ModuleItemInfo with itemType 5 and the spans set
                    // in the constructor.
                    if (rawInfo instanceof AppWidgetProviderInfo) {
                        AppWidgetProviderInfo info0 = (AppWidgetProviderInfo) rawInfo;

                        info = new WidgetHolder(info0);

                        int[] spans = Launcher.getMinSpan(launcher2, info0);

                        info.spanX = spans[0];
                        info.spanY = spans[1];

                        int[] minSpans = Launcher.getMaxSpan(launcher2, info0);

                        info.minSpanX = minSpans[0];
                        info.minSpanY = minSpans[1];

                        widget.bindWidget(info0, spans, widgetPreviewRenderer);
                        // The tag is what onClick, tryStartLongPress and beginAddingWidget read
                        // back from the tile.
                        widget.setTag(info);
                        widget.setListener(this);
                    } else if (rawInfo instanceof ResolveInfo) {

                        ResolveInfo info0 = (ResolveInfo) rawInfo;
                        info = new ActivityShortcutInfo(info0.activityInfo);
                        // itemType 1 together with the component name describes the shortcut for
                        // the drag.
                        info.itemType = 1;
                        info.componentName = new ComponentName(info0.activityInfo.packageName,
                                info0.activityInfo.name);
                        widget.bindShortcut(packageManager, info0, widgetPreviewRenderer);
                        widget.setTag(info);
                    }

                    else if (rawInfo instanceof WidgetInfo) {
                        WidgetInfo info0 = (WidgetInfo) rawInfo;
                        info = new ModuleItemInfo(info0);

                        info.itemType = 5;

                        info.spanX = info0.spanX;
                        info.spanY = info0.spanY;
                        info.minSpanX = info0.minSpanX;
                        info.minSpanY = info0.minSpanY;
                        widget.bindModule(info0, widgetPreviewRenderer);
                        widget.setTag(info);

                        // Entries that open a list or the market are not
                        // draggable
                        if (info0.id == -1000 || info0.id == -1001 || info0.id == -1002
                                || info0.id == -1003
                                || info0.id == -1004
                                || info0.id == -1005) {

                            internalWidget = true;
                        } else {
                            widget.setListener(this);
                        }
                    }
                    // Every tile can be tapped and navigated with keys, but only draggable tiles
                    // get long-press and touch listeners.
                    widget.setOnClickListener(this);
                    if (!internalWidget) {
                        widget.setOnLongClickListener(this);
                        widget.setOnTouchListener(this);
                    }
                    widget.setOnKeyListener(this);

                    // With widgetColumns 2 the column is (i + 1) % 2, so item 0 goes to column 1,
                    // item 1 to column 0, and item 2 to column 1 of row 1.
                    int x = (i + 1) % widgetColumns;
                    int y = i / widgetColumns;

                    GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(y, GridLayout.TOP),
                            GridLayout.spec(x, GridLayout.TOP));
                    lp.width = w;
                    lp.height = h;
                    lp.setGravity(Gravity.CENTER);

                    // A tile outside column 0 gets the gap on its right; a column-0 tile gets 1.1
                    // times the gap on its left.
                    if (x > 0) {
                        lp.rightMargin = widgetHorizontalGap;
                    } else {
                        lp.leftMargin = (int) (widgetHorizontalGap * 1.1F);
                    }

                    if (y > 0) {
                        lp.topMargin = widgetVerticalGap;
                    }

                    widgetPage.addView(widget, lp);
                }

                // Preview work waits until the page lays out its tiles, and w, h and
                // widgetsForPage are captured from this call.
                widgetPage.setLayoutCallback(new Runnable() {

                    @Override
                    public void run() {
                        // Load the previews now when asked, else queue them
                        if (immediateAndOnly) {
                            LoadRequest data = new LoadRequest(page, widgetsForPage, w, h, null, null,
                                    widgetPreviewRenderer);
                            // With no task, rendering has no cancellation checks and finishes
                            // before the sync.
                            loadWidgetPreviewsInBackground(null, data);
                            onSyncWidgetPageItems(data);
                        } else {
                            prepareLoadWidgetPreviewsTask(page, widgetsForPage, w, h);
                        }
                    }
                });
            }
        } else if (contentType == ContentType.APP) {
            loadAppPage(page);
        } else if (contentType != ContentType.SETTING) {
            loadWallpaperPage(page);
        }

        // hide the page indicator when there is only one page
        if (getPageIndicator() != null) {
            // Hides the indicator when it has fewer than two children.
            if (getPageIndicator().getChildCount() < 2) {
                getPageIndicator().setVisibility(View.GONE);
            } else {
                getPageIndicator().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final View getPageView(int index) {
        // Pages are stored as children in reverse order: with 3 children, page 0 is child 2 and
        // page 2 is child 0.
        return getChildAt(reversePageIndex(index));
    }

    @Override
    protected final int reversePageIndex(int index) {
        // Example: with 5 children, index 1 maps to 5 - 1 - 1 = 3.
        return (getChildCount() - index) - 1;
    }

    @Override
    protected final void onPageDetach(int page) {

    }

    /**
     * Updates the layer type of the visible pages and one neighboring page.
     */
    final void updateLayerTypes() {
        // Returns at once before API 16. It takes the visible page range and, when only one page
        // shows, widens the range by one neighbor (the next page if there is one, otherwise the
        // previous one), which then always gets a layer. When several pages show, the page after
        // the first one is marked instead. A first pass clears layers outside the set before a
        // second pass creates hardware layers inside it. Example: 4 pages with only page 1 visible
        // give range 1 to 2; page 2 gets a layer, and page 1 gets one only if needsLayer says so.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        final int pageCount = getChildCount();

        getVisiblePages(visiblePageRange);
        int fromPage = visiblePageRange[0];
        int toPage = visiblePageRange[1];
        int enablePage1 = -1;
        if (fromPage == toPage) {
            if (toPage < pageCount - 1) {
                enablePage1 = toPage + 1;
                toPage = enablePage1;
            } else if (fromPage > 0) {
                enablePage1 = fromPage - 1;
                fromPage = enablePage1;
            }
        } else {
            enablePage1 = fromPage + 1;
        }

        for (int i = 0; i < pageCount; ++i) {
            final View layout = getPageView(i);
            if (!(fromPage <= i && i <= toPage && (i == enablePage1 || needsLayer(layout)))) {
                layout.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }

        for (int i = 0; i < pageCount; ++i) {
            final View layout = getPageView(i);
            if (fromPage <= i && i <= toPage && (i == enablePage1 || needsLayer(layout))) {
                if (layout.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                    layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }
        }
    }

    public final int getContentWidth() {
        // Set in onMeasure; 0 before the first setup measure.
        return contentWidth;
    }

    @Override
    protected final void updateCacheOnScrollStart() {
        super.updateCacheOnScrollStart();
        // Without hardware acceleration, layer types are updated as for a scroll. With it, drawing
        // caches are turned on for the pages between the current and the next page, or for one
        // page on each side when no page is targeted.
        if (!isHardwareAccelerated()) {
            updateCacheState(true);
        } else {
            if (nextPage != -1) {
                enableCacheRange(currentPage, nextPage);
            } else {
                enableCacheRange(currentPage - 1, currentPage + 1);
            }
        }
    }

    /**
     * Swaps the bounds when they are reversed and clamps them to existing children. Example: (3,
     * 1) with 3 children becomes the range 1 to 2. Only CellLayout and PageContainer children are
     * affected.
     */
    private void enableCacheRange(int page, int nextPage2) {
        if (page > nextPage2) {
            int tmp = nextPage2;
            nextPage2 = page;
            page = tmp;
        }
        final int childCount = getChildCount();
        int start = Math.max(page, 0);
        int end = Math.min(nextPage2, childCount - 1);
        for (int i = start; i <= end; i++) {
            View child = getChildAt(i);
            if (child instanceof CellLayout) {
                final CellLayout page1 = (CellLayout) child;
                page1.setChildrenDrawnWithCacheEnabled(true);
                page1.setChildrenDrawingCacheEnabled(true);
            } else if (child instanceof PageContainer) {
                final PageContainer container = (PageContainer) child;
                container.setChildrenDrawnWithCacheEnabled(true);
                container.setChildrenDrawingCacheEnabled(true);
            }
        }
    }

    private void updateCacheState(boolean isScrolling) {
        // During a scroll, layers follow updateLayerTypes. Otherwise, from API 16 every page drops
        // its layer, and below API 16 every page keeps a hardware layer.
        final boolean forceHardwareLayer = (isScrolling || isScrollingInProgress());
        if (forceHardwareLayer) {
            updateLayerTypes();
        } else {
            for (int i = 0; i < getChildCount(); ++i) {
                View child = getChildAt(i);
                if (child instanceof CellLayout) {
                    final CellLayout page1 = (CellLayout) child;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        page1.setLayerEnabled(false);
                    } else {
                        page1.setLayerEnabled(true);
                    }
                } else if (child instanceof PageContainer) {
                    final PageContainer page = (PageContainer) child;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        page.setLayerType(View.LAYER_TYPE_NONE, null);
                    } else {
                        page.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                }
            }
        }
    }

    @Override
    protected final void resetCacheState() {
        // Runs after a scroll has ended. With hardware acceleration the layers return to their
        // resting state; without it, every page's drawing caches are turned off. Either way the
        // scroll is marked finished and targetPage goes back to -1.
        super.resetCacheState();
        if (isHardwareAccelerated()) {
            updateCacheState(false);
        } else {
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = getChildAt(i);
                if (child instanceof CellLayout) {
                    final CellLayout page = (CellLayout) child;
                    page.setChildrenDrawnWithCacheEnabled(false);
                    if (!isHardwareAccelerated()) {
                        page.setChildrenDrawingCacheEnabled(false);
                    }
                } else if (child instanceof PageContainer) {
                    final PageContainer page = (PageContainer) child;
                    page.setChildrenDrawnWithCacheEnabled(false);
                    if (!isHardwareAccelerated()) {
                        page.setChildrenDrawingCacheEnabled(false);
                    }
                }
            }
        }
        scrollFinished = true;
        targetPage = -1;
    }

    private PagedViewIcon selectedIcon;

    @Override
    public final void setSelectedIcon(PagedViewIcon viewIcon) {
        // The previous icon's selection is cleared first, so at most one icon is shown as
        // selected.
        if (selectedIcon != null) {
            selectedIcon.clearSelection();
        }
        selectedIcon = viewIcon;
    }

    @Override
    protected final int getPrefetchStart(int page) {
        // Two pages before page, but never later than the start of the last five pages, and never
        // below 0. Example with 10 children: page 1 gives max(min(-1, 5), 0) = 0, and page 8 gives
        // min(6, 5) = 5. With 3 children the result is always 0.
        final int childCount = getChildCount();
        int lastPrefetch = Math.max(Math.min(page - 2, childCount - Math.min(childCount, 5)), 0);
        return lastPrefetch;
    }

    @Override
    protected final int getPrefetchEnd(int page) {
        // Two pages after page, but always reaching at least index 4, so the first five pages are
        // prefetched together, and capped at the last page. Example with 10 children: page 0 gives
        // min(max(2, 4), 9) = 4, and page 8 gives min(10, 9) = 9.
        final int childCount = getChildCount();
        int firstPrefetch = Math.min(Math.max(page + 2, Math.min(childCount, 5) - 1),
                childCount - 1);
        return firstPrefetch;
    }

    @Override
    protected final String getPageIndicatorText() {
        int page = 1;
        int total = 0;
        // Counts from 1 and prefers the page being scrolled to. Example: moving to the second of 3
        // widget pages formats the text with 2 and 3.
        final int page1 = nextPage != -1 ? nextPage : currentPage;
        page = page1 + 1;

        int pageStringRes = 0;
        if (contentType == ContentType.APP) {
            pageStringRes = R.string.apps_customize_apps_scroll_format;
            total = appsPageCount;
        } else if (contentType == ContentType.WIDGET) {
            pageStringRes = R.string.apps_customize_widgets_scroll_format;
            total = widgetPageCount;
        } else if (contentType == ContentType.WALLPAPER) {
            pageStringRes = R.string.wallpapers_tab_label;
            total = wallpaperPageCount;
        } else if (contentType == ContentType.SETTING) {
            pageStringRes = R.string.menu_tab_label;
            total = settingPageCount;
        } else {
            // Reached only for a null contentType.
            throw new RuntimeException("Invalid ContentType");
        }

        final Context ctx = getContext();
        return String.format(ctx.getString(pageStringRes), page, total);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Arrow keys move focus between tiles; other keys return false, so the view handles them.
        return KeyNavigator.handleKey(v, keyCode, event);
    }

    public final void unregisterWidgetReceiver() {
        try {
            // One call removes all four registered actions; any exception, such as when the
            // receiver was never registered, is ignored.
            this.launcher2.unregisterReceiver(widgetAddReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Every child added to this view is passed to the base class's onChildAttached.
        super.onChildAttached(child);
    }

    /**
     * Checks whether the current screen has room for a widget of px by py cells, accepting down to
     * minSpanX by minSpanY. It returns false for a negative screen id or a missing layout. When
     * there is no room, it scrolls to that screen and returns false. Nothing is placed here; the
     * widget is added later by the receiver.
     */
    private boolean placeWidgetOnWorkspace(int px, int py, int minSpanX, int minSpanY) {
        int[] span = new int[] { px, py };

        Workspace workspace = launcher2.getWorkspace();
        int current = workspace.getCurrentScreenId();
        int currentPage = current == -1 ? workspace.getDefaultScreenIndex() : current;
        CellLayout contentLayout = (CellLayout) workspace.getChildAt(currentPage);
        long screenId = workspace.getScreenIdFor(contentLayout);

        if (screenId < 0) {
            return false;
        }

        // Looks up the screen layout in container -100 for this screen id.
        final CellLayout layout = launcher2.getScreenLayout(-100L, screenId);
        if (layout == null) {
            return false;
        }

        if (!layout.findCellAt(span, minSpanX, minSpanY)) {
            launcher2.snapToScreen(launcher2.getScreenIndex(layout));
            return false;
        }

        return true;
    }

    // The load steps for the helpers DelayedLoadListener, LoadCompletionListener and
    // PlacementRunnable, which run them from outside.

    static void startLoadTask(EditModePagedView view, LoadTask task, LoadRequest request) {
        // Runs on the caller's thread, and a null task renders without cancellation checks.
        view.loadWidgetPreviewsInBackground(task, request);
    }

    static void deliverLoadResult(EditModePagedView view, LoadRequest request) {
        // Sets tile previews and layer types, so it must run on the UI thread like any other view
        // change.
        view.onSyncWidgetPageItems(request);
    }

    static void placeItems(EditModePagedView view, int page, ArrayList<Object> items, int cellWidth,
            int cellHeight) {
        // Cancels tasks outside the prefetch window around currentPage before starting the load
        // for page.
        view.prepareLoadWidgetPreviewsTask(page, items, cellWidth, cellHeight);
    }

    /** Depth of a page moving away: fast at first, as seen through a lens of focal length 0.5. */
    static final class ZInterpolator implements TimeInterpolator {
        private final float focalLength = 0.5f;

        @Override
        public float getInterpolation(float input) {
            // Normalized so that inputs 0 and 1 map to 0 and 1. Example: 0.5 gives (1 - 0.5 / 1.0)
            // / (1 - 0.5 / 1.5) = 0.5 / 0.667 = 0.75.
            return (1.0f - focalLength / (focalLength + input)) / (1.0f - focalLength / (focalLength + 1.0f));
        }
    }

    /** Fading: slow at first. */
    static final class AlphaInterpolator implements TimeInterpolator {
        @Override
        public float getInterpolation(float input) {
            // 0.5 maps to about 0.29, so the first half of the time covers under a third of the
            // change.
            return (float) Math.pow(input, 1.8f);
        }
    }

    /** A page sliding in from a side: fast at first. */
    static final class ScreenInterpolator implements TimeInterpolator {
        @Override
        public float getInterpolation(float input) {
            // 0.5 maps to 1 - 0.5^8, about 0.996, so almost all of the movement happens in the
            // first half.
            return 1.0f - (float) Math.pow(1.0f - input, 8.0f);
        }
    }

    /** Zooming: a little past the end, then back. */
    static final class ZoomInterpolator implements TimeInterpolator {
        private final float tension = 1.2f;

        @Override
        public float getInterpolation(float input) {
            // With tension 1.2 the curve goes past 1 before settling: input 0.8 gives t = -0.2 and
            // 0.04 × (2.2 × -0.2 + 1.2) + 1 = 1.0304, while 0 maps to 0 and 1 to 1.
            float t = input - 1.0f;
            return t * t * ((tension + 1) * t + tension) + 1.0f;
        }
    }

    /** Arrow keys move the focus to the next item of the page that way. */
    static final class KeyNavigator {
        /**
         * Maps the four arrow keys to focus directions; any other key returns false. For arrow
         * keys, only ACTION_DOWN events, repeats included, move focus; other actions are consumed
         * without moving. It returns true on a move only when a different view took focus.
         */
        static boolean handleKey(View v, int keyCode, KeyEvent event) {
            int direction;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    direction = View.FOCUS_LEFT;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    direction = View.FOCUS_RIGHT;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    direction = View.FOCUS_UP;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    direction = View.FOCUS_DOWN;
                    break;
                default:
                    return false;
            }
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            View next = v.focusSearch(direction);
            return next != null && next != v && next.requestFocus(direction);
        }
    }
}
