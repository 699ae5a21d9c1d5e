/*
 * Records app launches in a SQLite table keyed by flattened component name, counting each launch
 * and stamping its last access time, and turns those rows into a recency list and a launch-count
 * sort order. Launches first collect in an in-memory pending list. addPendingLaunch or
 * flushPending copies and clears that list on the calling thread, then an AsyncTask upserts each
 * launch in the background. getRecentComponents and getAllPackages merge the pending list with
 * stored rows so unflushed launches still appear. A separate counter of launches since the last
 * reset drives maybeResetSort.
 */
package com.pelvozo.launcher.database;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.pelvozo.launcher.AppInfo;
import com.pelvozo.launcher.LauncherModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public final class FavoriteManager {

    private static FavoriteManager instance = null;

    private FavoriteDbHelper dbHelper;

    private Context context;

    public static final class FavoriteRecord {
        public int id;

        public String componentName;

        public String packageName;

        public int count;

        public int installed;

        public int lastAccess;
    }

    private FavoriteManager(Context context) {
        this.context = context;
        this.dbHelper = new FavoriteDbHelper(context);
    }

    /**
     * Creates the single instance lazily; the context from the first call is the one kept, and
     * later contexts are ignored.
     */
    public static FavoriteManager getInstance(Context context) {
        if (instance == null) {
            instance = new FavoriteManager(context);
        }
        return instance;
    }

    /**
     * Looks up the row by component name. If one is found, it raises the count by one and sets
     * lastAccess to now through the row's _id; otherwise it inserts a row with count 1 and
     * installed 1. Any exception is printed and leaves the result false.
     */
    private boolean upsertFavorite(String componentName, String packageName) {
        boolean res = false;
        Cursor cur = null;
        try {
            cur = dbHelper.getWritableDatabase().query("favorite", null, "componentname=?",
                    new String[] {
                        componentName
                    }, null, null, null);
            FavoriteRecord fav = null;
            if (cur != null && cur.moveToFirst()) {
                int idIndex = cur.getColumnIndex("_id");
                int componentNameIndex = cur.getColumnIndex("componentname");
                int packageIndex = cur.getColumnIndex("package");
                int installedIndex = cur.getColumnIndex("installed");
                int countIndex = cur.getColumnIndex("count");
                int lastAccessIndex = cur.getColumnIndex("lastAccess");

                fav = new FavoriteRecord();
                fav.id = cur.getInt(idIndex);
                fav.componentName = cur.getString(componentNameIndex);
                fav.packageName = cur.getString(packageIndex);
                fav.count = cur.getInt(countIndex);
                fav.installed = cur.getInt(installedIndex);
                fav.lastAccess = cur.getInt(lastAccessIndex);
                // The cursor is closed early once the row is copied, so the finally block finds it
                // closed and skips it.
                cur.close();
            }

            ContentValues values = new ContentValues();

            if (fav == null) {
                values.put("componentname", componentName);
                values.put("package", packageName);
                values.put("installed", 1);
                values.put("count", 1);
                values.put("lastAccess", System.currentTimeMillis());
                long rowId = dbHelper.getWritableDatabase().insert("favorite", null, values);
                // insert returns -1 on failure, so any other row id counts as success.
                res = (rowId != -1L);
            } else {
                values.put("count", fav.count + 1);
                values.put("lastAccess", System.currentTimeMillis());
                int r = dbHelper.getWritableDatabase().update("favorite", values, "_id=?",
                        new String[] {
                            new StringBuilder(String.valueOf(fav.id)).toString()
                        });
                res = (r >= 0);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes the cursor when no row matched or the query threw, since the found path has
            // already closed it.
            if (cur != null && !cur.isClosed())
                cur.close();
        }
        return res;
    }

    /**
     * Launches not yet written to the database, oldest first; getRecentComponents and
     * getAllPackages read it so unflushed entries are included.
     */
    private List<ComponentName> pendingLaunches = new ArrayList<ComponentName>();

    /**
     * Every call raises pendingCount, which only maybeResetSort resets. The list itself flushes on
     * the eleventh pending launch, when its size first exceeds 10.
     */
    public final void addPendingLaunch(ComponentName cn) {
        this.pendingCount++;
        this.pendingLaunches.add(cn);
        if (this.pendingLaunches.size() > 10) {
            new AsyncTask() {

                List<ComponentName> launches;

                @Override
                protected void onPreExecute() {
                    // onPreExecute runs on the thread that calls execute, so the snapshot and
                    // clear finish before execute returns and later launches start a fresh batch.
                    launches = new ArrayList<ComponentName>(pendingLaunches);
                    pendingLaunches.clear();
                }

                @Override
                protected Object doInBackground(Object... params) {
                    for (ComponentName cn : launches)
                        FavoriteManager.this.upsertFavorite(cn.flattenToString(),
                                cn.getPackageName());
                    FavoriteManager.this.synced = true;
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Writes whatever is pending now, whatever its size, using the same snapshot-then-upsert steps
     * as addPendingLaunch. With an empty list the task runs no upserts but still sets synced.
     */
    public final void flushPending() {
        new AsyncTask() {

            List<ComponentName> launches;

            @Override
            protected void onPreExecute() {
                launches = new ArrayList<ComponentName>(pendingLaunches);
                pendingLaunches.clear();
            }

            @Override
            protected Object doInBackground(Object... params) {
                for (ComponentName cn : launches)
                    FavoriteManager.this.upsertFavorite(cn.flattenToString(),
                            cn.getPackageName());
                FavoriteManager.this.synced = true;
                return null;
            }
        }.execute();

    }

    /**
     * Deletes every row for the package. Returns true only if at least one row was removed, and
     * false when none matched or the delete threw.
     */
    public final boolean removeByPackage(String packageName) {
        try {
            int r = dbHelper.getWritableDatabase().delete("favorite", "package=?",
                    new String[] {
                        packageName
                    });
            return r > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs removeByPackage off the calling thread and discards its result.
     */
    public final void removeByPackageAsync(String packageName) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {
                FavoriteManager.this.removeByPackage(packageName);
                return null;
            }
        }.execute();
    }

    /**
     * Returns stored component names from fewest to most launches, without pending launches; on an
     * error, the names read so far are returned.
     */
    public final List<String> getLeastUsedComponents() {
        Cursor cur = null;
        List<String> favs = new ArrayList<String>();
        try {
            cur = dbHelper.getWritableDatabase().query("favorite",
                    new String[] {
                            "componentname", "count"
                    }, null, null, null, null, "count ASC");
            int componentNameIndex = cur.getColumnIndex("componentname");
            // An empty table leaves moveToFirst false and the list empty.
            if (cur != null && cur.moveToFirst())
                do {
                    favs.add(cur.getString(componentNameIndex));
                } while (cur.moveToNext());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                cur.close();
            } catch (Exception e) {
            }
        }
        return favs;
    }

    // Pending launches (newest first) come before stored ones; at most five distinct entries.
    public final List<String> getRecentComponents() {
        // Stored rows come back with the newest lastAccess first.
        Cursor cur = null;
        List<String> pool = new ArrayList<String>();
        try {
            cur = dbHelper.getWritableDatabase().query("favorite",
                    new String[] {
                        "componentname"
                    }, null, null, null, null, "lastAccess DESC");
            int componentNameIndex = cur.getColumnIndex("componentname");
            if (cur != null && cur.moveToFirst())
                do {
                    pool.add(cur.getString(componentNameIndex));
                } while (cur.moveToNext());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                cur.close();
            } catch (Exception e) {
            }
        }
        List<String> keys = new ArrayList<String>();
        List<String> recent = new ArrayList<String>();
        // Walking the pending list backwards puts the latest launch first.
        if (this.pendingLaunches.size() > 0) {
            for (int i = this.pendingLaunches.size() - 1; i >= 0; i--) {
                String key = this.pendingLaunches.get(i).flattenToString();
                keys.add(key);
            }
        }
        keys.addAll(pool);
        // Example: pending [A, B] and stored [B, C, D, E, F] give keys [B, A, B, C, D, E, F]; the
        // second B is skipped, so the result is [B, A, C, D, E].
        for (int i = 0; i < keys.size(); i++) {
            String k = keys.get(i);
            if (recent.contains(k))
                continue;
            else if (recent.size() < 5) {
                recent.add(k);
            } else
                break;
        }
        return recent;
    }

    /**
     * Becomes true once a background batch has been written; nothing in this class sets it back to
     * false.
     */
    public boolean synced = false;

    /**
     * Counts launches since the last maybeResetSort reset; unlike the pending list, a flush does
     * not clear it.
     */
    private int pendingCount = 0;

    /**
     * Returns the package column of every stored row in table order, followed by the flattened
     * component names of pending launches. Duplicates are kept, and a failed query leaves only the
     * pending part.
     */
    public final List<String> getAllPackages() {
        List<String> components = new ArrayList<String>();
        Cursor cur = null;
        try {
            cur = dbHelper.getReadableDatabase().query("favorite", new String[] {
                "package"
            }, null, null, null, null, null);
            int packageNameIndex = cur.getColumnIndex("package");
            if (cur != null && cur.moveToFirst())
                do {
                    components.add(cur.getString(packageNameIndex));
                } while (cur.moveToNext());
        } catch (Exception ex) {

        } finally {
            if (cur != null && !cur.isClosed())
                cur.close();
        }
        for (int i = 0; i < this.pendingLaunches.size(); i++)
            components.add(this.pendingLaunches.get(i).flattenToString());

        // Copying through a LinkedList and back keeps both order and contents, so the caller gets
        // a fresh ArrayList.
        LinkedList<String> lls = new LinkedList<String>(components);
        return new ArrayList<String>(lls);
    }

    /**
     * Opens sort_favorite.db at version 1; the index on componentname backs the lookup in
     * upsertFavorite.
     */
    final class FavoriteDbHelper extends SQLiteOpenHelper {

        public FavoriteDbHelper(Context context) {
            super(context, "sort_favorite.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists favorite (_id integer not null primary key autoincrement, componentname text not null, package text not null, installed int not null, count int not null, lastAccess int not null );");
            FavoriteDbHelper.createIndex(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading drops the table, so stored counts and access times are lost. onCreate
            // already builds the index, and IF NOT EXISTS makes the second createIndex call do
            // nothing.
            db.execSQL("DROP TABLE IF EXISTS favorite");
            onCreate(db);
            FavoriteDbHelper.createIndex(db);
        }

        private static void createIndex(SQLiteDatabase db) {
            String sql = String.format("CREATE INDEX IF NOT EXISTS %s on %s (%s);",
                    "index_component_name", "favorite", "componentname");
            db.execSQL(sql);
        }

    }

    // Components later in the count-ascending list (more launches) sort first.
    public final Comparator<AppInfo> getSortComparator() {
        // Reads the launch-count order once, so the comparator does not see launches recorded
        // after it is built.
        final List<String> sortOrder = this.getLeastUsedComponents();
        Comparator<AppInfo> sort = new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                String ka = a.componentName.flattenToString();
                String kb = b.componentName.flattenToString();

                // indexOf gives -1 for a component with no stored row, so such components sort
                // after all stored ones.
                int aidx = sortOrder.indexOf(ka);
                int bidx = sortOrder.indexOf(kb);

                // Example: stored order [X, Y], where X has fewer launches, gives X index 0 and Y
                // index 1, so Y sorts before X. Equal indexes, including two unstored components,
                // fall back to LauncherModel's default comparator.
                if (aidx > bidx) {
                    return -1;
                } else if (aidx < bidx) {
                    return 1;
                }

                Comparator<AppInfo> ncom = LauncherModel.getDefaultComparator();
                return ncom.compare(a, b);
            }
        };
        return sort;
    }

    /**
     * When more than 10 launches have been recorded since the last reset, resets the stored sort
     * order through SettingsHelper, sets sort mode 4 and restarts the count; otherwise it does
     * nothing.
     */
    public final void maybeResetSort() {
        if (this.pendingCount > 10) {
            com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings
                    .resetSortOrder(this.context);
            com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings
                    .setSortMode(this.context, 4);
            this.pendingCount = 0;
        }
    }
}
