/*
 * Keeps a mapping from group ids to component names in a groups_coms table of a SQLite database,
 * through one lazily created instance. Entries are added one at a time, removed per group and read
 * back as ComponentName lists. hasEntries reports whether the table has any row. Failures are
 * swallowed and show up as false or an empty list.
 */
package com.pelvozo.launcher.database;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public final class GroupStore {
	private static GroupStore instance = null;

	/**
	 * Built once; the context from the first call is kept.
	 */
	public static GroupStore getInstance(Context context) {
		if (instance == null) {
			instance = new GroupStore(context);
		}
		return instance;
	}

	private Context context;
	private GroupDbHelper helper;

	private GroupStore(Context context) {
		this.context = context;
		helper = new GroupDbHelper(context);
	}

	public static final class GroupEntry {
		public GroupEntry(String groupId, String componentName) {
			this.groupId = groupId;
			this.componentName = componentName;
		}

		public String groupId;
		public String componentName;
	}

	public final boolean addEntry(GroupEntry entry) {
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			if (entry != null) {
				values.put("_groupId", entry.groupId);
				values.put("_componentname", entry.componentName);
			}
			// No _id is supplied, so SQLite assigns it. With no unique constraint, adding the same
			// pair twice stores two rows, and getComponents then returns that component twice.
			long id = helper.getWritableDatabase().insert("groups_coms", null,
					values);
			if (id != -1) {
				result = true;
			}

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * This removes every row for the group; delete returns a row count, so the result is true even
	 * when nothing matched.
	 */
	public final boolean removeGroup(String groupId) {
		boolean result = false;
		try {
			String[] args = { groupId };
			long id = helper.getWritableDatabase().delete("groups_coms",
					"_groupId = ?", args);
			if (id != -1) {
				result = true;
			}

		} catch (Exception e) {
		}
		return result;
	}

	public final ArrayList<ComponentName> getComponents(String groupId) {
		ArrayList<ComponentName> result = new ArrayList<ComponentName>();
		String[] columns = { "_componentname" };
		String[] args = { groupId };
		Cursor cursor = helper.getReadableDatabase().query("groups_coms",
				columns, "_groupId = ?", args, null, null, null);
		try {
			final int componentIdx = cursor.getColumnIndex("_componentname");

			if (cursor != null && cursor.moveToFirst()) {
				do {
					// Strings without a '/' unflatten to null, so the list can hold null elements.
					result.add(ComponentName.unflattenFromString(cursor
							.getString(componentIdx)));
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

	/**
	 * True when the table has at least one row in any group.
	 */
	public final boolean hasEntries() {
		boolean result = false;
		Cursor cursor = helper.getReadableDatabase().query("groups_coms", null,
				null, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = true;
				}
			} catch (Exception e) {

			} finally {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	final class GroupDbHelper extends SQLiteOpenHelper {
		private int version = 1;

		public GroupDbHelper(Context context) {
			super(context, "groups.db", null, 1);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS groups_coms(_id INTEGER PRIMARY KEY,_groupId VARCHAR,_componentname VARCHAR);");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// An upgrade drops all groups and recreates an empty table.
			db.execSQL("DROP TABLE IF EXISTS groups_coms");
			onCreate(db);
		}
	}
}
