package com.pelvozo.launcher;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's database: the home-screen items (favorites) and the desktop screens
 * (workspaceScreens), under content://com.pelvozo.launcher.settings/&lt;table&gt;[/&lt;id&gt;].
 * A URI with ?notify=false changes the data without telling observers.
 *
 * <p>A new install is filled from an xml layout (res/xml/default_workspace.xml unless another
 * is named): a root &lt;favorites&gt; holding &lt;favorite&gt;, &lt;resolve&gt; and
 * &lt;folder&gt; elements. A &lt;favorite&gt; names an app by packageName and className (the
 * package's launcher activity stands in when the class is missing) or by an intent uri written
 * "intent:#Intent;...;end" (the launcher activity of the app that handles it). A
 * &lt;shortcut uri="..." title="..." icon="@drawable/..."&gt; is a shortcut (itemType 1) that
 * starts its intent uri as it is, such as one of the launcher's own actions; it always places.
 * A &lt;resolve&gt; places the first of its &lt;favorite&gt; and &lt;shortcut&gt; children that
 * resolves; a &lt;folder title="..."&gt; holds &lt;favorite&gt; and &lt;resolve&gt; children. The place is
 * given by container ("desktop", "hotseat" or a number), screen (the desktop page from 0), x, y
 * (in the dock, x is the cell) and optional spanX, spanY. Entries whose app is not installed are
 * skipped. Desktop page p gets screen id p + 1, as the layout importer numbers screens.
 */
public class LauncherProvider extends ContentProvider {

    private static final String TAG = "LauncherProvider";

    public static final String AUTHORITY = "com.pelvozo.launcher.settings";

    static final String TABLE_FAVORITES = "favorites";
    static final String TABLE_WORKSPACE_SCREENS = "workspaceScreens";
    static final String PARAMETER_NOTIFY = "notify";

    private static final String DATABASE_NAME = "launcher.db";
    private static final int DATABASE_VERSION = 1;

    /** Preferences shared with the layout importer. */
    static final String PREFS_NAME = "com.pelvozo.launcher.prefs";
    /** Set when the database was created empty, cleared once the default layout is loaded. */
    private static final String EMPTY_DATABASE_CREATED = "EMPTY_DATABASE_CREATED";

    /** Columns and URIs of the favorites table. */
    public static final class Favorites {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_FAVORITES
                + "?" + PARAMETER_NOTIFY + "=true");

        public static final String _ID = "_id";
        public static final String TITLE = "title";
        /** Intent.toUri(0) of the item's intent. */
        public static final String INTENT = "intent";
        public static final String CONTAINER = "container";
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        public static final String ITEM_TYPE = "itemType";
        /** The appWidgetId of a system widget (itemType 4), the settings id of a module (5). */
        public static final String APPWIDGET_ID = "appWidgetId";
        /** The module id (8080..8093) of a module widget. */
        public static final String MODULE_TYPE = "type";
        /** 0 app or resource icon, 1 shortcut bitmap in icon, 2 folder bitmap in icon. */
        public static final String ICON_TYPE = "iconType";
        public static final String ICON_PACKAGE = "iconPackage";
        public static final String ICON_RESOURCE = "iconResource";
        public static final String ICON = "icon";

        private Favorites() {
        }

        /** The URI of one item. */
        public static Uri getContentUri(long id, boolean notify) {
            return Uri.parse("content://" + AUTHORITY + "/" + TABLE_FAVORITES + "/" + id + "?"
                    + PARAMETER_NOTIFY + "=" + notify);
        }
    }

    /** Columns and URIs of the workspaceScreens table. */
    public static final class WorkspaceScreens {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
                + TABLE_WORKSPACE_SCREENS + "?" + PARAMETER_NOTIFY + "=true");

        public static final String _ID = "_id";
        public static final String SCREEN_RANK = "screenRank";

        private WorkspaceScreens() {
        }
    }

    private DatabaseHelper openHelper;

    @Override
    public boolean onCreate() {
        openHelper = new DatabaseHelper(getContext());
        LauncherApp.setLauncherProvider(this);
        return true;
    }

    @Override
    public void shutdown() {
        openHelper.close();
    }

    @Override
    public String getType(Uri uri) {
        SqlArguments args = new SqlArguments(uri, null, null);
        if (TextUtils.isEmpty(args.where)) {
            return "vnd.android.cursor.dir/" + args.table;
        }
        return "vnd.android.cursor.item/" + args.table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(args.table);
        SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor result = qb.query(db, projection, args.where, args.args, null, null, sortOrder);
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SqlArguments args = new SqlArguments(uri, null, null);
        SQLiteDatabase db = openHelper.getWritableDatabase();
        long rowId = openHelper.insertAndCheck(db, args.table,
                initialValues != null ? initialValues : new ContentValues());
        if (rowId < 0) {
            return null;
        }
        Uri result = ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + args.table), rowId);
        sendNotify(uri);
        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SqlArguments args = new SqlArguments(uri, null, null);
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (openHelper.insertAndCheck(db, args.table, value) < 0) {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        sendNotify(uri);
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int count = db.delete(args.table, args.where, args.args);
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int count = db.update(args.table, values, args.where, args.args);
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    private void sendNotify(Uri uri) {
        String notify = uri.getQueryParameter(PARAMETER_NOTIFY);
        if (notify == null || "true".equals(notify)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /** The highest item id given out so far; item rows get higher ids. */
    public long getMaxItemId() {
        return openHelper.maxItemId;
    }

    /** A new item id, higher than every id given out so far. */
    public long generateNewItemId() {
        return openHelper.generateNewItemId();
    }

    /**
     * True when the installed package is a game (its category or flag says so): such apps go
     * into the Game Boost folder.
     */
    @SuppressWarnings("deprecation")
    public boolean containsPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            ApplicationInfo info = getContext().getPackageManager().getApplicationInfo(packageName, 0);
            if (Build.VERSION.SDK_INT >= 26 && info.category == ApplicationInfo.CATEGORY_GAME) {
                return true;
            }
            return (info.flags & ApplicationInfo.FLAG_IS_GAME) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Fills a database that was created empty with a layout: the xml resource workspaceResId,
     * or res/xml/default_workspace.xml when it is 0. Later calls do nothing.
     */
    public synchronized void loadDefaultFavoritesIfNecessary(int workspaceResId, Object unused) {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(EMPTY_DATABASE_CREATED, false)) {
            return;
        }
        int resId = workspaceResId != 0 ? workspaceResId : R.xml.default_workspace;
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int count = new DefaultLayoutLoader(getContext(), db, openHelper).load(resId);
            db.setTransactionSuccessful();
            Log.d(TAG, "Loaded " + count + " items of the default layout");
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            Log.w(TAG, "Could not load the default layout", e);
        } finally {
            db.endTransaction();
        }
        prefs.edit().remove(EMPTY_DATABASE_CREATED).commit();
        getContext().getContentResolver().notifyChange(Favorites.CONTENT_URI, null);
    }

    /** The launcher database, with the highest ids given out so far. */
    private static final class DatabaseHelper extends SQLiteOpenHelper {
        private final Context context;
        long maxItemId = -1;
        long maxScreenId = -1;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
            SQLiteDatabase db = getWritableDatabase();
            maxItemId = queryMaxId(db, TABLE_FAVORITES);
            maxScreenId = queryMaxId(db, TABLE_WORKSPACE_SCREENS);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            maxItemId = 0;
            maxScreenId = 0;
            db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "title TEXT,"
                    + "intent TEXT,"
                    + "container INTEGER,"
                    + "screen INTEGER,"
                    + "cellX INTEGER,"
                    + "cellY INTEGER,"
                    + "spanX INTEGER,"
                    + "spanY INTEGER,"
                    + "itemType INTEGER,"
                    + "appWidgetId INTEGER NOT NULL DEFAULT -1,"
                    + "type INTEGER NOT NULL DEFAULT 0,"
                    + "iconType INTEGER,"
                    + "iconPackage TEXT,"
                    + "iconResource TEXT,"
                    + "icon BLOB"
                    + ");");
            db.execSQL("CREATE TABLE " + TABLE_WORKSPACE_SCREENS + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "screenRank INTEGER"
                    + ");");
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(EMPTY_DATABASE_CREATED, true).commit();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only version so far.
        }

        private static long queryMaxId(SQLiteDatabase db, String table) {
            Cursor c = db.rawQuery("SELECT MAX(_id) FROM " + table, null);
            try {
                if (c.moveToNext() && !c.isNull(0)) {
                    return c.getLong(0);
                }
                return 0;
            } finally {
                c.close();
            }
        }

        synchronized long generateNewItemId() {
            maxItemId += 1;
            return maxItemId;
        }

        synchronized long generateNewScreenId() {
            maxScreenId += 1;
            return maxScreenId;
        }

        /**
         * Inserts the row, giving it a new id unless it has one; ids given in values raise the
         * highest id.
         */
        long insertAndCheck(SQLiteDatabase db, String table, ContentValues values) {
            ContentValues row = new ContentValues(values);
            boolean favorites = TABLE_FAVORITES.equals(table);
            synchronized (this) {
                Long id = row.getAsLong("_id");
                if (id == null) {
                    id = favorites ? generateNewItemId() : generateNewScreenId();
                    row.put("_id", id);
                } else if (favorites) {
                    maxItemId = Math.max(maxItemId, id);
                } else {
                    maxScreenId = Math.max(maxScreenId, id);
                }
            }
            return db.insert(table, null, row);
        }
    }

    /**
     * The table, where clause and arguments of a URI: content://authority/table[/id], plus the
     * caller's selection.
     */
    private static final class SqlArguments {
        final String table;
        final String where;
        final String[] args;

        SqlArguments(Uri uri, String selection, String[] selectionArgs) {
            List<String> segments = uri.getPathSegments();
            if (segments.size() == 1) {
                table = segments.get(0);
                where = selection;
                args = selectionArgs;
            } else if (segments.size() == 2) {
                table = segments.get(0);
                String idWhere = "_id=?";
                where = TextUtils.isEmpty(selection) ? idWhere : idWhere + " AND (" + selection + ")";
                int extra = selectionArgs != null ? selectionArgs.length : 0;
                args = new String[1 + extra];
                args[0] = Long.toString(ContentUris.parseId(uri));
                for (int i = 0; i < extra; i++) {
                    args[i + 1] = selectionArgs[i];
                }
            } else {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
            if (!TABLE_FAVORITES.equals(table) && !TABLE_WORKSPACE_SCREENS.equals(table)) {
                throw new IllegalArgumentException("Unknown table: " + uri);
            }
        }
    }

    /**
     * Reads a default layout xml into the favorites and workspaceScreens tables (the format is
     * described on LauncherProvider).
     */
    private static final class DefaultLayoutLoader {
        private final Context context;
        private final PackageManager packageManager;
        private final SQLiteDatabase db;
        private final DatabaseHelper helper;
        private final ArrayList<Integer> pages = new ArrayList<Integer>();

        DefaultLayoutLoader(Context context, SQLiteDatabase db, DatabaseHelper helper) {
            this.context = context;
            this.packageManager = context.getPackageManager();
            this.db = db;
            this.helper = helper;
        }

        /** Loads the layout and returns the number of items placed. */
        int load(int resId) throws XmlPullParserException, IOException {
            int count = 0;
            XmlResourceParser parser = context.getResources().getXml(resId);
            try {
                int type;
                while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                    // Skips to the root element.
                }
                int depth = parser.getDepth();
                while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                        && type != XmlPullParser.END_DOCUMENT) {
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }
                    Place place = new Place(parser);
                    String name = parser.getName();
                    if ("favorite".equals(name)) {
                        count += addApp(place, parser) ? 1 : 0;
                    } else if ("resolve".equals(name)) {
                        count += addResolved(place, parser) ? 1 : 0;
                    } else if ("shortcut".equals(name)) {
                        count += insertShortcut(place, parser) >= 0 ? 1 : 0;
                    } else if ("folder".equals(name)) {
                        count += addFolder(place, parser);
                    }
                }
            } finally {
                parser.close();
            }
            // The first desktop page exists even when nothing was placed on it.
            if (!pages.contains(0)) {
                pages.add(0);
            }
            addScreens();
            return count;
        }

        private boolean addApp(Place place, XmlResourceParser parser) {
            ComponentName cn = resolveFavorite(parser);
            return cn != null && insertApp(place, cn, -1) >= 0;
        }

        /** Places the first child favorite that resolves, or else a child shortcut after them. */
        private boolean addResolved(Place place, XmlResourceParser parser)
                throws XmlPullParserException, IOException {
            ComponentName found = null;
            boolean placed = false;
            int depth = parser.getDepth();
            int type;
            while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (type == XmlPullParser.START_TAG && found == null && !placed) {
                    if ("favorite".equals(parser.getName())) {
                        found = resolveFavorite(parser);
                    } else if ("shortcut".equals(parser.getName())) {
                        placed = insertShortcut(place, parser) >= 0;
                    }
                }
            }
            return placed || (found != null && insertApp(place, found, -1) >= 0);
        }

        /**
         * Places a shortcut element: its intent uri, title and icon (a drawable resource, saved
         * by name). Returns its id, or -1 when the uri cannot be read.
         */
        private long insertShortcut(Place place, XmlResourceParser parser) {
            String uri = parser.getAttributeValue(null, "uri");
            int iconRes = parser.getAttributeResourceValue(null, "icon", 0);
            Intent intent;
            try {
                intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException | RuntimeException e) {
                Log.w(TAG, "Bad shortcut uri in the default layout: " + uri);
                return -1;
            }
            ContentValues values = place.toValues();
            long id = helper.generateNewItemId();
            values.put(Favorites._ID, id);
            values.put(Favorites.ITEM_TYPE, ItemInfo.ITEM_TYPE_SHORTCUT);
            values.put(Favorites.INTENT, intent.toUri(0));
            values.put(Favorites.TITLE, readTitle(parser));
            values.put(Favorites.ICON_TYPE, ItemInfo.ICON_TYPE_RESOURCE);
            if (iconRes != 0) {
                Resources res = context.getResources();
                values.put(Favorites.ICON_PACKAGE, res.getResourcePackageName(iconRes));
                values.put(Favorites.ICON_RESOURCE, res.getResourceName(iconRes));
            }
            if (db.insert(TABLE_FAVORITES, null, values) < 0) {
                return -1;
            }
            place.usePage();
            return id;
        }

        /**
         * Places a folder with its resolved children. A folder left with one app becomes that
         * app; one left empty is not placed. Returns the number of items placed.
         */
        private int addFolder(Place place, XmlResourceParser parser) throws XmlPullParserException, IOException {
            String title = readTitle(parser);
            ArrayList<ComponentName> children = new ArrayList<ComponentName>();
            int depth = parser.getDepth();
            int type;
            while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                ComponentName cn = null;
                if ("favorite".equals(parser.getName())) {
                    cn = resolveFavorite(parser);
                } else if ("resolve".equals(parser.getName())) {
                    int resolveDepth = parser.getDepth();
                    int t;
                    while ((t = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > resolveDepth) {
                        if (t == XmlPullParser.END_DOCUMENT) {
                            break;
                        }
                        if (t == XmlPullParser.START_TAG && cn == null && "favorite".equals(parser.getName())) {
                            cn = resolveFavorite(parser);
                        }
                    }
                }
                if (cn != null && !children.contains(cn)) {
                    children.add(cn);
                }
            }
            if (children.isEmpty()) {
                return 0;
            }
            if (children.size() == 1) {
                return insertApp(place, children.get(0), -1) >= 0 ? 1 : 0;
            }
            long folderId = helper.generateNewItemId();
            ContentValues values = place.toValues();
            values.put(Favorites._ID, folderId);
            values.put(Favorites.ITEM_TYPE, ItemInfo.ITEM_TYPE_FOLDER);
            values.put(Favorites.TITLE, title != null ? title : context.getString(R.string.folder_name));
            values.put(Favorites.ICON_TYPE, ItemInfo.ICON_TYPE_RESOURCE);
            if (db.insert(TABLE_FAVORITES, null, values) < 0) {
                return 0;
            }
            place.usePage();
            int count = 1;
            for (int i = 0; i < children.size(); i++) {
                Place inFolder = new Place(folderId, 0, i, 0);
                if (insertApp(inFolder, children.get(i), folderId) >= 0) {
                    count++;
                }
            }
            return count;
        }

        private long insertApp(Place place, ComponentName cn, long folderId) {
            ContentValues values = place.toValues();
            long id = helper.generateNewItemId();
            values.put(Favorites._ID, id);
            values.put(Favorites.ITEM_TYPE, ItemInfo.ITEM_TYPE_APPLICATION);
            values.put(Favorites.INTENT, AppInfo.makeLaunchIntent(cn).toUri(0));
            values.put(Favorites.ICON_TYPE, ItemInfo.ICON_TYPE_RESOURCE);
            try {
                ActivityInfo info = packageManager.getActivityInfo(cn, 0);
                CharSequence label = info.loadLabel(packageManager);
                if (label != null) {
                    values.put(Favorites.TITLE, label.toString());
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The title is read from the icon cache when the item is loaded.
            }
            if (db.insert(TABLE_FAVORITES, null, values) < 0) {
                return -1;
            }
            if (folderId < 0) {
                place.usePage();
            }
            return id;
        }

        /**
         * The launcher activity a favorite element names, or null when its app is not
         * installed.
         */
        private ComponentName resolveFavorite(XmlResourceParser parser) {
            String packageName = parser.getAttributeValue(null, "packageName");
            String className = parser.getAttributeValue(null, "className");
            String uri = parser.getAttributeValue(null, "uri");
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
                ComponentName cn = new ComponentName(packageName, className);
                try {
                    packageManager.getActivityInfo(cn, 0);
                    return cn;
                } catch (PackageManager.NameNotFoundException e) {
                    // Devices name the activity differently: the app's launcher activity will do.
                    return launcherActivity(packageName);
                }
            }
            if (!TextUtils.isEmpty(packageName)) {
                return launcherActivity(packageName);
            }
            if (!TextUtils.isEmpty(uri)) {
                try {
                    // aapt would read a value starting with '#' as a colour, so layouts write
                    // "intent:#Intent;...;end".
                    Intent intent = Intent.parseUri(uri, uri.startsWith("intent:") ? Intent.URI_INTENT_SCHEME : 0);
                    ResolveInfo resolved = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolved == null || resolved.activityInfo == null) {
                        return null;
                    }
                    List<ResolveInfo> all = packageManager.queryIntentActivities(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    if (all.size() > 1 && !isIn(resolved, all)) {
                        // Several apps handle it and none is the default: the chooser resolved it.
                        return null;
                    }
                    return launcherActivity(resolved.activityInfo.packageName);
                } catch (URISyntaxException e) {
                    Log.w(TAG, "Bad intent uri in the default layout: " + uri);
                }
            }
            return null;
        }

        private static boolean isIn(ResolveInfo resolved, List<ResolveInfo> all) {
            for (ResolveInfo ri : all) {
                if (ri.activityInfo != null && ri.activityInfo.packageName.equals(resolved.activityInfo.packageName)
                        && ri.activityInfo.name.equals(resolved.activityInfo.name)) {
                    return true;
                }
            }
            return false;
        }

        /** The MAIN/LAUNCHER activity of an installed package, or null. */
        private ComponentName launcherActivity(String packageName) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageName);
            List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
            if (apps == null || apps.isEmpty() || apps.get(0).activityInfo == null) {
                return null;
            }
            ActivityInfo info = apps.get(0).activityInfo;
            return new ComponentName(info.packageName, info.name);
        }

        private String readTitle(XmlResourceParser parser) {
            int resId = parser.getAttributeResourceValue(null, "title", 0);
            if (resId != 0) {
                try {
                    return context.getString(resId);
                } catch (Resources.NotFoundException e) {
                    return null;
                }
            }
            return parser.getAttributeValue(null, "title");
        }

        /** Inserts a screen row for each desktop page that holds items, ranked by page. */
        private void addScreens() {
            java.util.Collections.sort(pages);
            for (int rank = 0; rank < pages.size(); rank++) {
                ContentValues values = new ContentValues();
                // Screen ids are the page plus 1, as the layout importer stores them.
                values.put(WorkspaceScreens._ID, pages.get(rank) + 1L);
                values.put(WorkspaceScreens.SCREEN_RANK, rank);
                helper.insertAndCheck(db, TABLE_WORKSPACE_SCREENS, values);
            }
        }

        /** Where an element places its item. */
        private final class Place {
            final long container;
            final int page;
            final int x;
            final int y;
            final int spanX;
            final int spanY;

            Place(XmlResourceParser parser) {
                container = parseContainer(parser.getAttributeValue(null, "container"));
                page = parseInt(parser.getAttributeValue(null, "screen"), 0);
                x = parseInt(parser.getAttributeValue(null, "x"), 0);
                y = parseInt(parser.getAttributeValue(null, "y"), 0);
                spanX = parseInt(parser.getAttributeValue(null, "spanX"), 1);
                spanY = parseInt(parser.getAttributeValue(null, "spanY"), 1);
            }

            Place(long container, int page, int x, int y) {
                this.container = container;
                this.page = page;
                this.x = x;
                this.y = y;
                this.spanX = 1;
                this.spanY = 1;
            }

            ContentValues toValues() {
                ContentValues values = new ContentValues();
                values.put(Favorites.CONTAINER, container);
                if (container == ItemInfo.CONTAINER_HOTSEAT) {
                    // In the dock, screen is the rank of the cell.
                    values.put(Favorites.SCREEN, x);
                    values.put(Favorites.CELLX, x);
                    values.put(Favorites.CELLY, 0);
                } else if (container == ItemInfo.CONTAINER_DESKTOP) {
                    values.put(Favorites.SCREEN, page + 1L);
                    values.put(Favorites.CELLX, x);
                    values.put(Favorites.CELLY, y);
                } else {
                    values.put(Favorites.SCREEN, page);
                    values.put(Favorites.CELLX, x);
                    values.put(Favorites.CELLY, y);
                }
                values.put(Favorites.SPANX, spanX);
                values.put(Favorites.SPANY, spanY);
                return values;
            }

            /** Records that the desktop page holds an item. */
            void usePage() {
                if (container == ItemInfo.CONTAINER_DESKTOP && !pages.contains(page)) {
                    pages.add(page);
                }
            }
        }

        private static long parseContainer(String value) {
            if (value == null || "desktop".equals(value)) {
                return ItemInfo.CONTAINER_DESKTOP;
            }
            if ("hotseat".equals(value)) {
                return ItemInfo.CONTAINER_HOTSEAT;
            }
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return ItemInfo.CONTAINER_DESKTOP;
            }
        }

        private static int parseInt(String value, int fallback) {
            if (value == null) {
                return fallback;
            }
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }
}
