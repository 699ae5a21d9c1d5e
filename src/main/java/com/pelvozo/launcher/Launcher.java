package com.pelvozo.launcher;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.kk.kkwidget.AppCustomWidget;
import com.kk.kkwidget.CleanProgressWidget;
import com.kk.kkwidget.CleanerWidget;
import com.kk.kkwidget.ImportDesktopWidget;
import com.kk.kkwidget.PicksWidget;
import com.kk.kkwidget.SearchBarWidget;
import com.kk.kkwidget.UserGuideWidget;
import com.kk.kkwidget.clock.ClockWidget;
import com.kk.kkwidget.kkcontact.ContactWidget;
import com.kk.kkwidget.rahmen.FrameWidget;
import com.kk.kkwidget.weather.WeatherWidget;
import com.kk.switchwidget.SwitchWidgetView;
import com.kk.accessibility.NotificationBadges;
import com.kk.search.KeywordSplitter;
import com.kk.search.SearchDatabase;
import com.kk.slidingmenu.lib.app.SlidingFragmentActivity;
import com.pelvozo.launcher.database.FavoriteManager;
import com.pelvozo.launcher.importer.ImportListView;
import com.pelvozo.launcher.importer.LauncherInfo;
import com.pelvozo.launcher.setting.SettingsHelper;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.util.AppUtils;
import com.pelvozo.launcher.util.GestureConfig;
import com.pelvozo.launcher.util.LockPromptUtils;
import com.pelvozo.launcher.util.PinyinHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.io.IOException;
import com.pelvozo.launcher.widget.ItemMenu;
import com.pelvozo.launcher.desktop.ChangeIconSelectActivity;
import com.kk.blurfilter.TeachingView;
import android.graphics.Bitmap;
import android.content.IntentFilter;
import android.content.BroadcastReceiver;
import android.app.WallpaperManager;
import java.util.Locale;

/**
 * The home screen: the desktop pages (Workspace), the dock (Hotseat), the search bar, the drop
 * target bar and the launcher menu, inside the DragLayer. It loads the items and apps through
 * LauncherModel, whose Callbacks it is, starts what a tapped icon names, lets items be dragged
 * to other cells, pages, the dock or the remove button, and carries out the launcher's own
 * actions, which reach it as intents with data com.pelvozo.launcher://kk_... (from shortcuts,
 * gestures and tool icons).
 * <p>
 * The numbered helper classes Launcher$N are the listeners and tasks of this class; write no
 * anonymous classes here (their names would clash with them).
 */
public class Launcher extends SlidingFragmentActivity implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener, LauncherModel.Callbacks {

    /** Delay before a button's action runs, so its press shows first (ms). */
    static final int ACTION_DELAY = 120;
    /** The same delay for the tools of the built-in widgets (ms). */
    public static final int CLICK_DELAY = ACTION_DELAY;
    /** Delay before a tapped built-in widget's icon bounces (ms). */
    public static final int CLICK_ANIMATION_DELAY = 100;
    /** Folder icons take the default icon size (BubbleTextView.setIconSize). */
    static final int DEFAULT_ICON_SIZE = 0;
    /** Folders announce their opening and closing to accessibility services. */
    static final boolean ACCESSIBILITY_ANNOUNCE = true;

    private static final int APPWIDGET_HOST_ID = 1024;
    private static final int MENU_ANIMATION_DURATION = 200;
    private static final int SEARCH_BAR_ANIMATION_DURATION = 300;
    private static final int BOTTOM_BAR_ANIMATION_DURATION = 200;
    private static final int MENU_SHADOW_COLOR = 0x99000000;
    /** Request code of the device admin screen that turning the screen off needs. */
    private static final int REQUEST_DEVICE_ADMIN = 3103;

    private static final String APP_MANAGER_CLASS = "com.kk.kkwidget.toolbox.battery.AppManagerActivity";
    private static final String BATTERY_CLASS = "com.kk.kkwidget.toolbox.battery.BatterySaverActivity";
    private static final String LAUNCHER_SETTING_CLASS = "com.pelvozo.launcher.LauncherSetting";
    private static final String SCREEN_MANAGER_CLASS =
            "com.pelvozo.launcher.setting.pref.DesktopScreenManagementPrefActivity";
    private static final String GESTURES_CLASS = "com.pelvozo.launcher.setting.pref.GestureAndButtonsPrefActivity";
    private static final String STORE_CLASS = "com.pelvozo.launcher.theme.store.KKStoreTabHostActivity";
    /** Request code of the app chooser of startAddToFolder (ChoseAppsActivity asks two apps for it). */
    private static final int REQUEST_ADD_TO_FOLDER = 37;

    /** What the launcher shows: the desktop, or the app drawer (spring-loaded while a drag runs). */
    enum State {
        WORKSPACE, APPS_CUSTOMIZE, APPS_CUSTOMIZE_SPRING_LOADED
    }

    /** The tap on the desktop search bar. */
    interface OnSearchClickListener {
        void onSearchClicked();
    }

    /** Decides whether the dock may take a swipe gesture now. */
    interface GestureHandler {
        boolean isGestureAllowed();
    }

    /**
     * Whether the views of the transition being prepared still wait for their hardware layers;
     * the starters (Launcher$54, $58) build them and clear it.
     */
    static final class LayerState {
        boolean enabled;
    }

    /**
     * The content of the desktop search bar (search icon, hint and voice button). It takes taps
     * only while active: not while it is being shown or hidden.
     */
    public static class SearchBarContent extends LinearLayout {

        public SearchBarContent(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        void activate() {
            setActive(true);
        }

        void deactivate() {
            setActive(false);
        }

        private void setActive(boolean active) {
            setEnabled(active);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setEnabled(active);
            }
        }
    }

    /** Set by LauncherApplication: the screen is at most about 4 inches across. */
    static boolean isSmallScreen;
    /** The size of the display in px, set when the launcher starts; null before. */
    public static Point screenSize;
    /** The system's animator duration scale; the drop target bar scales its animations by it. */
    static float animationScale = 1f;
    /** Items run their swipe gestures (the item gesture setting); GestureDialog turns it on. */
    static boolean itemGesturesEnabled;
    /** Dock items run their swipe gestures: the item gesture setting. */
    static boolean sDockGestureEnabled;
    /** A swipe on a dock folder opens it. */
    static boolean sDockSwipeFolderEnabled;
    static GestureHandler sGestureHandler;
    static final LayerState sLayerState = new LayerState();
    /** Set by Launcher$11 once a search activity started. */
    static boolean googleSearchLaunched;
    public static Workspace workspace;
    private static Launcher sInstance;

    private LauncherModel model;
    private IconCache iconCache;
    private DragController dragController;
    private DragLayer dragLayer;
    private Hotseat hotseat;
    private SearchDropTargetBar dropTargetBar;
    private WidgetHost appWidgetHost;

    State state = State.WORKSPACE;
    /** The launcher mode 0..4 (LauncherSettings.getEditModeType); Launcher$20$1 reads it. */
    int editState;
    /** Folder icons are drawn at the workspace icon scale. */
    boolean iconScaleEnabled;
    /** The desktop and dock icons show no labels (pref_hide_icon_labels). */
    boolean hideLabels;
    /** The item a Game Boost warning names: the Game Boost folder opened last, or null. */
    ItemInfo pendingBoostItem;
    /** The hint over the first folders opened, while it shows. */
    private Cling folderCling;
    /** The folder whose apps the chooser of startAddToFolder picks. */
    private FolderInfo folderToFill;

    private View searchBar;
    View searchBarBackground;
    SearchBarContent searchBarContent;
    Animation fadeOutAnimation;
    AlertDialog googleNoticeDialog;
    private OnSearchClickListener searchClickListener;

    boolean menuOpen;
    View menuPanel;
    View menuShadow;
    AnimatorSet currentAnimator;
    com.nineoldandroids.animation.AnimatorSet currentCompatAnimator;

    private View editBar;
    View bottomBar;
    private Runnable bottomBarRestore;
    /** How far the bottom bar slides down out of view, in px. */
    int barOffset;
    ImageView signalView;
    int signalIcon = R.drawable.stat_sys_signal_0;
    private PhoneStateListener signalListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        LauncherApp.attachContext(this);
        LauncherApp app = LauncherApp.getInstance();
        model = app.getModel();
        iconCache = app.getIconCache();
        // The load runs on the model's thread while the views are built; it binds afterwards.
        model.startLoader(this);

        screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        animationScale = Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        readSettings();
        dragController = new DragController(this);
        appWidgetHost = new WidgetHost(this, APPWIDGET_HOST_ID);

        setContentView(R.layout.launcher);
        setupViews();
        setupSidebar();
        setupAppsCustomize();
        sGestureHandler = this::isDockGestureAllowed;

        signalListener = new Launcher$86(this);
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            telephony.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
        LauncherModel.worker.post(new Launcher$85(this));
        setupWidgetsButtonAndWeather();
        setupWeatherScreen();
        registerSettingsReceiver();

