/*
 * Stores app-drawer entries, each with an index, a component name and an app name, in a drawer
 * table of a SQLite database, through one process-wide instance. getInstance builds the store
 * once, together with its SortDbHelper, which creates the table and hands out ids for addItem. The
 * other read and write methods use the same helper. Every method that catches exceptions swallows
 * them, so callers see only false, -1 or a possibly partial list on failure.
 */
package com.pelvozo.launcher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class DrawerStore {
	/**
	 * Created on the first getInstance call; the context from that call is kept, and later
	 * contexts are ignored.
	 */
	private static DrawerStore instance = null;

	public static DrawerStore getInstance(Context context) {
		if (instance == null) {
			instance = new DrawerStore(context);
		}
		return instance;
	}

	/**
	 * Here id is the primary key used by updateItem.
	 */
	public static final class DrawerItem {
		public int id;
		public int index;
		public String componentName;
		public String appName;
	}

	private Context context;
	private SortDbHelper sortStore;

	private DrawerStore(Context context) {
		this.context = context;
		sortStore = new SortDbHelper(context);

	}

	/**
	 * This writes every column except _id; a null item adds nothing.
	 */
	private static void putValues(ContentValues values, DrawerItem item) {
		if (item != null) {
			if (values == null) {
				values = new ContentValues();
			}

			values.put("_index", item.index);
			values.put("_componentname", item.componentName);
			values.put("_appname", item.appName);
		}
	}

	public final boolean addItem(DrawerItem item) {
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			// The id comes from the helper's in-memory counter, not from the table.
			values.put("_id", sortStore.nextId());
			putValues(values, item);

			long id = sortStore.getWritableDatabase().insert("drawer", null,
					values);
			if (id != -1) {
				result = true;
			}

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns the new row id, or -1 if the insert fails, for example when the id is already taken.
	 */
	public final long addItemWithId(DrawerItem item, long id) {
		long result = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("_id", id);
			putValues(values, item);

			result = sortStore.getWritableDatabase().insert("drawer", null,
					values);

		} catch (Exception e) {
		}
		return result;
	}

	public final boolean updateItem(DrawerItem item) {
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			putValues(values, item);

			// The row to update is matched by item.id.
			String[] args = { item.id + "" };

			long id = sortStore.getWritableDatabase().update("drawer", values,
					"_id = ?", args);

			if (id != -1) {
				result = true;
			}

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns every row, in whatever order the query yields, since no order is given.
	 */
	public final List<DrawerItem> loadItems() {
		List<DrawerItem> result = new ArrayList<DrawerItem>();
		Cursor cursor = sortStore.getWritableDatabase().query("drawer", null,
				null, null, null, null, null);
		try {

			final int idIdx = cursor.getColumnIndex("_id");
			final int indexIdx = cursor.getColumnIndex("_index");
			final int componentIdx = cursor.getColumnIndex("_componentname");
			final int appIdx = cursor.getColumnIndex("_appname");

			// If an exception is thrown partway through, the rows read so far are still returned.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					DrawerItem item = new DrawerItem();
					item.id = cursor.getInt(idIdx);
					item.index = cursor.getInt(indexIdx);
					item.componentName = cursor.getString(componentIdx);
					item.appName = cursor.getString(appIdx);
					result.add(item);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		return result;

	}

	final class SortDbHelper extends SQLiteOpenHelper {
		/**
		 * The counter starts at 1 for each new helper.
		 */
		private int lastId = 1;

		public SortDbHelper(Context context) {
			super(context, "sort.db", null, 1);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS drawer(_id INTEGER PRIMARY KEY,_componentname VARCHAR,_index INTEGER,_appname VARCHAR);");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// An upgrade drops all stored entries and recreates an empty table.
			db.execSQL("DROP TABLE IF EXISTS drawer");
			onCreate(db);
		}

		/**
		 * The counter is increased before it is returned, so the first call gives 2 and the next
		 * gives 3; it throws only once the value goes negative.
		 */
		public final long nextId() {
			if (lastId >= 0) {
				lastId++;
				return lastId;
			} else {
				throw new RuntimeException(
						"Error: max item id was not initialized");
			}
		}
	}
}
