package com.pelvozo.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The launcher's data: the installed apps (from the PackageManager) and the home-screen items
 * (from LauncherProvider). startLoader reads both on a worker thread and hands them to the
 * Callbacks on the main thread; the static write methods put the changes callers make back
 * into the provider and into the lists here. It also follows apps being installed and removed.
 */
public class LauncherModel extends BroadcastReceiver {

    private static final String TAG = "LauncherModel";
    /** Items bound per main-thread message, so the binding does not block the UI. */
    private static final int ITEMS_CHUNK = 6;
    /** Set by the layout importer: show the first page after the next load. */
    static final String LOAD_FIRST_PAGE_AFTER_IMPORT = "LOAD_FIRST_PAGE_AFTER_IMPORT";

    /**
     * What the model hands to the launcher, always on the main thread. A load calls
     * startBinding, bindScreens, bindItems (in chunks), bindFolders and finishBindingItems,
     * then bindAllApplications.
     */
    public interface Callbacks {
        /** A new binding starts; views of earlier items go away. */
        void startBinding();

        /** The desktop screen ids, in page order. */
        void bindScreens(ArrayList<Long> orderedScreenIds);

        /**
         * Items of the desktop (-100), the dock (-101) and the drawer (-200) in items[start..end):
         * ComponentItemInfo shortcuts, FolderInfo folders and WorkspaceTask widgets.
         */
        void bindItems(ArrayList<ItemInfo> items, int start, int end);

        /** Every folder by id, with its contents. */
        void bindFolders(HashMap<Long, FolderInfo> folders);

        /** All items are bound; firstPageAfterImport asks to show the first page. */
        void finishBindingItems(boolean firstPageAfterImport);

        /** The installed apps sorted by name; called again after apps change. */
        void bindAllApplications(ArrayList<AppInfo> apps);

        /** Items that went because their app was uninstalled. */
        void bindItemsRemoved(ArrayList<ItemInfo> items);
    }

    /** An ad or recommended app shown in a folder slot. */
    public static class AdSlot {
        public String packageName;
        public String iconUrl;
        public String countUrl;
        public String clickUrl;
        public String title;
        public String extra;
        public boolean empty;
    }

    /** The home-screen items read from the provider, before they go to the main thread. */
    static final class WorkspaceData {
        final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        final HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        final HashMap<Long, ItemInfo> itemsById = new HashMap<Long, ItemInfo>();
        final ArrayList<Long> screens = new ArrayList<Long>();
        boolean firstPageAfterImport;
    }

    static final HandlerThread workerThread = new HandlerThread("launcher-model");
    static final Handler worker;

    static {
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
    }

    /** Guards the static lists, which the worker fills and callers change. */
    private static final Object lock = new Object();

    /** Top-level items (desktop, dock, drawer folders); folder contents are in the folders. */
    public static final ArrayList<ItemInfo> allItems = new ArrayList<ItemInfo>();
    /** Widget providers (AppWidgetProviderInfo) and shortcut activities (ResolveInfo) by package. */
    public static final HashMap<String, List> appsByPackage = new HashMap<String, List>();
    public static final HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
    /** Every saved item, folder contents included, by id. */
    static final HashMap<Long, ItemInfo> itemsById = new HashMap<Long, ItemInfo>();

    public final AllAppsList allAppsList = new AllAppsList();
    /** The same list as allAppsList. */
    public final AllAppsList allApps = allAppsList;
    public final IconCache iconCache;

    private final LauncherApp app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Callbacks> callbacks;
    private LoaderTask loaderTask;

    LauncherModel(LauncherApp app, IconCache iconCache) {
        this.app = app;
        this.iconCache = iconCache;
        // The lists are the process's: a new model starts from nothing until it loads.
        synchronized (lock) {
            allItems.clear();
            appsByPackage.clear();
            folders.clear();
            itemsById.clear();
        }
    }

    /** The device profile (the same as LauncherApp.getDynamicGrid().getDeviceProfile()). */
    public DeviceProfile getDeviceProfile() {
        return app.getDynamicGrid().getDeviceProfile();
    }

    // ---- Loading ----