        handleActionIntent(getIntent());
        initEditMode();
    }

    /** Reads the settings the launcher follows while it runs. */
    private void readSettings() {
        editState = LauncherSettings.getEditModeType(this);
        itemGesturesEnabled = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("pref_item_gestures_enabled", false);
        sDockGestureEnabled = itemGesturesEnabled;
        sDockSwipeFolderEnabled = sDockGestureEnabled;
        Workspace.readGestureSettings(this);
        hideAppsEnabled = LauncherSettings.isHideAppsSystemWide(this);
        iconScaleEnabled = LauncherSettings.getWorkspaceIconScale(this) != 1f;
        hideLabels = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_hide_icon_labels", false);
    }

    private void setupViews() {
        dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        dragLayer.setup(dragController);

        workspace = (Workspace) findViewById(R.id.workspace);
        Workspace.launcher = this;
        hotseat = (Hotseat) findViewById(R.id.hotseat);
        hotseat.setLauncher(this);
        // The dock needs a page before its long-click listener can be set.
        hotseat.setupScreens(1);
        hotseat.setOnLongClickListener(this);
        workspace.setup(dragController, hotseat);
        workspace.setPageIndicator((ViewGroup) findViewById(R.id.page_indicator));
        dragController.addDropTarget(workspace);

        searchBar = findViewById(R.id.search_bar);
        searchBarBackground = findViewById(R.id.search_bar_background);
        searchBarContent = (SearchBarContent) findViewById(R.id.search_bar_content);
        searchBarContent.setOnClickListener(this);
        searchBarContent.setOnLongClickListener(new Launcher$26(this));
        findViewById(R.id.search_bar_voice).setOnClickListener(this);
        searchClickListener = new Launcher$11(this);
        fadeOutAnimation = new AlphaAnimation(1f, 0f);
        fadeOutAnimation.setDuration(SEARCH_BAR_ANIMATION_DURATION);
        refreshSearchBar();

        dropTargetBar = (SearchDropTargetBar) findViewById(R.id.drop_target_bar);
        dropTargetBar.setup(this, dragController);

        menuPanel = findViewById(R.id.menu_panel);
        menuShadow = findViewById(R.id.menu_shadow);
        menuShadow.setOnClickListener(new Launcher$25(this));
        int[] rows = { R.id.menu_app_layout1, R.id.menu_app_layout2, R.id.menu_app_layout3, R.id.menu_app_layout4,
                R.id.menu_app_layout5, R.id.menu_app_layout6, R.id.menu_app_layout7, R.id.menu_app_layout8 };
        for (int id : rows) {
            View row = findViewById(id);
            row.setOnClickListener(this);
            row.setOnTouchListener(this);
        }

        editBar = findViewById(R.id.edit_bar);
        findViewById(R.id.edit_wallpaper_button).setOnClickListener(new Launcher$19(this));
        View settings = findViewById(R.id.edit_settings_button);
        settings.setOnClickListener(new Launcher$20(this));
        settings.setOnLongClickListener(new Launcher$21(this));
        findViewById(R.id.edit_launcher_settings_button).setOnClickListener(new Launcher$24(this));

        bottomBar = findViewById(R.id.bottom_bar);
        barOffset = bottomBar.getLayoutParams().height;
        signalView = (ImageView) findViewById(R.id.signal_icon);
        signalView.setImageResource(signalIcon);
        findViewById(R.id.bottom_bar_edit).setOnClickListener(new Launcher$22(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        appWidgetHost.startListening();
    }

    @Override
    protected void onResume() {
        super.onResume();
        readSettings();
        refreshSidebar();
        if (isAllAppsVisible()) {
            // Back in the open drawer (from the hidden apps, for one): it shows what is hidden now.
            reloadAppsCustomize();
        }
        GestureDialog gestureDialog = Workspace.GestureDialogHolder.activeDialog;
        if (gestureDialog != null) {
            // Back from the action chooser: the dialog shows what was picked, not yet saved.
            gestureDialog.markRestoring();
            gestureDialog.dismissDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        appWidgetHost.stopListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyEditMode();
        unregisterReceiver(sidebarReceiver);
        model.stopLoader();
        stopWeather();
        unregisterReceiver(weatherScreenReceiver);
        unregisterSettingsReceiver();
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            telephony.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        }
        if (googleNoticeDialog != null && googleNoticeDialog.isShowing()) {
            googleNoticeDialog.dismiss();
        }
        if (sInstance == this) {
            sInstance = null;
            sGestureHandler = null;
            workspace = null;
            Workspace.launcher = null;
        }
    }

    // ---- Getters ----

    Workspace getWorkspace() {
        return workspace;
    }

    public DragLayer getDragLayer() {
        return dragLayer;
    }

    DragController getDragController() {
        return dragController;
    }

    SearchDropTargetBar getDropTargetBar() {
        return dropTargetBar;
    }

    /** The bar the drop target bar takes the place of while dragging. */
    View getSearchBar() {
        return searchBar;
    }

    LauncherModel getModel() {
        return model;
    }

    public WidgetHost getAppWidgetHost() {
        return appWidgetHost;
    }

    /** The same host as getAppWidgetHost. */
    public WidgetHost getWidgetHost() {
        return appWidgetHost;
    }

    // ---- Binding (LauncherModel.Callbacks) ----

    @Override
    public void startBinding() {
        closeFolder(false);
        for (CellLayout layout : workspace.getAllLayouts()) {
            layout.removeAllViewsInLayout();
        }
    }

    @Override
    public void bindScreens(ArrayList<Long> orderedScreenIds) {
        if (orderedScreenIds.isEmpty()) {
            // A desktop without items still shows one page (screen ids start at 1).
            orderedScreenIds.add(1L);
        }
        workspace.bindScreens(orderedScreenIds);
    }

    @Override
    public void bindItems(ArrayList<ItemInfo> items, int start, int end) {
        for (int i = start; i < end; i++) {
            ItemInfo item = items.get(i);
            if (item.container != ItemInfo.CONTAINER_DESKTOP && item.container != ItemInfo.CONTAINER_HOTSEAT) {
                continue;
            }
            View view;
            if (item instanceof ComponentItemInfo) {
                view = createShortcut(null, (ComponentItemInfo) item);
            } else if (item instanceof FolderInfo) {
                view = createFolderIcon((FolderInfo) item);
            } else if (item instanceof WorkspaceTask && item.itemType == ItemInfo.ITEM_TYPE_APPWIDGET) {
                view = createAppWidget((WorkspaceTask) item);
            } else if (item instanceof WorkspaceTask && item.itemType == ItemInfo.ITEM_TYPE_MODULE) {
                view = createModuleWidget((WorkspaceTask) item);
            } else {
                view = null;
            }
            if (view != null) {
                workspace.addInScreen(view, item.container, item.screen, item.cellX, item.cellY, item.spanX,
                        item.spanY);
            }
        }
    }

    @Override
    public void bindFolders(HashMap<Long, FolderInfo> folders) {
    }

    @Override
    public void finishBindingItems(boolean firstPageAfterImport) {
        if (firstPageAfterImport) {
            workspace.setCurrentPage(0);
        }
        onLoadFinished();
    }

    @Override
    public void bindAllApplications(ArrayList<AppInfo> apps) {
        onAllAppsBound(apps);
    }

    @Override
    public void bindItemsRemoved(ArrayList<ItemInfo> items) {
        for (CellLayout layout : workspace.getAllLayouts()) {
            ItemContainer container = layout.getItemContainer();
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                View child = container.getChildAt(i);
                if (items.contains(child.getTag())) {
                    layout.removeView(child);
                }
            }
        }
    }

    /** Loads the items and apps from the model again. */
    void updateWorkspace(boolean reloadItems, boolean reloadApps) {
        model.startLoader(this);
    }

    /** The icon and label of a shortcut; a tap starts it and a long press drags it. */
    View createShortcut(CellLayout layout, ComponentItemInfo info) {
        BubbleTextView view = (BubbleTextView) getLayoutInflater().inflate(R.layout.application, layout, false);
        view.applyFromItemInfo(info, iconCache);
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        if (grid.textSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid.textSize);
        }
        if (grid.typeface != null) {
            view.setTypeface(grid.typeface, grid.typefaceStyle);
        }
        if (iconScaleEnabled) {
            view.setIconSize((int) (getResources().getDimensionPixelSize(R.dimen.app_icon_size)
                    * FolderIcon.getScaleForType(this, (int) info.container)));
        }
        if (hideLabels) {
            view.setText(null);
        }
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return view;
    }

    private View createFolderIcon(FolderInfo info) {
        FolderIcon icon = info.itemType == ItemInfo.ITEM_TYPE_SPECIAL_FOLDER
                ? FolderIcon.inflateSuper(this, null, info)
                : FolderIcon.inflateWithResId(R.layout.folder_icon, this, null, info);
        icon.setOnLongClickListener(this);
        icon.setLabelVisible(!hideLabels);
        return icon;
    }

    /** The view of a bound system widget, or null when its provider is gone. */
    private View createAppWidget(WorkspaceTask task) {
        int widgetId = (int) task.widgetId;
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
        if (info == null) {
            return null;
        }
        AppWidgetHostView view = appWidgetHost.createView(this, widgetId, info);
        view.setTag(task);
        view.setOnLongClickListener(this);
        return view;
    }

    /**
     * The fewest cells a widget can be resized to: its provider's least resize size (or least
     * size) over the desktop cells, at least one each way.
     */
    static int[] getMinSpanForWidget(Launcher launcher, AppWidgetProviderInfo info) {
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        Rect cell = Workspace.getCellLayoutMetrics(launcher,
                grid.isLandscape ? DeviceProfile.ORIENTATION_LANDSCAPE : DeviceProfile.ORIENTATION_PORTRAIT);
        int width = info.minResizeWidth > 0 ? Math.min(info.minResizeWidth, info.minWidth) : info.minWidth;
        int height = info.minResizeHeight > 0 ? Math.min(info.minResizeHeight, info.minHeight) : info.minHeight;
        int spanX = (int) Math.ceil((width + cell.right) / (double) Math.max(1, cell.left + cell.right));
        int spanY = (int) Math.ceil((height + cell.bottom) / (double) Math.max(1, cell.top + cell.bottom));
        return new int[] { Math.max(1, spanX), Math.max(1, spanY) };
    }

    /** Takes the view of a widget off the desktop. */
    void removeWidget(WorkspaceTask widget) {
        View view = workspace.findViewWithTag(widget);
        CellLayout layout = view != null ? workspace.getParentCellLayout(view) : null;
        if (layout != null) {
            layout.removeView(view);
        }
    }

    /** The page (container -100) or dock page (-101) of a screen, or null. */
    CellLayout getCellLayout(long container, long screen) {
        if (container == ItemInfo.CONTAINER_HOTSEAT) {
            return hotseat.getLayoutById(screen >= 1000 ? (int) (screen % 1000 / 100) : 0);
        }
        return container == ItemInfo.CONTAINER_DESKTOP ? workspace.getScreenLayout(screen) : null;
    }

    /** The same as clearFolder: Folder calls it when it dissolves. */
    static void forgetFolder(FolderInfo info) {
        clearFolder(info);
    }

    /** Forgets a folder being deleted: its panel, if open, closes. */
    static void clearFolder(FolderInfo info) {
        Launcher launcher = sInstance;
        Folder folder = launcher != null ? launcher.getOpenFolder() : null;
        if (folder != null && folder.getFolderInfo() == info) {
            launcher.closeFolder(false);
        }
    }

    /** Tells that a dragged item found no free cells. */
    void showOutOfSpaceMessage(boolean isHotseat) {
        Toast.makeText(this, isHotseat ? "No room in the dock" : "No room on this screen", Toast.LENGTH_SHORT).show();
    }

    // ---- Taps ----

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_app_layout1 || id == R.id.menu_app_layout2 || id == R.id.menu_app_layout3
                || id == R.id.menu_app_layout4 || id == R.id.menu_app_layout5 || id == R.id.menu_app_layout6
                || id == R.id.menu_app_layout7 || id == R.id.menu_app_layout8) {
            getWindow().getDecorView().postDelayed(new Launcher$34(this, v), ACTION_DELAY);
            return;
        }
        if (v == searchBarContent) {
            googleSearchLaunched = false;
            searchClickListener.onSearchClicked();
            return;
        }
        if (id == R.id.search_bar_voice) {
            startVoiceSearch();
            return;
        }
        if (id == R.id.tnine_switch) {
            hideAppSearch();
            showTNineSearch();
            return;
        }
        Object tag = v.getTag();
        if (v instanceof FolderIcon) {
            FolderIcon icon = (FolderIcon) v;
            if (icon.folder.getFolderInfo().opened) {
                closeFolder(true);
            } else {
                openFolder(icon, true);
            }
        } else if (tag instanceof ComponentItemInfo) {
            startItemIntent(v, ((ComponentItemInfo) tag).intent);
        } else if (tag instanceof AppInfo) {
            startItemIntent(v, ((AppInfo) tag).intent);
        }
    }

    /**
     * Starts the intent of a tapped item in a new task. The launcher's own actions are carried
     * out here; an app that cannot be started gets a dialog that leads to its details or store.
     */
    private void startItemIntent(View v, Intent itemIntent) {
        if (itemIntent == null) {
            return;
        }
        Intent intent = new Intent(itemIntent);
        if (isActionIntent(intent)) {
            handleActionIntent(intent);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        intent.setSourceBounds(new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
            new AlertDialog.Builder(this, R.style.HoloLightAlertDialog)
                    .setTitle(R.string.notice)
                    .setMessage(R.string.activity_not_found)
                    .setPositiveButton(R.string.ok, new Launcher$10(this, 1, component.getPackageName()))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /** Press feedback of the menu rows. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_customize_icon_down));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_customize_icon_up));
                break;
            default:
                break;
        }
        return false;
    }

    /** Press feedback of the tools of the built-in widgets on the launcher: as of the menu rows. */
    public static void handleWidgetTouch(Context context, View v, MotionEvent event) {
        if (context instanceof Launcher) {
            ((Launcher) context).onTouch(v, event);
        }
    }

    // ---- Long press and drag ----

    /**
     * A long press on an item of the desktop or dock drags it; on an empty spot of a page it
     * opens edit mode. The locked desktop offers to unlock instead.
     */
    @Override
    public boolean onLongClick(View v) {
        if (!canStartDrag()) {
            return false;
        }
        if (isWorkspaceLocked()) {
            LockPromptUtils.showUnlockPrompt(this, null);
            return true;
        }
        View item = v;
        if (v instanceof CellLayout) {
            item = ((CellLayout) v).getCellInfo().cell;
            if (item == null) {
                if (v.getParent() == workspace && !workspace.isInEditMode()) {
                    openEditMode();
                    return true;
                }
                return false;
            }
        }
        if (!(item.getTag() instanceof ItemInfo) || workspace.getParentCellLayout(item) == null) {
            return false;
        }
        workspace.startDrag(item);
        showItemMenu(item);
        return true;
    }

    /** Drags start while no other drag runs and the menu is closed. */
    boolean canStartDrag() {
        return isDragEnabled() && !menuOpen;
    }

    boolean isDragEnabled() {
        return !dragController.isDragInProgress();
    }

    /** The "lock desktop" setting is on and editing was not allowed since. */
    boolean isWorkspaceLocked() {
        return LauncherSettings.isLongPressLocked(this) && !LauncherSettings.isLongPressUnlockGranted(this);
    }

    private boolean isDockGestureAllowed() {
        return !menuOpen && !workspace.isInEditMode() && !dragController.isDragInProgress();
    }

    // ---- Folders ----

    /** Opens the folder's panel over the desktop. */
    void openFolder(FolderIcon icon, boolean animate) {
        Folder folder = icon.folder;
        FolderInfo info = folder.getFolderInfo();
        closeFolder(false);
        info.opened = true;
        if (info.isGameBoost) {
            pendingBoostItem = info;
        }
        if (folder.getParent() == null) {
            dragLayer.addView(folder);
            dragController.addDropTarget(folder);
        }
        folder.animateOpen();
    }

    /** The folder whose panel is open, or null. */
    Folder getOpenFolder() {
        for (int i = 0; i < dragLayer.getChildCount(); i++) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof Folder && ((Folder) child).getFolderInfo().opened) {
                return (Folder) child;
            }
        }
        return null;
    }

    /** Closes the open folder panel; returns false when none was open. */
    boolean closeFolder(boolean animate) {
        Folder folder = getOpenFolder();
        if (folder == null) {
            return false;
        }
        if (folder.isEditingName()) {
            folder.commitName();
        }
        folder.getFolderInfo().opened = false;
        if (animate) {
            folder.animateClose();
        } else {
            dragLayer.removeView(folder);
            dragController.removeDropTarget(folder);
        }
        return true;
    }

    /**
     * The hint over an open folder, shown (over everything in the DragLayer) until the user
     * dismisses it once; null after that. Folder raises itself between its scrim and its text.
     */
    Cling getCling() {
        if (folderCling != null && folderCling.isShowing()) {
            return folderCling;
        }
        if (Cling.wasDismissed(this)) {
            return null;
        }
        folderCling = new Cling(this);
        folderCling.show(dragLayer);
        return folderCling;
    }

    /** Dismisses the folder hint for good (the user drags an item out); v is unused. */
    void dismissFolderCling(View v) {
        if (folderCling != null && folderCling.isShowing()) {
            folderCling.dismiss();
        }
    }

    /**
     * Lets the user pick the folder's apps: the chooser starts with the apps in it checked, and
     * its answer (onActivityResult) becomes the folder's content.
     */
    void startAddToFolder(FolderInfo info) {
        folderToFill = info;
        ArrayList<ComponentName> current = new ArrayList<ComponentName>();
        for (ComponentItemInfo item : info.contents) {
            if (item.intent != null && item.intent.getComponent() != null) {
                current.add(item.intent.getComponent());
            }
        }
        ChoseAppsActivity.startWithComponents(this, current, getString(R.string.select_drawer_folder_apps_title),
                REQUEST_ADD_TO_FOLDER);
    }

    /**
     * Makes apps the folder's content: new apps get an item, then the items of other apps leave
     * it (in this order, so the folder never drops below two items and dissolves meanwhile).
     */
    private void setFolderApps(FolderInfo folder, ArrayList<ComponentName> apps) {
        ArrayList<ComponentItemInfo> others = new ArrayList<ComponentItemInfo>();
        ArrayList<ComponentName> missing = new ArrayList<ComponentName>(apps);
        for (ComponentItemInfo item : folder.contents) {
            if (!missing.remove(item.intent != null ? item.intent.getComponent() : null)) {
                others.add(item);
            }
        }
        for (ComponentName component : missing) {
            ComponentItemInfo item = new ComponentItemInfo(component, iconCache);
            // The folder's panel places and saves it (Folder.onAdd); else it is saved here.
            folder.add(item);
            if (item.id == ItemInfo.NO_ID) {
                LauncherModel.moveItem(this, item, folder.id, 0, item.cellX, item.cellY);
            }
        }
        for (ComponentItemInfo item : others) {
            folder.removeItem(item);
            LauncherModel.deleteItem(this, item);
        }
    }

    /** Marks an icon as one of the recommended apps ("picks"). */
    void markAsPick(BubbleTextView view) {
        view.setHighlighted(true, null);
    }

    // ---- App lists of the choosers ----

    /**
     * Takes the hidden apps (the hide apps setting, and in guest mode the apps hidden for it) out
     * of a list of apps to choose from, when they are hidden system-wide.
     */
    public static void filterHiddenApps(Context context, ArrayList<AppInfo> apps) {
        if (!LauncherSettings.isHideAppsSystemWide(context)) {
            return;
        }
        String hidden = LauncherSettings.getHiddenApps(context);
        String guestHidden = isGuestMode ? LauncherSettings.getGuestModeHiddenApps(context) : "";
        for (int i = apps.size() - 1; i >= 0; i--) {
            ComponentName component = apps.get(i).componentName;
            if (component != null && ((";" + hidden).contains(";" + component.getPackageName() + ";")
                    || guestHidden.contains(component.flattenToString() + ";"))) {
                apps.remove(i);
            }
        }
    }

    /** The same as filterHiddenApps. */
    public static void prepareAppList(Context context, ArrayList<AppInfo> apps) {
        filterHiddenApps(context, apps);
    }

    /** The same as filterHiddenApps. */
    public static void processAppList(Context context, ArrayList<AppInfo> apps) {
        filterHiddenApps(context, apps);
    }

    /** Takes the apps that are in a folder of the app drawer out of a list. */
    public static void filterFolderApps(ArrayList<AppInfo> apps) {
        HashSet<ComponentName> inFolders = new HashSet<ComponentName>();
        for (FolderInfo folder : new ArrayList<FolderInfo>(LauncherModel.folders.values())) {
            if (folder.container != ItemInfo.CONTAINER_DRAWER) {
                continue;
            }
            for (ComponentItemInfo item : folder.contents) {
                if (item.intent != null && item.intent.getComponent() != null) {
                    inFolders.add(item.intent.getComponent());
                }
            }
        }
        for (int i = apps.size() - 1; i >= 0; i--) {
            if (inFolders.contains(apps.get(i).componentName)) {
                apps.remove(i);
            }
        }
    }

    /** The same as filterFolderApps. */
    public static void adjustAppList(ArrayList<AppInfo> apps) {
        filterFolderApps(apps);
    }

    // ---- Gesture settings ----

    /** The gesture dialog of an item closed (confirm or cancel): the item gesture setting is read again. */
    void onGestureDialogClosed() {
        Workspace.GestureDialogHolder.activeDialog = null;
        readSettings();
    }

    /**
     * The launcher mode changed to one without the menu (0, 1: swipe up now opens edit mode) or
     * to an unknown one: the swipe gestures are on and the open menu closes. The settings of
     * the new mode are read when the launcher comes back (onResume).
     */
    public static void onGestureModeChanged() {
        Workspace.swipeGestureEnabled = true;
        Launcher launcher = sInstance;
        if (launcher != null) {
            launcher.closeMenu();
        }
    }

    /** The same as onGestureModeChanged (the common settings call the mode the theme colour). */
    public static void onThemeColorChanged() {
        onGestureModeChanged();
    }

    // ---- Back, HOME and the menu key ----

    @Override
    public void onBackPressed() {
        if (!hideSearchPanels() && !hideAppsCustomize(true) && !closeFolder(true) && !closeMenu()
                && workspace.isInEditMode()) {
            exitEditMode();
        }
    }

    /**
     * A HOME press closes what is open over the desktop; pressed on the bare desktop it goes to
     * the default page, or turns the screen off when that setting is on. Action intents are
     * carried out.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME)) {
            boolean alreadyOnHome = hasWindowFocus()
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0;
            onHomePressed(alreadyOnHome);
        } else {
            handleActionIntent(intent);
        }
    }

    /**
     * Shows the desktop pages: the menu over them closes; a running drag goes on, and when a
     * folder gave it to the desktop (Workspace.dragLocked) the folder closes.
     */
    void showWorkspace() {
        state = State.WORKSPACE;
        closeMenu();
        if (workspace.dragLocked) {
            closeFolder(true);
        }
    }

    /** Leaves the spring-loaded drawer state that a drag from the drawer started. */
    void exitSpringLoaded() {
        if (state == State.APPS_CUSTOMIZE_SPRING_LOADED) {
            state = State.WORKSPACE;
        }
    }

    /**
     * HOME: ends a drag and closes the folder, the menu and edit mode. When there was nothing to
     * close and HOME was pressed on the desktop itself, the default page comes (or the screen
     * turns off, if that is set).
     */
    private void onHomePressed(boolean onDesktop) {
        if (dragController.isDragInProgress()) {
            dragController.endDrag();
        }
        boolean closed = closeFolder(false);
        closed |= closeMenu();
        closed |= hideSearchPanels() | hideAppsCustomize(true);
        if (workspace.isInEditMode()) {
            exitEditMode();
            closed = true;
        }
        if (!closed && onDesktop) {
            if (PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("pref_guesture_home_button_to_turn_off_screen", false)
                    && LauncherSettings.isTurnOffScreenEnabled(this)) {
                turnOffScreen();
            } else {
                workspace.moveToDefaultScreen(true);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    // ---- Launcher actions (data com.pelvozo.launcher://kk_...) ----

    private boolean isActionIntent(Intent intent) {
        Uri data = intent.getData();
        ComponentName component = intent.getComponent();
        return data != null && getPackageName().equals(data.getScheme())
                && (component == null || Launcher.class.getName().equals(component.getClassName()));
    }

    /** Carries out the launcher action an intent names in its data, if it is one. */
    private void handleActionIntent(Intent intent) {
        if (intent == null || !isActionIntent(intent)) {
            return;
        }
        String action = intent.getData().getHost();
        if (action == null) {
            return;
        }
        switch (action) {
            case "kk_launcher_custompageview":
                showAppsCustomize(true);
                break;
            case "kk_launcher_system_settings":
                GestureConfig.openSystemSettings(this);
                break;
            case "kk_launcher_edit_mode":
                openEditMode();
                break;
            case "kk_launcher_toggle_notificationbar":
                setNotificationBarExpanded(hasWindowFocus());
                break;
            case "kk_launcher_expand_otificationbar":
                setNotificationBarExpanded(true);
                break;
            case "kk_launcher_recent_apps":
                showRecentApps();
                break;
            case "kk_launcher_default_page":
                onHomePressed(false);
                workspace.moveToDefaultScreen(true);
                break;
            case "kk_launcher_search":
                googleSearchLaunched = false;
                searchClickListener.onSearchClicked();
                break;
            case "kk_launcher_voice":
                startVoiceSearch();
                break;
            case "kk_menu":
                toggleMenu();
                break;
            case "kk_turn_off_screen":
                turnOffScreen();
                break;
            case "kk_gestures":
                startActivityByName(GESTURES_CLASS);
                break;
            case "kk_battery":
                startActivityByName(BATTERY_CLASS);
                break;
            case "kk_usage_data":
                AppUtils.startActivitySafely(this, new Intent(Settings.ACTION_DATA_USAGE_SETTINGS));
                break;
            case "kk_apps_manager":
                openAppManager();
                break;
            case "kk_import":
                importDesktop();
                break;
            default:
                break;
        }
    }

    private void startActivityByName(String className) {
        AppUtils.startActivitySafely(this, new Intent().setClassName(this, className));
    }

    /** Pulls the notification shade down, or pushes it back up. */
    private void setNotificationBarExpanded(boolean expand) {
        try {
            Object statusBar = getSystemService("statusbar");
            Method method = statusBar.getClass().getMethod(expand ? "expandNotificationsPanel" : "collapsePanels");
            method.invoke(statusBar);
        } catch (Exception e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /** Lists the recently used apps; a tap starts one. */
    private void showRecentApps() {
        final List<ResolveInfo> apps = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? AppUtils.getRecentAppsForLollipop(this) : AppUtils.getRecentApps(this);
        if (apps.isEmpty()) {
            AppUtils.startActivitySafely(this, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            return;
        }
        PackageManager pm = getPackageManager();
        CharSequence[] labels = new CharSequence[apps.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = apps.get(i).loadLabel(pm);
        }
        new AlertDialog.Builder(this, R.style.HoloLightAlertDialog)
                .setTitle(R.string.shortcut_recent_apps)
                .setItems(labels, (dialog, which) -> {
                    ResolveInfo app = apps.get(which);
                    AppUtils.launchApp(this, app.activityInfo.packageName, app.activityInfo.name);
                })
                .show();
    }

    /** Locks the device; without the device admin it asks for it first. */
    private void turnOffScreen() {
        if (LauncherSettings.isTurnOffScreenEnabled(this)) {
            ((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE)).lockNow();
            return;
        }
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                new ComponentName(this, DeviceAdminHomeButtonReceiver.class));
        try {
            startActivityForResult(intent, REQUEST_DEVICE_ADMIN);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onEditModeResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DEVICE_ADMIN && resultCode == RESULT_OK) {
            LauncherSettings.setTurnOffScreenEnabled(this, true);
            ((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE)).lockNow();
        } else if (requestCode == REQUEST_ADD_TO_FOLDER) {
            FolderInfo folder = folderToFill;
            folderToFill = null;
            ArrayList<ComponentName> apps = resultCode == RESULT_OK && data != null
                    ? data.<ComponentName>getParcelableArrayListExtra("intent_key_apps") : null;
            if (folder != null && apps != null) {
                setFolderApps(folder, apps);
            }
        } else if (requestCode == REQUEST_SIDEBAR_FAVORITES) {
            onSidebarFavoritesPicked(resultCode, data);
        } else if ((requestCode == REQUEST_GUEST_MODE_ENTER || requestCode == REQUEST_GUEST_MODE_EXIT)
                && resultCode == RESULT_OK) {
            setGuestMode(requestCode == REQUEST_GUEST_MODE_ENTER);
        }
    }

    private void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(this, intent);
    }

    /** Offers the other launchers installed whose desktop can be imported. */
    private void importDesktop() {
        List<LauncherInfo> launchers = LauncherInfo.listInstalled(this);
        if (launchers.isEmpty()) {
            Toast.makeText(this, "No other launcher to import from", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.HoloLightAlertDialog)
                .setTitle(R.string.kk_import_desktop_widget)
                .create();
        dialog.setView(new ImportListView(this, launchers, (parent, view, position, id) -> dialog.dismiss()));
        dialog.show();
    }

    // ---- Screens opened from the menu and the edit bar ----

    /** Opens the theme store. */
    static void prepareThemes(Context context) {
        AppUtils.startActivitySafely(context,
                new Intent().setClassName(context, STORE_CLASS).putExtra("EXTRA_TAB_STRING", "THEME"));
    }

    /** Ends a running drag and closes the open folder, so edit mode or settings start from the desktop. */
    static void prepareForEdit() {
        Launcher launcher = sInstance;
        if (launcher != null) {
            if (launcher.dragController.isDragInProgress()) {
                launcher.dragController.endDrag();
            }
            launcher.closeFolder(false);
        }
    }

    /** Edit mode: the pages show their outlines and the edit bar replaces the bottom bar. */
    void openEditMode() {
        if (workspace.isInEditMode()) {
            return;
        }
        closeMenu();
        workspace.enterEditMode(true);
        showEditModePanel();
        editBar.setVisibility(View.VISIBLE);
        Animation slide = new TranslateAnimation(0, 0, 0, barOffset);
        slide.setDuration(BOTTOM_BAR_ANIMATION_DURATION);
        bottomBar.startAnimation(slide);
        bottomBarRestore = new Launcher$39(this);
        bottomBar.postDelayed(bottomBarRestore, BOTTOM_BAR_ANIMATION_DURATION);
    }

    void exitEditMode() {
        workspace.exitEditMode(true);
        hideEditModePanel();
        editBar.setVisibility(View.GONE);
        bottomBar.removeCallbacks(bottomBarRestore);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
        lp.topMargin = 0;
        lp.bottomMargin = 0;
        bottomBar.setLayoutParams(lp);
        bottomBar.clearAnimation();
    }

    void openWallpaperPicker() {
        Intent pick = new Intent(Intent.ACTION_SET_WALLPAPER);
        AppUtils.startActivitySafely(this, Intent.createChooser(pick, getString(R.string.select_wallpaper)));
    }

    void openLauncherSettings() {
        startActivityByName(LAUNCHER_SETTING_CLASS);
    }

    void openScreenManager() {
        startActivityByName(SCREEN_MANAGER_CLASS);
    }

    private void openAppManager() {
        startActivityByName(APP_MANAGER_CLASS);
    }

    /** Upgrade steps (Launcher$85, off the main thread): settings added since get their defaults. */
    void runUpgradeSteps(Context context) {
        SettingsHelper.initDockSettings(context);
        SettingsHelper.initGestureSettings(context);
        SettingsHelper.initSearchSettings(context);
        SettingsHelper.initThemeSettings(context);
    }

    // ---- The menu ----

    public void toggleMenu() {
        if (menuOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    /** Shows the menu panel over a dimmed desktop. */
    void openMenu() {
        if (menuOpen) {
            return;
        }
        closeFolder(false);
        cancelTransition();
        menuOpen = true;
        menuShadow.setBackgroundColor(MENU_SHADOW_COLOR);
        menuShadow.setAlpha(1f);
        menuShadow.setVisibility(View.VISIBLE);
        menuPanel.setAlpha(0f);
        menuPanel.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(menuPanel, "alpha", 0f, 1f));
        set.setDuration(MENU_ANIMATION_DURATION);
        currentAnimator = set;
        currentCompatAnimator = null;
        sLayerState.enabled = true;
        getWindow().getDecorView().post(new Launcher$54(this, set, transitionLayers()));
    }

    /**
     * Fades the menu panel and its shadow out; the panel is hidden at the end, the shadow loses
     * its dim background. Returns false when the menu was not open.
     */
    boolean closeMenu() {
        if (!menuOpen) {
            return false;
        }
        menuOpen = false;
        cancelTransition();
        ValueAnimator fade = ValueAnimator.ofFloat(0f, 1f);
        fade.addUpdateListener(new Launcher$59(this, menuPanel, menuShadow));
        AnimatorSet set = new AnimatorSet();
        set.play(fade);
        set.setDuration(MENU_ANIMATION_DURATION);
        set.addListener(new Launcher$52(this, menuPanel));
        com.nineoldandroids.animation.AnimatorSet shadowSet = new com.nineoldandroids.animation.AnimatorSet();
        shadowSet.play(com.nineoldandroids.animation.ValueAnimator.ofFloat(0f, 1f).setDuration(MENU_ANIMATION_DURATION));
        shadowSet.addListener(new Launcher$56(this, menuShadow));
        currentAnimator = set;
        currentCompatAnimator = shadowSet;
        sLayerState.enabled = true;
        getWindow().getDecorView().post(new Launcher$58(this, shadowSet, transitionLayers()));
        return true;
    }

    private ArrayList<View> transitionLayers() {
        ArrayList<View> layers = new ArrayList<View>();
        layers.add(menuPanel);
        return layers;
    }

    /** Ends the running menu transition where it stands; a newer one replaces it. */
    private void cancelTransition() {
        AnimatorSet running = currentAnimator;
        com.nineoldandroids.animation.AnimatorSet compat = currentCompatAnimator;
        currentAnimator = null;
        currentCompatAnimator = null;
        if (running != null) {
            running.cancel();
        }
        if (compat != null) {
            compat.cancel();
        }
    }

    /** One frame of a fade: the view's alpha. */
    static void setViewAlpha(View v, float alpha) {
        v.setAlpha(alpha);
    }

    // ---- The search bar ----

    /** Shows the search bar when the desktop search setting is on, or takes it away. */
    void refreshSearchBar() {
        boolean enabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_desktop_search", true);
        if (!enabled) {
            searchBar.setVisibility(View.GONE);
            return;
        }
        searchBar.clearAnimation();
        searchBar.setVisibility(View.VISIBLE);
        Animation show = new AlphaAnimation(0f, 1f);
        show.setDuration(SEARCH_BAR_ANIMATION_DURATION);
        show.setAnimationListener(new Launcher$31(this));
        searchBarContent.startAnimation(show);
    }

    /** Fades the search bar out and takes it off the desktop (Launcher$26$1). */
    void removeSearchBar() {
        Animation hide = new AlphaAnimation(1f, 0f);
        hide.setDuration(SEARCH_BAR_ANIMATION_DURATION);
        hide.setFillAfter(true);
        hide.setAnimationListener(new Launcher$32(this));
        searchBar.startAnimation(hide);
        searchBar.postDelayed(() -> searchBar.setVisibility(View.GONE), SEARCH_BAR_ANIMATION_DURATION);
    }

    // ---- Synthetic accessors named by the Launcher$N classes ----

    /** Records that the Google notice was shown (Launcher$11). */
    static void access$3800(Launcher launcher) {
        MobclickAgent.onEvent(launcher.getApplicationContext(), "google_notice_shown");
    }

    /** Shows the current signal level in the bottom bar (Launcher$39). */
    static void access$6800(Launcher launcher) {
        launcher.signalView.setImageResource(launcher.signalIcon);
    }

    /** Opens the app manager (Launcher$34, menu row 5). */
    static void access$7500(Launcher launcher) {
        launcher.openAppManager();
    }

    // The built-in (module) widgets of the desktop, made from their WorkspaceTask

    /** Hidden apps stay out of the app lists of the widgets too: the "hide system wide" setting. */
    public static boolean hideAppsEnabled;

    /**
     * The view of a module widget (itemType 5) for its type 8080..8093, its tag the task; null for
     * a type the launcher does not know. The widgets that keep settings find them by task.widgetId.
     */
    View createModuleWidget(WorkspaceTask task) {
        View view;
        int widgetId = (int) task.widgetId;
        switch (task.type) {
            case 8080:
                view = new CleanerWidget(this);
                break;
            case 8081:
                view = new SearchBarWidget(this);
                break;
            case 8082:
                view = new PicksWidget(this);
                break;
            case 8083:
                view = new WeatherWidget(this);
                break;
            case 8084:
                view = new ImportDesktopWidget(this);
                break;
            case 8085:
                view = new UserGuideWidget(this);
                break;
            case 8086:
                view = new AppCustomWidget(this, task.type);
                break;
            case 8087:
                view = new FrameWidget(this, widgetId);
                break;
            case 8088:
                view = new ContactWidget(this, widgetId);
                break;
            case 8089:
                view = new SwitchWidgetView(this, widgetId);
                break;
            case 8090:
                view = new ClockWidget(this);
                break;
            case 8091:
                view = new com.kk.kkwidget.freestyle.FreeStyleWidget(this, widgetId);
                break;
            case 8092:
                view = new CleanProgressWidget(this);
                break;
            case 8093:
                view = new DigitalClock(this);
                break;
            default:
                return null;
        }
        view.setTag(task);
        view.setOnLongClickListener(this);
        return view;
    }

    /**
     * Places a system widget of the provider at the cells of a module tile (AppCustomWidget), in
     * the tile's place. A provider that may not be bound (not installed) gets its store page.
     */
    public static void addAppWidget(Context context, ComponentName provider, int[] cell, int[] span, long screenId) {
        Launcher launcher = sInstance;
        if (launcher == null) {
            return;
        }
        int widgetId = launcher.appWidgetHost.allocateAppWidgetId();
        if (!AppWidgetManager.getInstance(launcher).bindAppWidgetIdIfAllowed(widgetId, provider)) {
            launcher.appWidgetHost.deleteAppWidgetId(widgetId);
            AppUtils.openStorePage(context, provider.getPackageName());
            return;
        }
        CellLayout layout = workspace.getScreenLayout(screenId);
        View tile = layout != null ? layout.getViewAt(cell[0], cell[1]) : null;
        if (tile != null && tile.getTag() instanceof WorkspaceTask) {
            LauncherModel.deleteItem(launcher, (WorkspaceTask) tile.getTag());
            layout.removeView(tile);
        }
        WorkspaceTask task = new WorkspaceTask();
        task.itemType = ItemInfo.ITEM_TYPE_APPWIDGET;
        task.widgetId = widgetId;
        task.spanX = span[0];
        task.spanY = span[1];
        LauncherModel.saveItemPosition(launcher, task, ItemInfo.CONTAINER_DESKTOP, screenId, cell[0], cell[1]);
        View view = launcher.createAppWidget(task);
        if (view != null) {
            workspace.addInScreen(view, task.container, screenId, cell[0], cell[1], span[0], span[1]);
        }
    }

    /** After a screen started an app: the launcher's menu and open folder close for the return. */
    public static void afterStartActivity(Context context) {
        Launcher launcher = sInstance;
        if (launcher != null) {
            launcher.closeMenu();
            launcher.closeFolder(false);
        }
    }

    // The bottom bar's weather opens the weather screen, and shows the place chosen there

    private final WeatherScreenReceiver weatherScreenReceiver = new WeatherScreenReceiver();

    private void setupWeatherScreen() {
        weatherView.setOnClickListener(v -> com.obbenex.yahoo.weather.WidgetWeatherActivity.launch(this));
        registerReceiver(weatherScreenReceiver, new android.content.IntentFilter("yahoo_weather_update_ACTION"));
    }

    /** The weather screen, closing, hands over its place ("extra"); one with weather shows in the bottom bar. */
    final class WeatherScreenReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            com.obbenex.yahoo.weather.YahooWeatherApiHandler.MyPlace place = intent.getParcelableExtra("extra");
            if (place != null && place.getTemperature() != null) {
                weatherInfo = place;
                showWeather(place);
            }
        }
    }

    // The edit bar's widgets button, the bottom bar's weather and the ads (Launcher$18, $87, $90, $91)

    /** How long a location lookup for the weather may take before the country's capital stands in, in ms. */
    private static final int WEATHER_LOCATION_TIMEOUT = 30000;

    /** Places a built-in widget of edit mode's list on the current page (deferred by Launcher$70). */
    void bindWidget(WidgetInfo info) {
        CellLayout page = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        addWidget(new ModuleItemInfo(info), ItemInfo.CONTAINER_DESKTOP, workspace.getScreenIdFor(page),
                AUTO_PLACEMENT.autoPosition, new int[] { info.spanX, info.spanY });
    }

    /** The ads loaded for the launcher (Launcher$87); no ad service fills it while ads are stand-ins. */
    static ArrayList<com.dorlelor.adsdk.click.AppInstallAd> adList;

    /** The place whose weather the bottom bar shows (its temperature text is its type name), or null. */
    com.obbenex.yahoo.weather.YahooWeatherApiHandler.MyPlace weatherInfo;
    private android.widget.TextView weatherView;
    /** Reads the saved place off the main thread (Launcher$91). */
    private java.util.Timer weatherTimer;
    /** Launcher$90, waiting for the end of the location lookup. */
    private java.util.TimerTask weatherTimeout;
    private final WeatherRequests weatherRequests = new WeatherRequests();

    private void setupWidgetsButtonAndWeather() {
        findViewById(R.id.edit_widgets_button).setOnClickListener(new Launcher$18(this));
        weatherView = (android.widget.TextView) findViewById(R.id.bottom_bar_weather);
        weatherTimer = new java.util.Timer(true);
        weatherTimer.schedule(new Launcher$91(this), 0);
    }

    /** Opens edit mode, where widgets are added. */
    void openWidgets() {
        openEditMode();
    }

    /** The saved place was read (Launcher$91, on its timer): its weather shows, or without one the place is looked up. */
    static void onWeatherLoaded(Launcher launcher, com.obbenex.yahoo.weather.YahooWeatherApiHandler.MyPlace place) {
        launcher.runOnUiThread(() -> launcher.showWeather(place));
    }

    /**
     * Shows the temperature of the place in the bottom bar. Without one, the place is looked up
     * from the location; when none comes in time, Launcher$90 asks for the country's capital.
     */
    private void showWeather(com.obbenex.yahoo.weather.YahooWeatherApiHandler.MyPlace place) {
        if (isDestroyed()) {
            return;
        }
        if (place != null && place.getTemperature() != null) {
            weatherView.setText(place.getTemperature());
            weatherView.setVisibility(View.VISIBLE);
            return;
        }
        com.obbenex.yahoo.weather.LocationHelper helper = new com.obbenex.yahoo.weather.LocationHelper();
        helper.setCallback(weatherRequests);
        helper.startLocationUpdates(this);
        weatherRequests.locationHelper = helper;
        // On the main thread's clock, which also stops with the launcher (stopWeather).
        weatherTimeout = new Launcher$90(this, helper);
        weatherView.postDelayed(weatherTimeout, WEATHER_LOCATION_TIMEOUT);
    }

    private void stopWeather() {
        weatherTimer.cancel();
        weatherView.removeCallbacks(weatherTimeout);
        if (weatherRequests.locationHelper != null) {
            weatherRequests.locationHelper.stopLocationUpdates();
        }
    }

    /** Fetches a page of the weather services on the main thread's task; the answer comes to WeatherRequests by its code. */
    static void requestUrl(Launcher launcher, int requestCode, String url) {
        launcher.runOnUiThread(() -> {
            com.obbenex.yahoo.weather.WebPageTask task = new com.obbenex.yahoo.weather.WebPageTask();
            task.setListener(launcher.weatherRequests);
            task.setRequestCode(requestCode);
            task.execute(url);
        });
    }

    /**
     * The steps to the bottom bar's weather, as the weather screen takes them: the location, or
     * the country's capital (103), gives the place (101), whose forecast (102) gives the
     * temperature. The place is saved with it, so the next start shows it at once.
     */
    final class WeatherRequests implements com.obbenex.yahoo.weather.WebPageTask.ResultCallback, com.obbenex.yahoo.weather.LocationHelper.LocationCallback {
        com.obbenex.yahoo.weather.LocationHelper locationHelper;

        /** One location leads to one place lookup. */
        @Override
        public void onLocationFound(android.location.Location location) {
            if (locationHelper != null) {
                locationHelper.stopLocationUpdates();
            }
            requestUrl(Launcher.this, 101, com.obbenex.yahoo.weather.YahooWeatherApiHandler.buildPlacesUrl(location));
        }

        @Override
        public void onResult(String result, int requestCode) {
            try {
                if (requestCode == 103) {
                    String capital = new org.json.JSONArray(result).getJSONObject(0).getString("capital");
                    requestUrl(Launcher.this, 101, com.obbenex.yahoo.weather.YahooWeatherApiHandler.buildPlaceSearchUrl(capital));
                } else if (requestCode == 101) {
                    weatherInfo = com.obbenex.yahoo.weather.YahooWeatherApiHandler.parsePlaces(result).get(0);
                    requestUrl(Launcher.this, 102, com.obbenex.yahoo.weather.YahooWeatherApiHandler.buildWeatherUrl(weatherInfo.getWoeid()));
                } else if (requestCode == 102 && weatherInfo != null) {
                    com.obbenex.yahoo.weather.WeatherData weather = com.obbenex.yahoo.weather.YahooWeatherApiHandler.parseWeather(result);
                    weatherInfo.setTypeName(weather.getCondition().temp
                            + ("C".equals(weather.getUnits().temperature) ? "\u00b0C" : "\u00b0F"));
                    weatherInfo.setTypeCode(com.obbenex.yahoo.weather.WeatherData.getWeatherIcons()[Integer.parseInt(weather.getCondition().code)]);
                    com.obbenex.yahoo.weather.WidgetWeatherActivity.saveMyPlace(weatherInfo, com.obbenex.yahoo.weather.WidgetWeatherActivity.getPrefsEditor(Launcher.this));
                    showWeather(weatherInfo);
                }
            } catch (Exception e) {
                // An answer that does not parse ends the steps; the bar shows no weather.
                android.util.Log.w("Launcher", "No weather: " + e);
            }
        }

        @Override
        public void onError(Exception e) {
            android.util.Log.w("Launcher", "No weather: " + e.getMessage());
        }
    }

    // The sidebar in the sliding menu behind the desktop

    /** The sidebar's sections swallow every touch while this is set (BaseContainer). */
    public static boolean touchDisabled;
    /** Guest mode is on; the sidebar's guest mode tool shows it as selected. */
    public static boolean isGuestMode;
    /** Request code of the sidebar's favourite app chooser (FavoriteAppsView). */
    private static final int REQUEST_SIDEBAR_FAVORITES = 51;

    private com.kk.slidingmenu.SidebarFragment sidebarFragment;
    private SidebarReceiver sidebarReceiver;

    /** Request codes of the pattern screen (UnlockPatternActivity) that enters and leaves guest mode. */
    private static final int REQUEST_GUEST_MODE_ENTER = 1105;
    private static final int REQUEST_GUEST_MODE_EXIT = 1106;

    /**
     * The sidebar's requests to the launcher: the brightness its quick toggle picks or reads, the
     * favourites to add from the sidebar shown over other apps, guest mode (its tool), and a
     * screenshot of this app's window (the screenshot service, shaken while this app is on top).
     */
    static final class SidebarReceiver extends android.content.BroadcastReceiver {
        private final Launcher launcher;

        SidebarReceiver(Launcher launcher) {
            this.launcher = launcher;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int progress = intent.getIntExtra("extra_change_brightness_progress", -1);
            if ("com.pelvozo.launcher.ACTION_TOUCHER_CHANGE_BRIGHTNESS".equals(action)) {
                com.kk.slidingmenu.QuickToggleLayout.setScreenBrightness(progress, launcher);
            } else if ("com.pelvozo.launcher.ACTION_TOUCHER_BY_UPDATA_BRIGHTNESS".equals(action)) {
                com.kk.slidingmenu.QuickToggleLayout.setWindowBrightness(progress, launcher);
            } else if ("com.pelvozo.launcher.ACTION_TOUCHER_ADD_FAVORITE_APPS".equals(action)) {
                ChoseAppsActivity.startWithComponents(launcher,
                        AppUtils.parseComponentNames(intent.getStringExtra("extra_toucher_add_favorite_apps_strings")),
                        launcher.getString(R.string.sidebar_favorite_app_title), REQUEST_SIDEBAR_FAVORITES);
            } else if ("com.pelvozo.launcher.ACTION_UNLOCK_GUEST_MODE".equals(action)) {
                launcher.switchGuestMode();
            } else if ("com.pelvozo.launcher.ACTION_SCREEN_SHOT_MYACTIVITY_EVENT".equals(action)) {
                launcher.takeScreenshot();
            }
        }
    }

    /**
     * Puts SidebarFragment behind the desktop as the sliding menu: a swipe in from the left edge
     * opens it while the sidebar setting is on. The sections refresh when it has opened and stop
     * their work when it has closed.
     */
    private void setupSidebar() {
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.sidebar_frame);
        setBehindContentView(frame);
        sidebarFragment = new com.kk.slidingmenu.SidebarFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.sidebar_frame, sidebarFragment).commit();
        com.kk.slidingmenu.lib.SlidingMenu menu = getSlidingMenu();
        menu.setBehindOffset(getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset));
        refreshSidebar();
        menu.setOnOpenedListener(sidebarFragment::pauseContainers);
        menu.setOnClosedListener(sidebarFragment::resumeContainers);

        sidebarReceiver = new SidebarReceiver(this);
        android.content.IntentFilter filter = new android.content.IntentFilter();
        filter.addAction("com.pelvozo.launcher.ACTION_TOUCHER_CHANGE_BRIGHTNESS");
        filter.addAction("com.pelvozo.launcher.ACTION_TOUCHER_BY_UPDATA_BRIGHTNESS");
        filter.addAction("com.pelvozo.launcher.ACTION_TOUCHER_ADD_FAVORITE_APPS");
        filter.addAction("com.pelvozo.launcher.ACTION_UNLOCK_GUEST_MODE");
        filter.addAction("com.pelvozo.launcher.ACTION_SCREEN_SHOT_MYACTIVITY_EVENT");
        AppUtils.registerReceiver(this, sidebarReceiver, filter);
    }

    /** Follows the sidebar settings: on or off, and the background colour picked for it. */
    private void refreshSidebar() {
        getSlidingMenu().setSlidingEnabled(SettingsHelper.isSidebarEnabled(this));
        findViewById(R.id.sidebar_frame).setBackgroundColor(PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("pref_side_bar_inlauncher_background_color",
                        getResources().getColor(R.color.sidebar_background_color_full_screen)));
    }

    /** Saves the favourites picked in the chooser ("pkg/cls;...") and shows them in the open sidebar. */
    private void onSidebarFavoritesPicked(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        LauncherSettings.putString(this, "pref_sidebar_favorite_apps", data.getStringExtra("intent_key_apps"));
        if (getSlidingMenu().isMenuShowing()) {
            sidebarFragment.pauseContainers();
        }
    }

    /**
     * The guest mode tool: with an unlock pattern saved, the pattern must be drawn to enter or
     * leave guest mode (onActivityResult); without one it switches at once.
     */
    private void switchGuestMode() {
        String pattern = LauncherSettings.getUnlockPattern(this);
        if (pattern == null || pattern.isEmpty()) {
            setGuestMode(!isGuestMode);
        } else {
            com.pelvozo.launcher.locker.UnlockPatternActivity.startUnlock(this,
                    isGuestMode ? REQUEST_GUEST_MODE_EXIT : REQUEST_GUEST_MODE_ENTER, null, null);
        }
    }

    /** While guest mode is on, the apps picked for it stay out of the drawer as the hidden apps do. */
    private void setGuestMode(boolean on) {
        isGuestMode = on;
        reloadAppsCustomize();
    }

    /**
     * Saves this window where the screenshot service watches ("kkscreenshot" files), which opens
     * the editor on it; the editor clears the service's capturing flag when it closes, and so
     * does a failed save here.
     */
    private void takeScreenshot() {
        View window = getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(shot));
        if (!com.kk.kkscreenshot.util.ScreenshotStorage.saveScreenshotPng(shot,
                com.kk.kkscreenshot.util.TimestampUtil.formatTimestamp())) {
            com.kk.kkscreenshot.service.ScreenShotService.isCaptureing = false;
        }
    }

    // Settings, exit, themes and badges reach the launcher

    /** Sent by the theme store (ThemeInstalledView) with EXTRA_THEME_PKG and EXTRA_THEME_NAME. */
    static final String ACTION_APPLY_THEME = "com.pelvozo.launcher.ACTION_APPLY_THEME";
    /** Sent by the colour theme's screen (ColorThemeConfigActivity) on OK with EXTRA_PREF_CHANGE. */
    static final String ACTION_COLOR_THEME_SETTING = "com.pelvozo.launcher.ACTION_COLOR_THEME_SETTING";
    /** The settings keys that DeviceProfile or the item views read: a change makes the grids and items anew. */
    private static final String[] GRID_KEYS = { "pref_desktop_rows", "pref_desktop_columns", "pref_desktop_rows_land",
            "pref_desktop_columns_land", "pref_folder_rows", "pref_folder_columns", "pref_drawer_rows",
            "pref_drawer_columns", "pref_font_scale", "pref_theme_select_font", "pref_icon_scale",
            "pref_hide_icon_labels", "pref_folder_panel_color", "pref_folder_preview_style",
            "pref_folder_background_style", "pref_folder_text_color" };

    private SettingsReceiver settingsReceiver;
    /** The counts on the icons, shown anew after each load. */
    private NotificationBadges badges;

    /** Takes the broadcasts of the settings and the theme store to the launcher. */
    static final class SettingsReceiver extends BroadcastReceiver {
        private final Launcher launcher;

        SettingsReceiver(Launcher launcher) {
            this.launcher = launcher;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (LauncherSetting.ACTION_SETTINGS_CHANGED.equals(action)) {
                launcher.onSettingsChanged(intent);
            } else if (LauncherSetting.ACTION_EXIT_LAUNCHER.equals(action)) {
                launcher.finish();
            } else if (ACTION_APPLY_THEME.equals(action)) {
                launcher.applyTheme(intent.getStringExtra("EXTRA_THEME_PKG"), intent.getStringExtra("EXTRA_THEME_NAME"));
            } else if (ACTION_COLOR_THEME_SETTING.equals(action)) {
                launcher.onColorThemeSetting(intent.getBooleanExtra("EXTRA_PREF_CHANGE", false));
            }
        }
    }

    private void registerSettingsReceiver() {
        IntentFilter filter = new IntentFilter(LauncherSetting.ACTION_SETTINGS_CHANGED);
        filter.addAction(LauncherSetting.ACTION_EXIT_LAUNCHER);
        filter.addAction(ACTION_APPLY_THEME);
        filter.addAction(ACTION_COLOR_THEME_SETTING);
        settingsReceiver = new SettingsReceiver(this);
        AppUtils.registerReceiver(this, settingsReceiver, filter);
    }

    private void unregisterSettingsReceiver() {
        unregisterReceiver(settingsReceiver);
        if (badges != null) {
            badges.detach();
            badges = null;
        }
    }

    /**
     * Settings changed (LauncherSetting): a changed grid makes the device profile anew and the
     * pages with it; EXTRA_RELOAD loads the items again.
     */
    void onSettingsChanged(Intent intent) {
        ArrayList<String> keys = intent.getStringArrayListExtra(LauncherSetting.EXTRA_CHANGED_KEYS);
        boolean gridChanged = false;
        for (String key : GRID_KEYS) {
            gridChanged |= keys != null && keys.contains(key);
        }
        if (gridChanged) {
            LauncherApp.getInstance().getDynamicGrid().rebuild(this);
        }
        readSettings();
        if (gridChanged || intent.getBooleanExtra(LauncherSetting.EXTRA_RELOAD, false)) {
            updateWorkspace(true, true);
        }
    }

    /** Makes the theme the applied one, as IconThemeApplyActivity does, and shows its icons. */
    void applyTheme(String packageName, String name) {
        if (packageName == null) {
            return;
        }
        LauncherSettings.setThemeName(this, name);
        LauncherSettings.setThemePackageName(this, packageName);
        iconCache.setIconTheme(packageName);
        updateWorkspace(true, true);
    }

    /**
     * The colour theme's screen was left with OK: while the colour theme is the applied one, a
     * changed setting or its being newly applied makes the icons again.
     */
    void onColorThemeSetting(boolean prefChanged) {
        String packageName = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_theme_package_name", null);
        if (IconCache.COLOR_THEME.equals(packageName) && (prefChanged || !iconCache.isColorTheme())) {
            iconCache.setIconTheme(packageName);
            updateWorkspace(true, true);
        }
    }

    /** A load was bound: the counts go on the new icons; the first one ends the new install. */
    private void onLoadFinished() {
        if (badges != null) {
            badges.detach();
        }
        badges = NotificationBadges.attach(dragLayer);
        if (LauncherApplication.isNewInstall(this)) {
            LauncherApplication.clearNewInstall(this);
        }
    }

    // Folders on the desktop and the dock: made and filled by drops, made by edit mode

    /** The folder icon that shows its accept ring under the current drag, or null. */
    private FolderIcon dragOverFolder;

    /**
     * The item view that a drop at the point (in the layout's coordinates) lands on when it makes
     * or fills a folder: a folder icon that takes the dragged item, or another shortcut while an
     * app or a shortcut is dragged. Null otherwise: the drop goes to a free cell.
     */
    View findFolderDropTarget(CellLayout layout, int[] point, DropTarget.DragObject d, View dragged) {
        int[] cell = layout.findNearestArea(point[0], point[1], 1, 1, null);
        View v = layout.getViewAt(cell[0], cell[1]);
        if (v == null || v == dragged) {
            return null;
        }
        if (v instanceof FolderIcon) {
            return ((FolderIcon) v).acceptDrop(d.dragInfo) ? v : null;
        }
        boolean shortcut = d.dragInfo instanceof ComponentItemInfo || d.dragInfo instanceof AppInfo;
        return shortcut && v.getTag() instanceof ComponentItemInfo ? v : null;
    }

    /**
     * Drops on a view that findFolderDropTarget gave: into the folder, or into a new folder that
     * takes the shortcut's cell and holds both.
     */
    void dropOnItem(View target, DropTarget.DragObject d) {
        if (target instanceof FolderIcon) {
            ((FolderIcon) target).onDrop(d);
            return;
        }
        ComponentItemInfo first = (ComponentItemInfo) target.getTag();
        ComponentItemInfo dropped = d.dragInfo instanceof AppInfo ? ((AppInfo) d.dragInfo).toComponentItemInfo()
                : (ComponentItemInfo) d.dragInfo;
        CellLayout layout = workspace.getParentCellLayout(target);
        layout.removeView(target);
        FolderIcon icon = getFolderIcon(layout, first.screen, first.cellX, first.cellY);
        icon.animateIntoFolder(first, target, dropped, d.dragView, null, 1f, d.postAnimationRunnable);
    }

    /**
     * A new empty folder with the default title, saved and shown on a free cell of a page (screen
     * = screen id) or of a dock page (screen as dock items save it).
     */
    FolderIcon getFolderIcon(CellLayout layout, long screenId, int cellX, int cellY) {
        long container = layout.getParent() == hotseat ? ItemInfo.CONTAINER_HOTSEAT : ItemInfo.CONTAINER_DESKTOP;
        FolderInfo folder = new FolderInfo();
        folder.title = getText(R.string.folder_name);
        LauncherModel.saveItemPosition(this, folder, container, screenId, cellX, cellY);
        FolderIcon icon = (FolderIcon) createFolderIcon(folder);
        workspace.addInScreen(icon, container, screenId, cellX, cellY, 1, 1);
        return icon;
    }

    /** Whether a folder holds an item of the same app as the item. */
    boolean isItemInFolder(ComponentItemInfo item) {
        ComponentName component = item.intent != null ? item.intent.getComponent() : null;
        for (FolderInfo folder : LauncherModel.folders.values()) {
            for (ComponentItemInfo inside : folder.contents) {
                if (component != null && inside.intent != null && component.equals(inside.intent.getComponent())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the accept ring of the folder icon that a drag is over (a view findFolderDropTarget
     * gave, or null when none), and hides the ring of the one it left.
     */
    void setDragOverFolder(View over, Object dragInfo) {
        FolderIcon icon = over instanceof FolderIcon ? (FolderIcon) over : null;
        if (icon == dragOverFolder) {
            return;
        }
        if (dragOverFolder != null) {
            dragOverFolder.onDragExit();
        }
        dragOverFolder = icon;
        if (icon != null) {
            icon.onDragEnter(dragInfo);
        }
    }

    // The app drawer, its transitions, the app search panels and the T9 index

    private static final int DRAWER_ANIMATION_DURATION = 250;

    /** Widgets pages in the drawer (off: widgets are added in edit mode). */
    static boolean newWidgetsEnabled;
    /** The sidebar favourites are on: the hidden-apps screen leaves out the favourite apps. */
    static boolean sFavoriteAppsEnabled;
    /** What runs once the locked desktop is unlocked from the drawer's prompt (nothing yet). */
    Runnable lockPromptTarget;
    /** The installed apps as last bound. */
    ArrayList<AppInfo> allApps = new ArrayList<AppInfo>();

    private View drawerRoot;
    private DrawerContainer drawerContainer;
    AppsCustomizeTabHost appsCustomizeTabHost;
    AppsCustomizePagedView appsCustomizePage;
    /** The drawer's tab host: the ends of its transitions clear its flag (Launcher$43, $46, $49). */
    AppsCustomizeTabHost pageTransition;
    private AppsSearchView appsSearchView;
    private AppsYaHooSearchView appSearchView;
    private TNineAppSearch tNineSearch;

    /** Lays the drawer (hidden) over the desktop, under the menu. */
    private void setupAppsCustomize() {
        drawerRoot = getLayoutInflater().inflate(R.layout.apps_customize_pane, dragLayer, false);
        dragLayer.addView(drawerRoot, dragLayer.indexOfChild(menuShadow));
        drawerContainer = (DrawerContainer) drawerRoot.findViewById(R.id.drawer_container);
        appsCustomizeTabHost = (AppsCustomizeTabHost) drawerRoot.findViewById(R.id.apps_customize_pane);
        appsCustomizePage = appsCustomizeTabHost.getPagedView();
        pageTransition = appsCustomizeTabHost;
    }

    /** The apps were (re)loaded: the drawer and the T9 index take them. */
    void onAllAppsBound(ArrayList<AppInfo> apps) {
        allApps = apps;
        reloadAppsCustomize();
        ArrayList<AppInfo> copy = new ArrayList<AppInfo>(apps);
        Context context = getApplicationContext();
        LauncherModel.worker.post(() -> indexApps(context, copy));
    }

    /**
     * Writes the T9 index keywords of the apps whose package has none yet (a title renamed in
     * IconEditor keeps its own), and drops the packages no longer installed.
     */
    static void indexApps(Context context, ArrayList<AppInfo> apps) {
        SearchDatabase index = SearchDatabase.getInstance(context);
        HashSet<String> indexed = index.getPackages();
        HashSet<String> installed = new HashSet<String>();
        for (AppInfo app : apps) {
            String pkg = app.componentName.getPackageName();
            installed.add(pkg);
            if (indexed.contains(pkg)) {
                continue;
            }
            String title = app.title.toString();
            String pinyin = PinyinHelper.getInstance().toPinyin(title).trim().toLowerCase(Locale.US);
            for (String keyword : KeywordSplitter.split(pinyin)) {
                index.insert(title, pkg, keyword);
            }
        }
        index.retainPackages(installed);
    }

    /** The running launcher, or null. */
    static Launcher getInstance() {
        return sInstance;
    }

    LayoutInflater getInflater() {
        return getLayoutInflater();
    }

    DrawerContainer getDrawerContainer() {
        return drawerContainer;
    }

    View getDrawerRoot() {
        return drawerRoot;
    }

    AppsCustomizePagedView getAppsCustomizePane() {
        return appsCustomizePage;
    }

    boolean isDraggingEnabled() {
        return isDragEnabled();
    }

    boolean isAllAppsVisible() {
        return state == State.APPS_CUSTOMIZE;
    }

    /**
     * Fills the drawer again from the installed apps, with the current settings (after enough
     * launches the order becomes the usage order, FavoriteManager.maybeResetSort).
     */
    void reloadAppsCustomize() {
        FavoriteManager.getInstance(this).maybeResetSort();
        appsCustomizePage.setApps(model.allAppsList.data);
        appsCustomizeTabHost.refreshTabs();
    }

    /**
     * Shows the drawer over the desktop: it fades in once laid out (Launcher$51, $50), the
     * desktop pages hide at its end (Launcher$49).
     */
    void showAppsCustomize(boolean animated) {
        if (state == State.APPS_CUSTOMIZE) {
            return;
        }
        closeFolder(false);
        closeMenu();
        cancelTransition();
        state = State.APPS_CUSTOMIZE;
        reloadAppsCustomize();
        AppsCustomizeTabHost host = appsCustomizeTabHost;
        drawerRoot.setVisibility(View.VISIBLE);
        if (!animated) {
            resetTabHost(host);
            drawerRoot.setAlpha(1f);
            updateViewVisibility(this, workspace, true, false);
            appsCustomizePage.onTransitionEnd();
            return;
        }
        host.setTransitioning(true);
        ValueAnimator fade = ValueAnimator.ofFloat(0f, 1f);
        fade.addUpdateListener(new Launcher$48(this, drawerRoot, host));
        AnimatorSet set = new AnimatorSet();
        set.play(fade);
        set.setDuration(DRAWER_ANIMATION_DURATION);
        set.addListener(new Launcher$49(this, host, workspace, true));
        currentAnimator = set;
        host.getViewTreeObserver().addOnGlobalLayoutListener(
                new Launcher$51(this, new Launcher$50(this, set, host, 0f, workspace, true), host));
    }

    /**
     * Takes the drawer away: the desktop pages show again and the drawer fades out, to be gone
     * at the end (Launcher$60). Returns false when it was not shown.
     */
    boolean hideAppsCustomize(boolean animated) {
        if (state != State.APPS_CUSTOMIZE) {
            return false;
        }
        cancelTransition();
        state = State.WORKSPACE;
        workspace.setVisibility(View.VISIBLE);
        if (!animated) {
            drawerRoot.setVisibility(View.GONE);
            appsCustomizePage.onTransitionEnd();
            return true;
        }
        AppsCustomizeTabHost host = appsCustomizeTabHost;
        host.setTransitioning(true);
        ValueAnimator fade = ValueAnimator.ofFloat(1f, 0f);
        fade.addUpdateListener(new Launcher$48(this, drawerRoot, host));
        AnimatorSet set = new AnimatorSet();
        set.play(fade);
        set.setDuration(DRAWER_ANIMATION_DURATION);
        set.addListener(new Launcher$60(this, drawerRoot, false, workspace, () -> host.setTransitioning(false)));
        currentAnimator = set;
        sLayerState.enabled = true;
        ArrayList<View> layers = new ArrayList<View>();
        layers.add(drawerRoot);
        getWindow().getDecorView().post(new Launcher$54(this, set, layers));
        return true;
    }

    /** A drag from the drawer: the desktop comes back to take the drop. */
    void enterSpringLoadedDragMode() {
        hideAppsCustomize(true);
        state = State.APPS_CUSTOMIZE_SPRING_LOADED;
    }

    /** Shows the tabs and pages of the drawer in full before it comes in. */
    static void resetTabHost(AppsCustomizeTabHost host) {
        host.reset();
    }

    /** The start of a drawer transition for a view: it draws into a layer meanwhile. */
    static void updateLayerState(Launcher launcher, View v, boolean show) {
        if (v != null && BitmapUtils.isLayerSupported()) {
            v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * The end of a drawer transition for a view: its layer goes; a view of the desktop shows
     * only when the drawer went away, a view of the drawer shows when the drawer came in.
     */
    static void updateViewVisibility(Launcher launcher, View v, boolean show, boolean toWorkspace) {
        if (v == null) {
            return;
        }
        v.setLayerType(View.LAYER_TYPE_NONE, null);
        boolean drawerView = v == launcher.drawerRoot || v == launcher.appsCustomizeTabHost;
        if (!drawerView) {
            v.setVisibility(toWorkspace ? View.VISIBLE : View.INVISIBLE);
        } else if (!toWorkspace) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /** The start of a transition for a view (Launcher$45, $47). */
    static void access$7800(Launcher launcher, View v, boolean visible) {
        updateLayerState(launcher, v, visible);
    }

    /** A frame of a fade (Launcher$48). */
    static void access$7900(View v, float alpha) {
        setViewAlpha(v, alpha);
    }

    /** The end of a transition for a view (Launcher$43, $46). */
    static void access$8000(Launcher launcher, View v, boolean visible, boolean toWorkspace) {
        updateViewVisibility(launcher, v, visible, toWorkspace);
    }

    /**
     * Shows the drawer at the page of the app (the "locate" mark of the search panel).
     */
    void locateApp(AppInfo app) {
        showAppsCustomize(false);
        appsCustomizeTabHost.setCurrentTabByTag(AppsCustomizePagedView.TAG_APPS);
        int page = appsCustomizePage.findPageOf(app.componentName);
        if (page >= 0) {
            appsCustomizePage.setCurrentPage(page);
        }
    }

    /** The search panel over the apps by name (AppsSearchView). */
    void showAppsSearchView() {
        if (appsSearchView == null) {
            appsSearchView = (AppsSearchView) showPanel(R.layout.apps_search_view);
            appsSearchView.setApps2(allApps);
        }
    }

    void hideAppsSearchView() {
        hidePanel(appsSearchView);
        appsSearchView = null;
    }

    /** The search panel with the web search (AppsYaHooSearchView). */
    void showAppSearch() {
        if (appSearchView == null) {
            AppsYaHooSearchView.setApps3(new ArrayList<AppInfo>(allApps));
            appSearchView = (AppsYaHooSearchView) showPanel(R.layout.apps_yahoo_search_view);
            appSearchView.findViewById(R.id.tnine_switch).setOnClickListener(this);
            appSearchView.showKeyboard();
        }
    }

    void hideAppSearch() {
        hidePanel(appSearchView);
        appSearchView = null;
    }

    /** The T9 keypad search (TNineAppSearch). */
    void showTNineSearch() {
        if (tNineSearch == null) {
            tNineSearch = (TNineAppSearch) showPanel(R.layout.tnine_app_search);
        }
    }

    void hideTNineSearch() {
        hidePanel(tNineSearch);
        tNineSearch = null;
    }

    /** Takes away the search panels that show; false when none did. */
    boolean hideSearchPanels() {
        boolean shown = appsSearchView != null || appSearchView != null || tNineSearch != null;
        hideAppsSearchView();
        hideAppSearch();
        hideTNineSearch();
        return shown;
    }

    /** Lays a panel over everything in the DragLayer. */
    private View showPanel(int layout) {
        View panel = getLayoutInflater().inflate(layout, dragLayer, false);
        dragLayer.addView(panel);
        return panel;
    }

    private void hidePanel(View panel) {
        if (panel != null) {
            dragLayer.removeView(panel);
        }
    }

    /** A screen started from the launcher (the hidden apps) comes back: nothing to do here. */
    static void onChildActivityRestart(Activity activity) {
    }

    // Edit mode (its tab host and paged view), the long-press item menu, the icon
    // editor, shortcuts and widgets added through the pickers, and the first-run tutorial

    /** Request codes: the shortcut ShortcutActivity made (GestureConfig.createKKShortcut). */
    private static final int REQUEST_CREATE_SHORTCUT = 1;
    private static final int REQUEST_PICK_SHORTCUT = 7;
    private static final int REQUEST_PICK_APPWIDGET = 9;
    private static final int REQUEST_CREATE_APPWIDGET = 5;
    /** IconEditor: the picked image (14), the system crop (15), the icon-pack icon (16). */
    private static final int REQUEST_PICK_ICON_IMAGE = 14;
    private static final int REQUEST_CROP_ICON = 15;
    private static final int REQUEST_PICK_PACK_ICON = 16;
    private static final String KEY_TEACHING_SHOWN = "pref_teaching_view_shown";
    private static final String ACTION_SHOW_TEACHING_VIEW = "com.pelvozo.launcher.ACTION_SHOW_TEACHING_VIEW";

    /** Where a widget whose setup screen came after a drop goes: {-1, -1}, the first free cells. */
    static final class AutoPlacement {
        final int[] autoPosition = { -1, -1 };
    }

    static final AutoPlacement AUTO_PLACEMENT = new AutoPlacement();

    /**
     * Shows and hides the sidebar's overlay over other apps (the "toucher"), through the
     * broadcasts LauncherService listens to.
     */
    public static final class Toucher {
        private final Context context;

        Toucher(Context context) {
            this.context = context;
        }

        public void setShowing(boolean showing) {
            context.sendBroadcast(new Intent(showing ? "com.pelvozo.launcher.toucher.ACTION_SHOW_OVERLAY"
                    : "com.pelvozo.launcher.toucher.ACTION_HIDE_OVERLAY").setPackage(context.getPackageName()));
        }
    }

    /** An edit-mode tab was touched since edit mode opened (EditModeTabHost). */
    static boolean editModeTabChanged;
    /** A small screen: the edit-mode setting page drops the padding of its first row. */
    static boolean isCompactDevice;
    /** The first-run tutorial (TeachingView) plays. */
    public static boolean isTeaching;
    /** The sidebar's overlay over other apps is on; the tutorial shows it again when it ends. */
    public static boolean toucherEnabled;
    /** The premium key is present (the edit-mode setting page then keeps its last row). */
    boolean isPremium;
    /** The edit-mode tab host, added over the desktop while edit mode is open; null before. */
    EditModeTabHost editModeHost;
    /** The edit-mode paged view of editModeHost. */
    EditModePagedView editMode;
    /** The packages of the model's widgets and shortcuts when editModeHost was made. */
    private HashSet<String> editModeWidgetPackages;
    /** The menu over the item long-pressed last, or null. */
    ItemMenu itemMenu;
    /** The icon editor of the item edited last (its dialog gets the pickers' results). */
    IconEditor iconEditor;
    /** The layer holding the tutorial (TeachingView); null until it first shows. */
    public View teachingLayer;
    private Toucher toucher;
    private final BroadcastReceiver teachingReceiver = new TeachingReceiver();

    /** Shows the tutorial when the user guide widget asks for it. */
    private final class TeachingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showTeaching();
        }
    }

    /** Called from onCreate: the flags edit mode reads, and the tutorial on the first start. */
    void initEditMode() {
        isCompactDevice = isSmallScreen;
        isPremium = AppUtils.isKeyValid(this, "com.pelvozo.launcher.prokey", "com.pelvozo.launcher.PREMIUN_KEY");
        toucherEnabled = SettingsHelper.isSidebarEnabled(this);
        AppUtils.registerReceiver(this, teachingReceiver, new IntentFilter(ACTION_SHOW_TEACHING_VIEW));
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KEY_TEACHING_SHOWN, false)) {
            getWindow().getDecorView().post(this::showTeaching);
        }
    }

    /** Called from onDestroy. */
    void destroyEditMode() {
        unregisterReceiver(teachingReceiver);
        if (editMode != null) {
            editMode.unregisterWidgetReceiver();
        }
    }

    static Workspace getCurrentWorkspace() {
        return workspace;
    }

    public boolean isMenuShowing() {
        return menuOpen;
    }

    public Toucher getToucher() {
        if (toucher == null) {
            toucher = new Toucher(this);
        }
        return toucher;
    }

    /**
     * The edit-mode panel over the desktop's lower part, with its tabs; made on first use, and
     * made again once the model's widget apps are others than those it listed.
     */
    void showEditModePanel() {
        if (editModeHost != null && !editModeWidgetPackages.equals(LauncherModel.appsByPackage.keySet())) {
            editMode.unregisterWidgetReceiver();
            dragLayer.removeView(editModeHost);
            editModeHost = null;
        }
        if (editModeHost == null) {
            editModeWidgetPackages = new HashSet<String>(LauncherModel.appsByPackage.keySet());
            editModeHost = (EditModeTabHost) getLayoutInflater().inflate(R.layout.edit_mode_tab_host, dragLayer, false);
            editMode = editModeHost.pagedView;
            editMode.attachLauncher(this, dragController);
            dragLayer.addView(editModeHost);
        }
        editModeTabChanged = false;
        editMode.setAppItems(new ArrayList<AppInfo>(model.allAppsList.data));
        editModeHost.setVisibility(View.VISIBLE);
        editModeHost.bringToFront();
    }

    void hideEditModePanel() {
        if (editModeHost != null) {
            editModeHost.setVisibility(View.GONE);
        }
    }

    /** The SETTING tab shows the menu's rows: the menu itself closes. */
    static void prepareSettingTab() {
        Launcher launcher = sInstance;
        if (launcher != null) {
            launcher.closeMenu();
        }
    }

    /** Edit mode opens on its first tab again. */
    static void resetStartTab() {
        Launcher launcher = sInstance;
        if (launcher != null) {
            PreferenceManager.getDefaultSharedPreferences(launcher).edit().remove("pref_edit_start_tab").apply();
        }
    }

    /** The rows of the SETTING page take their clicks from EditModePagedView; nothing else is wired. */
    void bindSettingsView(View view) {
    }

    /** A drag out of edit mode starts (false): the panel gives way to the pages under it. */
    void setDragActive(boolean active) {
        if (editModeHost != null) {
            editModeHost.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** The drag out of edit mode is over: the panel comes back. */
    void exitDragMode() {
        setDragActive(true);
    }

    void setDragEnabled(boolean enabled, boolean animate) {
        if (!enabled && workspace.isInEditMode()) {
            setDragActive(true);
        }
    }

    /** The page a drop out of edit mode lands on: the one shown. */
    int getDropScreen() {
        return workspace.getCurrentPage();
    }

    CellLayout getScreenLayout(long container, long screenId) {
        return getCellLayout(container, screenId);
    }

    int getScreenIndex(CellLayout layout) {
        return workspace.indexOfChild(layout);
    }

    void snapToScreen(int index) {
        workspace.snapToPage(index);
    }

    static int[] getMinSpan(Launcher launcher, AppWidgetProviderInfo info) {
        return getMinSpanForWidget(launcher, info);
    }

    /** The cells a widget takes when placed: its provider's size over the desktop cells. */
    static int[] getMaxSpan(Launcher launcher, AppWidgetProviderInfo info) {
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        Rect cell = Workspace.getCellLayoutMetrics(launcher,
                grid.isLandscape ? DeviceProfile.ORIENTATION_LANDSCAPE : DeviceProfile.ORIENTATION_PORTRAIT);
        int spanX = (int) Math.ceil((info.minWidth + cell.right) / (double) Math.max(1, cell.left + cell.right));
        int spanY = (int) Math.ceil((info.minHeight + cell.bottom) / (double) Math.max(1, cell.top + cell.bottom));
        return new int[] { Math.max(1, spanX), Math.max(1, spanY) };
    }

    DeviceProfile getGrid() {
        return LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
    }

    /** The first free cells of a span on the page, or null (with the "no room" message). */
    private int[] findCell(CellLayout layout, int[] location, int spanX, int spanY) {
        if (location != null && location[0] >= 0 && location[1] >= 0) {
            return location;
        }
        int[] cell = new int[2];
        if (layout == null || !layout.findCellAt(cell, spanX, spanY)) {
            showOutOfSpaceMessage(false);
            return null;
        }
        return cell;
    }

    /**
     * Places a built-in widget on a page: a WorkspaceTask of its type, saved, whose settings are
     * kept under the provider's highest id (the one its setup screen was given).
     */
    boolean addWidget(ModuleItemInfo info, long container, long screenId, int[] location, int[] span) {
        int[] cell = findCell(getCellLayout(container, screenId), location, span[0], span[1]);
        if (cell == null) {
            return false;
        }
        WorkspaceTask task = new WorkspaceTask();
        task.type = info.widgetInfo.id;
        task.spanX = span[0];
        task.spanY = span[1];
        task.widgetId = LauncherApp.getLauncherProvider().getMaxItemId();
        View view = createModuleWidget(task);
        if (view == null) {
            return false;
        }
        LauncherModel.saveItemPosition(this, task, container, screenId, cell[0], cell[1]);
        return workspace.addInScreen(view, container, screenId, cell[0], cell[1], span[0], span[1]);
    }

    /** A built-in widget dropped on a page: at the free cells nearest to the drop. */
    void addModuleItem(ModuleItemInfo info, long x, long y, CellLayout target, int[] oldPos) {
        if (target == null) {
            return;
        }
        int[] cell = target.findNearestArea((int) x, (int) y, info.spanX, info.spanY, null);
        addWidget(info, ItemInfo.CONTAINER_DESKTOP, workspace.getScreenIdFor(target), cell,
                new int[] { info.spanX, info.spanY });
    }

    /** Adds the app or shortcut of the intent at the cells (container -100 or -101). */
    ComponentItemInfo addShortcut(Intent intent, long container, long screenId, int cellX, int cellY) {
        ComponentItemInfo info = intent.getComponent() != null && !isActionIntent(intent)
                ? new ComponentItemInfo(intent.getComponent(), iconCache) : new ComponentItemInfo();
        info.intent = intent;
        return addItem(info, container, screenId, cellX, cellY);
    }

    private ComponentItemInfo addItem(ComponentItemInfo info, long container, long screenId, int cellX, int cellY) {
        LauncherModel.saveItemPosition(this, info, container, screenId, cellX, cellY);
        workspace.addInScreen(createShortcut(null, info), container, screenId, cellX, cellY, 1, 1);
        return info;
    }

    /**
     * A shortcut activity dropped from edit mode: it is asked for its shortcut (CREATE_SHORTCUT),
     * which goes onto the page shown (REQUEST_CREATE_SHORTCUT).
     */
    void addShortcut(ComponentName component, long x, long y, CellLayout target) {
        try {
            startActivityForResult(new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(component),
                    REQUEST_CREATE_SHORTCUT);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A system widget dropped from edit mode at the drop point: the widget id bound while it was
     * held (addAppWidget); without the permission to bind, the system is asked first.
     */
    void addLaunchItem(WidgetHolder holder, long x, long y, CellLayout target, int[] oldPos) {
        if (target == null) {
            return;
        }
        if (holder.hostView == null) {
            pendingWidgetSpan = new int[] { holder.spanX, holder.spanY };
            int widgetId = appWidgetHost.allocateAppWidgetId();
            startActivityForResult(new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, holder.componentName), REQUEST_PICK_APPWIDGET);
            return;
        }
        dragLayer.removeView(holder.hostView);
        int[] cell = target.findNearestArea((int) x, (int) y, holder.spanX, holder.spanY, null);
        placeAppWidget(holder.hostView.getAppWidgetId(), workspace.getScreenIdFor(target), cell, holder.spanX,
                holder.spanY);
    }

    /**
     * A system widget held in the edit-mode widget tab: a widget id is bound to its provider and
     * its view made, out of sight in the drag layer, ready for the drop.
     */
    void addAppWidget(AppWidgetProviderInfo info, WidgetHolder holder) {
        new BindWidgetRunnable(editMode, holder.options, holder).run();
        new CreateWidgetViewRunnable(editMode, info, holder).run();
    }

    /** The span of the widget being added through a picker or bind screen. */
    private int[] pendingWidgetSpan;

    /** The bound widget: its setup screen, or straight onto the page shown. */
    private void completeAddAppWidget(int widgetId) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
        if (info == null) {
            appWidgetHost.deleteAppWidgetId(widgetId);
            return;
        }
        if (info.configure != null) {
            Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            try {
                startActivityForResult(configure, REQUEST_CREATE_APPWIDGET);
                return;
            } catch (ActivityNotFoundException | SecurityException e) {
                // placed without its setup
            }
        }
        int[] span = pendingWidgetSpan != null ? pendingWidgetSpan : getMinSpanForWidget(this, info);
        long screenId = workspace.getScreenIdFor((CellLayout) workspace.getPageView(workspace.getCurrentPage()));
        int[] cell = findCell(workspace.getScreenLayout(screenId), null, span[0], span[1]);
        if (cell == null) {
            appWidgetHost.deleteAppWidgetId(widgetId);
            return;
        }
        placeAppWidget(widgetId, screenId, cell, span[0], span[1]);
    }

    private void placeAppWidget(int widgetId, long screenId, int[] cell, int spanX, int spanY) {
        WorkspaceTask task = new WorkspaceTask();
        task.itemType = ItemInfo.ITEM_TYPE_APPWIDGET;
        task.widgetId = widgetId;
        task.spanX = spanX;
        task.spanY = spanY;
        LauncherModel.saveItemPosition(this, task, ItemInfo.CONTAINER_DESKTOP, screenId, cell[0], cell[1]);
        View view = createAppWidget(task);
        if (view != null) {
            workspace.addInScreen(view, ItemInfo.CONTAINER_DESKTOP, screenId, cell[0], cell[1], spanX, spanY);
        }
    }

    /** The system's widget picker (the -1000 entry of the widget tab). */
    void showSystemWidgets() {
        int widgetId = appWidgetHost.allocateAppWidgetId();
        pendingWidgetSpan = null;
        Intent pick = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        try {
            startActivityForResult(pick, REQUEST_PICK_APPWIDGET);
        } catch (ActivityNotFoundException e) {
            appWidgetHost.deleteAppWidgetId(widgetId);
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /** The apps' shortcuts (activities of CREATE_SHORTCUT), in the system's activity picker. */
    void showSystemActions() {
        Intent pick = new Intent(Intent.ACTION_PICK_ACTIVITY)
                .putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT))
                .putExtra(Intent.EXTRA_TITLE, getString(R.string.group_shortcuts));
        try {
            startActivityForResult(pick, REQUEST_PICK_SHORTCUT);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /** A shortcut an app made (EXTRA_SHORTCUT_INTENT, _NAME, _ICON): on the first free cell. */
    private void completeAddShortcut(Intent data) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null) {
            return;
        }
        ComponentItemInfo info = new ComponentItemInfo();
        info.intent = intent;
        info.itemType = ItemInfo.ITEM_TYPE_SHORTCUT;
        info.title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        if (icon == null) {
            Intent.ShortcutIconResource res = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if (res != null) {
                try {
                    android.content.res.Resources other = getPackageManager()
                            .getResourcesForApplication(res.packageName);
                    icon = BitmapUtils.createIconBitmap(
                            other.getDrawable(other.getIdentifier(res.resourceName, null, null)), this);
                } catch (Exception e) {
                    icon = null;
                }
            }
        }
        if (icon != null) {
            info.setIcon(icon);
        }
        long screenId = workspace.getScreenIdFor((CellLayout) workspace.getPageView(workspace.getCurrentPage()));
        int[] cell = findCell(workspace.getScreenLayout(screenId), null, 1, 1);
        if (cell != null) {
            addItem(info, ItemInfo.CONTAINER_DESKTOP, screenId, cell[0], cell[1]);
        }
    }

    /** The tool box's shortcuts in a list; the one tapped goes onto the page shown. */
    void showToolList(ArrayList<ComponentItemInfo> shortcuts) {
        CharSequence[] labels = new CharSequence[shortcuts.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = shortcuts.get(i).title;
        }
        new AlertDialog.Builder(this, R.style.HoloLightAlertDialog)
                .setTitle(R.string.kk_tool_box_widget_title)
                .setItems(labels, (dialog, which) -> {
                    long screenId = workspace.getScreenIdFor(
                            (CellLayout) workspace.getPageView(workspace.getCurrentPage()));
                    int[] cell = findCell(workspace.getScreenLayout(screenId), null, 1, 1);
                    if (cell != null) {
                        addItem(shortcuts.get(which), ItemInfo.CONTAINER_DESKTOP, screenId, cell[0], cell[1]);
                    }
                })
                .show();
    }

    /** The Game Boost folder with the games found among the apps, on the page shown. */
    void addItems(ArrayList<ComponentName> gameApps) {
        long screenId = workspace.getScreenIdFor((CellLayout) workspace.getPageView(workspace.getCurrentPage()));
        int[] cell = findCell(workspace.getScreenLayout(screenId), null, 1, 1);
        if (cell == null) {
            return;
        }
        FolderIcon icon = getFolderIcon(workspace.getScreenLayout(screenId), screenId, cell[0], cell[1]);
        FolderInfo folder = icon.getInfo();
        folder.isGameBoost = true;
        folder.title = getString(R.string.editmode_gameboost_folder_title);
        LauncherModel.saveItem(this, folder);
        icon.setTitle(folder.title);
        setFolderApps(folder, gameApps);
    }

    /** The launcher's wallpaper grid: the store's wallpaper tab. */
    void showWallpaperGrid() {
        AppUtils.startActivitySafely(this,
                new Intent().setClassName(this, STORE_CLASS).putExtra("EXTRA_TAB_STRING", "WALLPAPER"));
    }

    /** A wallpaper of one colour (the colour picker of the wallpapers tab), kept as the theme colour. */
    void changeToSolidColor(int color) {
        LauncherSettings.setThemeColor(this, color);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screenSize.x), Math.max(1, screenSize.y),
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try {
            WallpaperManager.getInstance(this).setBitmap(bitmap);
        } catch (IOException e) {
            Toast.makeText(this, R.string.invalid_file, Toast.LENGTH_SHORT).show();
        }
    }

    /** The icon and label editor for the item's view (ItemMenuActionListener, action 105). */
    IconEditor getEditSection(View view, State mode) {
        iconEditor = new IconEditor(this, view, iconCache, mode);
        return iconEditor;
    }

    /** The dialog of the item's swipe gestures (action 107); the app chooser answers it. */
    GestureDialog getGestureEditor(ItemInfo item) {
        GestureDialog dialog = new GestureDialog(this, item);
        Workspace.GestureDialogHolder.activeDialog = dialog;
        return dialog;
    }

    /** The menu over a long-pressed item of a page or the dock, with the actions that fit it. */
    void showItemMenu(View view) {
        if (itemMenu != null) {
            itemMenu.dismiss();
        }
        ItemInfo item = (ItemInfo) view.getTag();
        int[] actions;
        if (item instanceof FolderInfo) {
            actions = new int[] { 102, 105, 107 };
        } else if (item instanceof WorkspaceTask) {
            int type = ((WorkspaceTask) item).type;
            actions = type == 8091 ? new int[] { 102, 104, 108 }
                    : type == 8090 ? new int[] { 102, 104, 109 } : new int[] { 102, 104 };
        } else {
            actions = new int[] { 101, 102, 103, 105, 106, 107 };
        }
        DropTarget.DragObject data = new DropTarget.DragObject();
        data.dragInfo = item;
        itemMenu = new ItemMenu(this, view, actions, new ItemMenuActionListener(workspace, item, view), data);
        itemMenu.show(view);
    }

    /** The pickers' answers for the shortcut, widget and icon editor requests (onActivityResult). */
    void onEditModeResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_APPWIDGET || requestCode == REQUEST_CREATE_APPWIDGET) {
            int widgetId = data != null ? data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) : -1;
            if (resultCode != RESULT_OK) {
                if (widgetId != -1) {
                    appWidgetHost.deleteAppWidgetId(widgetId);
                }
            } else if (requestCode == REQUEST_PICK_APPWIDGET) {
                completeAddAppWidget(widgetId);
            } else {
                AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
                int[] span = pendingWidgetSpan != null ? pendingWidgetSpan : getMinSpanForWidget(this, info);
                long screenId = workspace.getScreenIdFor(
                        (CellLayout) workspace.getPageView(workspace.getCurrentPage()));
                int[] cell = findCell(workspace.getScreenLayout(screenId), null, span[0], span[1]);
                if (cell != null) {
                    placeAppWidget(widgetId, screenId, cell, span[0], span[1]);
                }
            }
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_SHORTCUT:
                try {
                    startActivityForResult(data, REQUEST_CREATE_SHORTCUT);
                } catch (ActivityNotFoundException | SecurityException e) {
                    Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CREATE_SHORTCUT:
                completeAddShortcut(data);
                break;
            case REQUEST_PICK_ICON_IMAGE:
                if (iconEditor != null) {
                    iconEditor.cropAndSaveIcon(data.getData());
                    iconEditor.restoreDialog();
                }
                break;
            case REQUEST_CROP_ICON:
                if (iconEditor != null) {
                    iconEditor.applyPickedImage(null);
                    iconEditor.restoreDialog();
                }
                break;
            case REQUEST_PICK_PACK_ICON:
                byte[] icon = data.getByteArrayExtra(ChangeIconSelectActivity.EXTRA_ICON);
                if (iconEditor != null && icon != null) {
                    iconEditor.applyImageBytes(icon);
                    iconEditor.restoreDialog();
                }
                break;
            default:
                break;
        }
    }

    /** The tutorial over everything; marks it seen. */
    void showTeaching() {
        if (teachingLayer == null) {
            teachingLayer = getLayoutInflater().inflate(R.layout.teaching_view, dragLayer, false);
            dragLayer.addView(teachingLayer);
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(KEY_TEACHING_SHOWN, true).apply();
        isTeaching = true;
        teachingLayer.setVisibility(View.VISIBLE);
        teachingLayer.bringToFront();
        TeachingView view = (TeachingView) teachingLayer;
        view.findViews();
        view.bindButtons();
        view.replay();
    }

    /** The black full-screen overlay timed out: the system bars come back. */
    public void onFullscreenOverlayTimeout() {
        GestureConfig.setFullscreen(this, false);
    }
}
