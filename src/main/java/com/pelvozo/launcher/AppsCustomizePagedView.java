package com.pelvozo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvozo.launcher.database.DrawerStore;
import com.pelvozo.launcher.database.FavoriteManager;
import com.pelvozo.launcher.database.GroupStore;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The pages of the app drawer. It shows the drawer's folders, then the installed apps but the
 * hidden ones and those in the folders, in the order the drawer-sorting setting picks, for the
 * tab chosen (AppsCustomizeTabHost): "APPS" for all of them, or a drawer group's key for the
 * apps of that group. Horizontal sliding (the setting pref_drawer_slide_orientation) gives grid
 * pages of the drawer grid size; vertical gives one scrolling list (AppDrawerPage). A tap starts
 * the app or opens the folder; a long press or a steep drag on an app drags it to the desktop.
 */
public class AppsCustomizePagedView extends PagedViewWithDraggableItems implements View.OnClickListener,
        View.OnKeyListener, DragSource, PagedViewIcon.Listener {

    /** What the pages show: only apps here (the widget pages live in edit mode). */
    public enum ContentType {
        Applications, Widgets, NewWidgets
    }

    static final String TAG_APPS = "APPS";
    /** Sort modes of pref_apps_sort_new_second (0 A-Z). */
    static final int SORT_CUSTOM = 3;
    static final int SORT_USAGE = 4;
    /** The horizontal-over-vertical slope above which a move pages rather than drags. */
    private static final float DRAG_SLOPE = 1.5f;

    /** What the "APPS" tab shows: the drawer's folders, then the apps not in them, sorted. */
    final ArrayList<ItemInfo> apps = new ArrayList<ItemInfo>();
    /** The shown drawer groups, each with its apps, sorted. */
    final ArrayList<AppGroup> appGroups = new ArrayList<AppGroup>();

    /** Set once the drawer has been shown to its end (Launcher$57, $60). */
    static boolean allAppsReady;

    private final Launcher launcher;
    private String contentTag = TAG_APPS;
    private boolean contentVisible = true;
    private PagedViewIcon selectedIcon;
    private final HashMap<FolderInfo, FolderIcon> folderIcons = new HashMap<FolderInfo, FolderIcon>();

    public AppsCustomizePagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        launcher = (Launcher) context;
        draggableItems = true;
        setSlopeRatio(DRAG_SLOPE);
    }

    /** A drawer transition ended; the drawer is ready for use. */
    static void onAllAppsReady() {
        allAppsReady = true;
    }

    public ContentType getContentType() {
        return ContentType.Applications;
    }

    /** The tab shown: "APPS" or a group's key. */
    String getContentTag() {
        return contentTag;
    }

    /** Shows the tab's apps from the first page. */
    void setContentTag(String tag) {
        contentTag = tag;
        setCurrentPage(0);
        syncPages();
    }

    /** Shows or hides the pages (hidden while the drawer comes in). */
    void setContentVisible(boolean visible) {
        contentVisible = visible;
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    boolean isContentVisible() {
        return contentVisible;
    }

    /** The drawer transition ended: the current page takes focus again. */
    void onTransitionEnd() {
        onTransitionEnd(true);
    }

    void onTransitionEnd(boolean animated) {
        View page = getPageAt(getCurrentPage());
        if (page != null) {
            page.requestFocus();
        }
    }

    /**
     * Takes the installed apps: those of hidden packages, and in guest mode the apps hidden for it,
     * stay out; the rest are sorted as the drawer-sorting setting says and put into the "APPS" tab
     * and the shown drawer groups.
     */
    void setApps(List<AppInfo> installed) {
        Context context = getContext();
        ArrayList<AppInfo> visible = new ArrayList<AppInfo>();
        String hidden = LauncherSettings.getHiddenApps(context);
        String guestHidden = Launcher.isGuestMode ? LauncherSettings.getGuestModeHiddenApps(context) : "";
        for (AppInfo app : installed) {
            if (!(";" + hidden).contains(";" + app.componentName.getPackageName() + ";")
                    && !guestHidden.contains(app.componentName.flattenToString() + ";")) {
                visible.add(app);
            }
        }
        Collections.sort(visible, getSortComparator(context));
        // The drawer's folders come first, as they were made; the apps in them show only there.
        ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
        for (FolderInfo folder : new ArrayList<FolderInfo>(LauncherModel.folders.values())) {
            if (folder.container == ItemInfo.CONTAINER_DRAWER) {
                folders.add(folder);
            }
        }
        Collections.sort(folders, new Comparator<FolderInfo>() {
            @Override
            public int compare(FolderInfo a, FolderInfo b) {
                return Long.compare(a.id, b.id);
            }
        });
        ArrayList<AppInfo> loose = new ArrayList<AppInfo>(visible);
        Launcher.filterFolderApps(loose);
        apps.clear();
        apps.addAll(folders);
        apps.addAll(loose);

        appGroups.clear();
        for (AppGroup group : readGroups(context)) {
            if (group.shown != 1) {
                continue;
            }
            ArrayList<ComponentName> members = GroupStore.getInstance(context).getComponents(group.tag);
            for (AppInfo app : visible) {
                if (members.contains(app.componentName)) {
                    group.items.add(app);
                }
            }
            appGroups.add(group);
        }
        syncPages();
    }

    /** The drawer groups of the setting ("key;label;shown;column;" runs), without their apps. */
    static ArrayList<AppGroup> readGroups(Context context) {
        ArrayList<AppGroup> groups = new ArrayList<AppGroup>();
        String[] fields = LauncherSettings.getDrawerGroups(context).split(";");
        if (fields.length % 4 != 0) {
            return groups;
        }
        for (int i = 0; i + 3 < fields.length; i += 4) {
            try {
                groups.add(new AppGroup(fields[i], fields[i + 1], Integer.parseInt(fields[i + 2]),
                        Integer.parseInt(fields[i + 3])));
            } catch (NumberFormatException e) {
                // A record with a bad number is left out, as in AppsDrawerGroupsActivity.
            }
        }
        return groups;
    }

    /**
     * The order of the drawer: 3 the custom order (DrawerStore; apps not placed there come
     * after, by name), 4 the most used first (FavoriteManager), else by name.
     */
    static Comparator<AppInfo> getSortComparator(Context context) {
        switch (LauncherSettings.getAppsSortMode(context)) {
            case SORT_CUSTOM:
                final HashMap<String, Integer> order = new HashMap<String, Integer>();
                for (DrawerStore.DrawerItem item : DrawerStore.getInstance(context).loadItems()) {
                    order.put(item.componentName, item.index);
                }
                final Comparator<AppInfo> byName = LauncherModel.getAppNameComparator();
                return new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo a, AppInfo b) {
                        Integer ia = order.get(a.componentName.flattenToString());
                        Integer ib = order.get(b.componentName.flattenToString());
                        if (ia != null && ib != null) {
                            return ia.compareTo(ib);
                        }
                        if (ia != null || ib != null) {
                            return ia != null ? -1 : 1;
                        }
                        return byName.compare(a, b);
                    }
                };
            case SORT_USAGE:
                return FavoriteManager.getInstance(context).getSortComparator();
            default:
                return LauncherModel.getAppNameComparator();
        }
    }

    /** The group of a tab, or null for "APPS" or an unknown key. */
    private AppGroup findGroup(String tag) {
        for (AppGroup group : appGroups) {
            if (TextUtils.equals(group.tag, tag)) {
                return group;
            }
        }
        return null;
    }

    /** Builds the pages of the current tab again. */
    @Override
    public void syncPages() {
        removeAllViews();
        if ("Vertical".equals(LauncherSettings.getDrawerSlideOrientation(getContext()))) {
            AppDrawerPage page = new AppDrawerPage(launcher, this, contentTag);
            addView(page, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            page.refreshItems();
        } else {
            AppGroup group = findGroup(contentTag);
            List<? extends ItemInfo> items = group != null ? group.items : apps;
            DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
            int columns = group != null && group.column > 0 ? group.column : (int) grid.cellColumns;
            int rows = (int) grid.cellRows;
            int perPage = columns * rows;
            LayoutInflater inflater = launcher.getInflater();
            PageLayout page = null;
            for (int i = 0; i < items.size(); i++) {
                if (i % perPage == 0) {
                    page = new PageLayout(launcher, this, contentTag);
                    page.setGridSize(columns, rows);
                    page.setItemsPerRow(columns);
                    addView(page, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                View icon;
                if (items.get(i) instanceof FolderInfo) {
                    icon = getFolderIcon((FolderInfo) items.get(i));
                } else {
                    PagedViewIcon appIcon = (PagedViewIcon) inflater.inflate(R.layout.apps_customize_application,
                            page, false);
                    appIcon.applyFromAppInfo((AppInfo) items.get(i), this);
                    appIcon.setOnClickListener(this);
                    appIcon.setOnLongClickListener(this);
                    appIcon.setOnTouchListener(this);
                    appIcon.setOnKeyListener(this);
                    icon = appIcon;
                }
                int index = i % perPage;
                page.addChild(icon, -1, i, new CellLayout.LayoutParams(index % columns, index / columns, 1, 1), true);
            }
        }
        setCurrentPage(Math.min(getCurrentPage(), Math.max(0, getChildCount() - 1)));
    }

    /**
     * The icon of a drawer folder (a tap opens it): made once, as it listens to its folder for
     * good, and taken off the page it was on.
     */
    private FolderIcon getFolderIcon(FolderInfo folder) {
        FolderIcon icon = folderIcons.get(folder);
        if (icon == null) {
            icon = FolderIcon.inflateWithResId(R.layout.folder_icon, launcher, null, folder);
            folderIcons.put(folder, icon);
        } else if (icon.getParent() != null) {
            ((ViewGroup) icon.getParent()).removeView(icon);
        }
        return icon;
    }

    /** The icon view of an app on the current tab's pages, or null. */
    PagedViewIcon findIcon(ComponentName component) {
        for (int p = 0; p < getChildCount(); p++) {
            View page = getPageAt(p);
            if (!(page instanceof CellLayout)) {
                continue;
            }
            ItemContainer container = ((CellLayout) page).getItemContainer();
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child.getTag() instanceof AppInfo
                        && component.equals(((AppInfo) child.getTag()).componentName)) {
                    return (PagedViewIcon) child;
                }
            }
        }
        return null;
    }

    /** The page that shows the app, or -1. */
    int findPageOf(ComponentName component) {
        PagedViewIcon icon = findIcon(component);
        for (int p = 0; icon != null && p < getChildCount(); p++) {
            if (((CellLayout) getPageAt(p)).getItemContainer() == icon.getParent()) {
                return p;
            }
        }
        return -1;
    }

    /** IconEditor gave the app a new icon or title. */
    void updateAppIcon(ComponentName component, Bitmap icon, String title) {
        for (ItemInfo item : apps) {
            AppInfo app = item instanceof AppInfo ? (AppInfo) item : null;
            if (app != null && component.equals(app.componentName)) {
                if (icon != null) {
                    app.iconBitmap = icon;
                }
                if (title != null) {
                    app.title = title;
                }
            }
        }
    }

    /** A tap starts the app, as a tap on the desktop does; the launch counts for usage order. */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof AppInfo) {
            FavoriteManager.getInstance(getContext()).addPendingLaunch(((AppInfo) v.getTag()).componentName);
            launcher.onClick(v);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void setSelectedIcon(PagedViewIcon icon) {
        if (selectedIcon != null && selectedIcon != icon) {
            selectedIcon.clearSelection();
        }
        selectedIcon = icon;
    }

    /** A long press (or steep drag) on an icon drags the app to the desktop, which comes back. */
    @Override
    protected boolean tryStartLongPress(View v) {
        if (!super.tryStartLongPress(v) || !(v instanceof PagedViewIcon)) {
            return false;
        }
        Workspace workspace = launcher.getWorkspace();
        workspace.prepareDrag(v);
        workspace.beginDrag(v, this);
        launcher.enterSpringLoadedDragMode();
        return true;
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete, boolean success) {
        launcher.exitSpringLoaded();
        if (selectedIcon != null) {
            selectedIcon.clearSelection();
        }
    }
}