    /**
     * Loads the items and the apps on the worker thread and binds them to callbacks (kept
     * weakly) on the main thread. A load still running is stopped first.
     */
    public void startLoader(Callbacks callbacks) {
        LoaderTask task;
        synchronized (lock) {
            this.callbacks = new WeakReference<Callbacks>(callbacks);
            if (loaderTask != null) {
                loaderTask.stop();
            }
            task = new LoaderTask(callbacks);
            loaderTask = task;
        }
        worker.post(task);
    }

    /** Stops a running load; nothing more is bound from it. */
    public void stopLoader() {
        synchronized (lock) {
            if (loaderTask != null) {
                loaderTask.stop();
                loaderTask = null;
            }
        }
    }

    private Callbacks currentCallbacks() {
        synchronized (lock) {
            return callbacks != null ? callbacks.get() : null;
        }
    }

    /** One load: items, then apps. */
    private final class LoaderTask implements Runnable {
        private final Callbacks target;
        private volatile boolean stopped;

        LoaderTask(Callbacks target) {
            this.target = target;
        }

        void stop() {
            stopped = true;
        }

        private boolean active() {
            return !stopped && currentCallbacks() == target;
        }

        @Override
        public void run() {
            try {
                load();
            } catch (RuntimeException e) {
                // The worker thread lives on for the next load.
                Log.e(TAG, "Loading failed", e);
            }
        }

