package com.pelvozo.launcher.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens font.db at version 1 and creates UserFontsTable in it.
 */
public final class FontDbHelper extends SQLiteOpenHelper {

	public FontDbHelper(Context context) {
		super(context, "font.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// An SQLException from either step is swallowed, so onCreate never fails because of
			// one.
			FontDbSetup.prepare();
			String CreateUserFontsTable = "CREATE TABLE IF NOT EXISTS UserFontsTable(_id INTEGER PRIMARY KEY,pkgName VARCHAR,appName NVARCHAR,FontName VARCHAR,path VARCHAR)";
			db.execSQL(CreateUserFontsTable);
		} catch (SQLException e) {
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reruns creation, and IF NOT EXISTS keeps existing rows.
		onCreate(db);
	}

}