        private void load() {
            LauncherProvider provider = LauncherApp.getLauncherProvider();
            if (provider != null) {
                provider.loadDefaultFavoritesIfNecessary(0, null);
            }
            final WorkspaceData data = loadWorkspace();
            if (stopped) {
                return;
            }
            bindWorkspace(this, data);
            final ArrayList<AppInfo> apps = loadAllApps();
            final HashMap<String, List> widgets = loadWidgetsAndShortcuts();
            if (stopped) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (active()) {
                        applyAllApps(apps, widgets);
                        target.bindAllApplications(new ArrayList<AppInfo>(apps));
                    }
                }
            });
        }
    }

    /**
     * Posts the binding of the items to the main thread, a chunk per message, so that the UI
     * stays responsive. Called on the worker thread; the messages run in order, before the
     * apps are bound.
     */
    private void bindWorkspace(final LoaderTask task, final WorkspaceData data) {
        final Callbacks target = task.target;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (task.active()) {
                    applyWorkspace(data);
                    target.startBinding();
                    target.bindScreens(new ArrayList<Long>(data.screens));
                }
            }
        });
        final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>(data.items);
        for (int i = 0; i < items.size(); i += ITEMS_CHUNK) {
            final int start = i;
            final int end = Math.min(i + ITEMS_CHUNK, items.size());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (task.active()) {
                        target.bindItems(items, start, end);
                    }
                }
            });
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (task.active()) {
                    target.bindFolders(new HashMap<Long, FolderInfo>(data.folders));
                    target.finishBindingItems(data.firstPageAfterImport);
                }
            }
        });
    }

    /** Makes the loaded items the model's items. Main thread. */
    void applyWorkspace(WorkspaceData data) {
        synchronized (lock) {
            allItems.clear();
            allItems.addAll(data.items);
            folders.clear();
            folders.putAll(data.folders);
            itemsById.clear();
            itemsById.putAll(data.itemsById);
        }
    }

    /** Makes the loaded apps the model's apps. Main thread. */
    void applyAllApps(ArrayList<AppInfo> apps, HashMap<String, List> widgets) {
        allAppsList.replaceWith(apps);
        synchronized (lock) {
            appsByPackage.clear();
            appsByPackage.putAll(widgets);
        }
    }

    /**
     * Reads the favorites and workspaceScreens tables. Rows whose app is gone, whose intent
     * cannot be read or whose folder does not exist are deleted.
     */
    WorkspaceData loadWorkspace() {
        Context context = app.getContext();
        WorkspaceData data = new WorkspaceData();
        ContentResolver cr = context.getContentResolver();
        PackageManager pm = context.getPackageManager();

        SharedPreferences prefs = context.getSharedPreferences(LauncherProvider.PREFS_NAME, Context.MODE_PRIVATE);
        data.firstPageAfterImport = prefs.getBoolean(LOAD_FIRST_PAGE_AFTER_IMPORT, false);
        if (data.firstPageAfterImport) {
            prefs.edit().remove(LOAD_FIRST_PAGE_AFTER_IMPORT).commit();
        }

        ArrayList<Long> rowsToRemove = new ArrayList<Long>();
        HashSet<Long> folderRows = new HashSet<Long>();
        HashSet<String> installed = new HashSet<String>();
        HashSet<String> missing = new HashSet<String>();
        Cursor c = cr.query(LauncherProvider.Favorites.CONTENT_URI, null, null, null, null);
        if (c != null) {
            try {
                Columns col = new Columns(c);
                while (c.moveToNext()) {
                    long id = c.getLong(col.id);
                    int itemType = c.getInt(col.itemType);
                    ItemInfo item;
                    switch (itemType) {
                        case ItemInfo.ITEM_TYPE_APPLICATION:
                        case ItemInfo.ITEM_TYPE_SHORTCUT:
                            item = loadShortcut(context, pm, c, col, installed, missing);
                            break;
                        case ItemInfo.ITEM_TYPE_FOLDER:
                        case ItemInfo.ITEM_TYPE_SPECIAL_FOLDER:
                        case ItemInfo.ITEM_TYPE_PRIVATE_FOLDER:
                            FolderInfo folder = findOrMakeFolder(data.folders, id);
                            folder.itemType = itemType;
                            folder.title = c.getString(col.title);
                            if (c.getInt(col.iconType) == ItemInfo.ICON_TYPE_FOLDER_BITMAP) {
                                folder.customIcon = decodeIcon(c.getBlob(col.icon));
                                folder.hasCustomIcon = folder.customIcon != null;
                            }
                            folderRows.add(id);
                            item = folder;
                            break;
                        case ItemInfo.ITEM_TYPE_APPWIDGET:
                        case ItemInfo.ITEM_TYPE_MODULE:
                            WorkspaceTask widget = new WorkspaceTask();
                            widget.itemType = itemType;
                            widget.title = c.getString(col.title);
                            widget.widgetId = c.getLong(col.appWidgetId);
                            widget.type = c.getInt(col.moduleType);
                            item = widget;
                            break;
                        default:
                            Log.w(TAG, "Unknown item type " + itemType + " of item " + id);
                            item = null;
                            break;
                    }
                    if (item == null) {
                        rowsToRemove.add(id);
                        continue;
                    }
                    item.id = id;
                    item.container = c.getLong(col.container);
                    item.screen = c.getLong(col.screen);
                    item.cellX = c.getInt(col.cellX);
                    item.cellY = c.getInt(col.cellY);
                    item.spanX = Math.max(1, c.getInt(col.spanX));
                    item.spanY = Math.max(1, c.getInt(col.spanY));
                    if (item instanceof WorkspaceTask) {
                        ((WorkspaceTask) item).screenId = item.screen;
                    }
                    data.itemsById.put(id, item);
                    if (isTopLevel(item.container)) {
                        data.items.add(item);
                    } else if (item instanceof ComponentItemInfo) {
                        findOrMakeFolder(data.folders, item.container).contents.add((ComponentItemInfo) item);
                    } else {
                        // Only shortcuts go into folders.
                        rowsToRemove.add(id);
                        data.itemsById.remove(id);
                    }
                }
            } finally {
                c.close();
            }
        }

        // Contents of folders that have no row of their own go.
        ArrayList<Long> orphans = new ArrayList<Long>();
        for (FolderInfo folder : data.folders.values()) {
            if (!folderRows.contains(folder.id)) {
                orphans.add(folder.id);
            }
        }
        for (Long folderId : orphans) {
            FolderInfo folder = data.folders.remove(folderId);
            for (ComponentItemInfo item : folder.contents) {
                rowsToRemove.add(item.id);
                data.itemsById.remove(item.id);
            }
        }
        for (FolderInfo folder : data.folders.values()) {
            Collections.sort(folder.contents, getGridComparator());
        }
        for (Long id : rowsToRemove) {
            cr.delete(LauncherProvider.Favorites.getContentUri(id, false), null, null);
        }

        data.screens.addAll(loadScreens(cr, data.items));
        return data;
    }

    /** The screen ids in rank order; with no screen rows, the desktop items' screens in order. */
    private static ArrayList<Long> loadScreens(ContentResolver cr, ArrayList<ItemInfo> items) {
        ArrayList<Long> screens = new ArrayList<Long>();
        Cursor c = cr.query(LauncherProvider.WorkspaceScreens.CONTENT_URI, null, null, null,
                LauncherProvider.WorkspaceScreens.SCREEN_RANK);
        if (c != null) {
            try {
                int idIndex = c.getColumnIndexOrThrow(LauncherProvider.WorkspaceScreens._ID);
                while (c.moveToNext()) {
                    screens.add(c.getLong(idIndex));
                }
            } finally {
                c.close();
            }
        }
        for (ItemInfo item : items) {
            if (item.container == ItemInfo.CONTAINER_DESKTOP && !screens.contains(item.screen)) {
                // An item on a screen that has no row: the screen is shown after the others.
                screens.add(item.screen);
            }
        }
        return screens;
    }

    /** Column indexes of the favorites table. */
    private static final class Columns {
        final int id;
        final int title;
        final int intent;
        final int container;
        final int screen;
        final int cellX;
        final int cellY;
        final int spanX;
        final int spanY;
        final int itemType;
        final int appWidgetId;
        final int moduleType;
        final int iconType;
        final int iconPackage;
        final int iconResource;
        final int icon;

        Columns(Cursor c) {
            id = c.getColumnIndexOrThrow(LauncherProvider.Favorites._ID);
            title = c.getColumnIndexOrThrow(LauncherProvider.Favorites.TITLE);
            intent = c.getColumnIndexOrThrow(LauncherProvider.Favorites.INTENT);
            container = c.getColumnIndexOrThrow(LauncherProvider.Favorites.CONTAINER);
            screen = c.getColumnIndexOrThrow(LauncherProvider.Favorites.SCREEN);
            cellX = c.getColumnIndexOrThrow(LauncherProvider.Favorites.CELLX);
            cellY = c.getColumnIndexOrThrow(LauncherProvider.Favorites.CELLY);
            spanX = c.getColumnIndexOrThrow(LauncherProvider.Favorites.SPANX);
            spanY = c.getColumnIndexOrThrow(LauncherProvider.Favorites.SPANY);
            itemType = c.getColumnIndexOrThrow(LauncherProvider.Favorites.ITEM_TYPE);
            appWidgetId = c.getColumnIndexOrThrow(LauncherProvider.Favorites.APPWIDGET_ID);
            moduleType = c.getColumnIndexOrThrow(LauncherProvider.Favorites.MODULE_TYPE);
            iconType = c.getColumnIndexOrThrow(LauncherProvider.Favorites.ICON_TYPE);
            iconPackage = c.getColumnIndexOrThrow(LauncherProvider.Favorites.ICON_PACKAGE);
            iconResource = c.getColumnIndexOrThrow(LauncherProvider.Favorites.ICON_RESOURCE);
            icon = c.getColumnIndexOrThrow(LauncherProvider.Favorites.ICON);
        }
    }

    /**
     * The shortcut of a row, or null when its intent cannot be read or (for apps) its package
     * is not installed.
     */
    private ComponentItemInfo loadShortcut(Context context, PackageManager pm, Cursor c, Columns col,
            HashSet<String> installed, HashSet<String> missing) {
        String intentUri = c.getString(col.intent);
        if (TextUtils.isEmpty(intentUri)) {
            return null;
        }
        Intent intent;
        try {
            intent = Intent.parseUri(intentUri, 0);
        } catch (URISyntaxException e) {
            Log.w(TAG, "Bad intent of item " + c.getLong(col.id));
            return null;
        }
        ComponentName cn = intent.getComponent();
        int itemType = c.getInt(col.itemType);
        if (itemType == ItemInfo.ITEM_TYPE_APPLICATION && cn != null
                && !isPackageInstalled(pm, cn.getPackageName(), installed, missing)) {
            return null;
        }
        ComponentItemInfo info = new ComponentItemInfo();
        info.itemType = itemType;
        info.intent = intent;
        info.title = c.getString(col.title);

        Bitmap icon = null;
        if (c.getInt(col.iconType) == ItemInfo.ICON_TYPE_BITMAP) {
            icon = decodeIcon(c.getBlob(col.icon));
            if (icon != null) {
                info.setIcon(icon);
            }
        } else {
            icon = loadResourceIcon(pm, c.getString(col.iconPackage), c.getString(col.iconResource));
            if (icon != null) {
                info.setIcon(icon);
                // A resource icon is read again from its package at the next load.
                info.customIcon = false;
            }
        }
        if (icon == null && cn != null && itemType == ItemInfo.ITEM_TYPE_APPLICATION) {
            info.setIcon(iconCache.getIconBitmap(cn));
            info.customIcon = false;
        }
        if (TextUtils.isEmpty(info.title) && cn != null) {
            info.title = iconCache.getTitle(cn);
        }
        return info;
    }

    private static boolean isPackageInstalled(PackageManager pm, String packageName,
            HashSet<String> installed, HashSet<String> missing) {
        if (installed.contains(packageName)) {
            return true;
        }
        if (missing.contains(packageName)) {
            return false;
        }
        try {
            pm.getPackageInfo(packageName, 0);
            installed.add(packageName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            missing.add(packageName);
            return false;
        }
    }

    /** An icon that another launcher stored as a resource of a package, drawn at icon size. */
    private Bitmap loadResourceIcon(PackageManager pm, String packageName, String resourceName) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(resourceName)) {
            return null;
        }
        try {
            Resources res = pm.getResourcesForApplication(packageName);
            int id = res.getIdentifier(resourceName, null, null);
            if (id == 0) {
                return null;
            }
            Drawable drawable = res.getDrawable(id, null);
            return drawable != null ? iconCache.createIconBitmap(drawable) : null;
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            return null;
        }
    }

    private static Bitmap decodeIcon(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static FolderInfo findOrMakeFolder(HashMap<Long, FolderInfo> folders, long id) {
        FolderInfo folder = folders.get(id);
        if (folder == null) {
            folder = new FolderInfo();
            folder.id = id;
            folders.put(id, folder);
        }
        return folder;
    }

    private static boolean isTopLevel(long container) {
        return container == ItemInfo.CONTAINER_DESKTOP || container == ItemInfo.CONTAINER_HOTSEAT
                || container == ItemInfo.CONTAINER_DRAWER;
    }

    /** The apps with a MAIN/LAUNCHER activity, sorted by name. */
    ArrayList<AppInfo> loadAllApps() {
        Context context = app.getContext();
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = pm.queryIntentActivities(main, 0);
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        HashMap<Object, CharSequence> labelCache = new HashMap<Object, CharSequence>();
        if (activities != null) {
            for (ResolveInfo info : activities) {
                if (info.activityInfo != null) {
                    apps.add(new AppInfo(pm, info, iconCache, labelCache));
                }
            }
        }
        Collections.sort(apps, getAppNameComparator());
        return apps;
    }

    /** Widget providers and shortcut-creating activities, by package. */
    HashMap<String, List> loadWidgetsAndShortcuts() {
        Context context = app.getContext();
        HashMap<String, List> result = new HashMap<String, List>();
        try {
            AppWidgetManager widgets = AppWidgetManager.getInstance(context);
            List<AppWidgetProviderInfo> providers = widgets != null ? widgets.getInstalledProviders() : null;
            if (providers != null) {
                for (AppWidgetProviderInfo info : providers) {
                    if (info.provider != null) {
                        addByPackage(result, info.provider.getPackageName(), info);
                    }
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Could not list the widgets", e);
        }
        List<ResolveInfo> shortcuts = context.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_CREATE_SHORTCUT), 0);
        if (shortcuts != null) {
            for (ResolveInfo info : shortcuts) {
                if (info.activityInfo != null) {
                    addByPackage(result, info.activityInfo.packageName, info);
                }
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static void addByPackage(HashMap<String, List> map, String packageName, Object entry) {
        List list = map.get(packageName);
        if (list == null) {
            list = new ArrayList<Object>();
            map.put(packageName, list);
        }
        list.add(entry);
    }

    // ---- Apps installed, updated and removed ----

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        final String packageName = data != null ? data.getSchemeSpecificPart() : null;
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        final boolean removed = Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        worker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onPackageChanged(packageName, removed);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Could not follow the change of " + packageName, e);
                }
            }
        });
    }

    /** Worker thread: drops the package's icons, its items when it is gone, and reloads the apps. */
    private void onPackageChanged(String packageName, boolean removed) {
        iconCache.removePackage(packageName);
        final ArrayList<ItemInfo> gone = new ArrayList<ItemInfo>();
        if (removed) {
            synchronized (lock) {
                for (ItemInfo item : itemsById.values()) {
                    if (item instanceof ComponentItemInfo && item.itemType == ItemInfo.ITEM_TYPE_APPLICATION
                            && packageName.equals(((ComponentItemInfo) item).getPackageName())) {
                        gone.add(item);
                    }
                }
            }
            ContentResolver cr = app.getContext().getContentResolver();
            for (ItemInfo item : gone) {
                cr.delete(LauncherProvider.Favorites.getContentUri(item.id, false), null, null);
            }
        }
        final ArrayList<AppInfo> apps = loadAllApps();
        final HashMap<String, List> widgets = loadWidgetsAndShortcuts();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ItemInfo item : gone) {
                    untrack(item);
                    FolderInfo folder = folders.get(item.container);
                    if (folder != null) {
                        folder.removeItem((ComponentItemInfo) item);
                    }
                }
                applyAllApps(apps, widgets);
                Callbacks target = currentCallbacks();
                if (target != null) {
                    if (!gone.isEmpty()) {
                        target.bindItemsRemoved(gone);
                    }
                    target.bindAllApplications(new ArrayList<AppInfo>(apps));
                }
            }
        });
    }

    // ---- Writing the changes callers make ----

    /**
     * Saves the item with its current place and looks: a new row when it has none, else an
     * update of its row.
     */
    public static void saveItem(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        writeItem(context, item, values);
    }

    /** Moves the item to a container and cell, saving it (as a new row if it has none). */
    public static void moveItem(Context context, ItemInfo item, long container, int screen, int cellX, int cellY) {
        saveItemPosition(context, item, container, screen, cellX, cellY);
    }

    /** The same as moveItem, with a long screen id. */
    public static void saveItemPosition(Context context, ItemInfo item, long container, long screen,
            int cellX, int cellY) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        if (item instanceof WorkspaceTask) {
            ((WorkspaceTask) item).screenId = screen;
        }
        if (item.id == ItemInfo.NO_ID) {
            saveItem(context, item);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(LauncherProvider.Favorites.CONTAINER, container);
        values.put(LauncherProvider.Favorites.SCREEN, screen);
        values.put(LauncherProvider.Favorites.CELLX, cellX);
        values.put(LauncherProvider.Favorites.CELLY, cellY);
        values.put(LauncherProvider.Favorites.SPANX, item.spanX);
        values.put(LauncherProvider.Favorites.SPANY, item.spanY);
        if (context.getContentResolver().update(LauncherProvider.Favorites.getContentUri(item.id, true),
                values, null, null) == 0) {
            // The row went away meanwhile: write the whole item again.
            saveItem(context, item);
            return;
        }
        track(item);
    }

    /** Puts the items into the folder at their cells, in one go. */
    public static void saveFolderItems(Context context, ArrayList<ItemInfo> items, long folderId) {
        for (ItemInfo item : items) {
            saveItemPosition(context, item, folderId, 0, item.cellX, item.cellY);
        }
    }

    /** Writes values (title, icon...) into the item's row. */
    public static void updateItemInDatabase(Context context, ContentValues values, ItemInfo item) {
        if (item == null || item.id == ItemInfo.NO_ID || values == null || values.size() == 0) {
            return;
        }
        context.getContentResolver().update(LauncherProvider.Favorites.getContentUri(item.id, true),
                values, null, null);
    }

    /** Deletes the item's row; a folder's contents stay (see deleteFolder). */
    public static void deleteItem(Context context, ItemInfo item) {
        if (item == null) {
            return;
        }
        if (item.id != ItemInfo.NO_ID) {
            context.getContentResolver().delete(LauncherProvider.Favorites.getContentUri(item.id, true), null, null);
        }
        untrack(item);
    }

    /** Deletes the folder and every item in it. */
    public static void deleteFolder(Context context, FolderInfo folder) {
        if (folder == null) {
            return;
        }
        ContentResolver cr = context.getContentResolver();
        if (folder.id != ItemInfo.NO_ID) {
            cr.delete(LauncherProvider.Favorites.getContentUri(folder.id, true), null, null);
            cr.delete(LauncherProvider.Favorites.CONTENT_URI, LauncherProvider.Favorites.CONTAINER + "=?",
                    new String[] { Long.toString(folder.id) });
        }
        synchronized (lock) {
            for (ComponentItemInfo item : folder.contents) {
                itemsById.remove(item.id);
            }
        }
        untrack(folder);
    }

    private static void writeItem(Context context, ItemInfo item, ContentValues values) {
        ContentResolver cr = context.getContentResolver();
        boolean written = false;
        if (item.id != ItemInfo.NO_ID) {
            written = cr.update(LauncherProvider.Favorites.getContentUri(item.id, true), values, null, null) > 0;
            if (!written) {
                // An id given out ahead (LauncherApp.getIdGenerator) gets its row now.
                values.put(LauncherProvider.Favorites._ID, item.id);
            }
        }
        if (!written) {
            Uri uri = cr.insert(LauncherProvider.Favorites.CONTENT_URI, values);
            if (uri == null) {
                Log.w(TAG, "Could not save " + item);
                return;
            }
            item.id = ContentUris.parseId(uri);
        }
        track(item);
    }

    /** Puts the item in the model's lists after a write. */
    private static void track(ItemInfo item) {
        synchronized (lock) {
            itemsById.put(item.id, item);
            if (isTopLevel(item.container)) {
                if (!allItems.contains(item)) {
                    allItems.add(item);
                }
            } else {
                allItems.remove(item);
            }
            if (item instanceof FolderInfo) {
                folders.put(item.id, (FolderInfo) item);
            }
        }
    }

    private static void untrack(ItemInfo item) {
        synchronized (lock) {
            itemsById.remove(item.id);
            allItems.remove(item);
            if (item instanceof FolderInfo) {
                folders.remove(item.id);
            }
        }
    }

    // ---- Queries ----

    /** True when a private folder (itemType -4) exists. */
    public static boolean hasPrivateFolder() {
        synchronized (lock) {
            for (FolderInfo folder : folders.values()) {
                if (folder.itemType == ItemInfo.ITEM_TYPE_PRIVATE_FOLDER) {
                    return true;
                }
            }
            return false;
        }
    }

    /** True when a "most used" folder exists: one titled as edit mode titles it. */
    public static boolean hasMostUseFolder() {
        String title;
        try {
            title = LauncherApp.getInstance().getContext().getString(R.string.editmode_mostuse_folder_title);
        } catch (RuntimeException e) {
            return false;
        }
        synchronized (lock) {
            for (FolderInfo folder : folders.values()) {
                if (folder.title != null && title.contentEquals(folder.title)) {
                    return true;
                }
            }
            return false;
        }
    }

    // ---- Sort orders ----

    /** Apps by title (as the locale sorts), then by component. */
    public static Comparator<AppInfo> getAppNameComparator() {
        final Collator collator = Collator.getInstance();
        return new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                String ta = a.title != null ? a.title.toString().trim() : "";
                String tb = b.title != null ? b.title.toString().trim() : "";
                int result = collator.compare(ta, tb);
                if (result == 0 && a.componentName != null && b.componentName != null) {
                    result = a.componentName.compareTo(b.componentName);
                }
                return result;
            }
        };
    }

    /** The drawer's default order: by name. */
    public static Comparator<AppInfo> getAppComparator() {
        return getAppNameComparator();
    }

    /** The order apps fall back to: by name. */
    public static Comparator<AppInfo> getDefaultComparator() {
        return getAppNameComparator();
    }

    /** Items by row, then by column. */
    public static Comparator<ItemInfo> getGridComparator() {
        return new Comparator<ItemInfo>() {
            @Override
            public int compare(ItemInfo a, ItemInfo b) {
                if (a.cellY != b.cellY) {
                    return a.cellY < b.cellY ? -1 : 1;
                }
                return a.cellX < b.cellX ? -1 : (a.cellX == b.cellX ? 0 : 1);
            }
        };
    }
}
