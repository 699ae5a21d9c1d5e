package com.pelvozo.launcher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens font.db at version 1 and creates UserFontsTable in it: the fonts the user added, one
 * row per font with the package and app it came from, its name and its file.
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

	/**
	 * Stores a font the user added. The row keeps the record's name, path and app; pkgName is the
	 * package the font came from, read back as the record's category.
	 */
	public long addFont(String pkgName, FontRecord font) {
		ContentValues values = new ContentValues();
		values.put("pkgName", pkgName);
		values.put("appName", font.appName);
		values.put("FontName", font.fontName);
		values.put("path", font.fontPath);
		return getWritableDatabase().insert("UserFontsTable", null, values);
	}

	/** The stored fonts in the order added, without style. */
	public List<FontRecord> loadFonts() {
		List<FontRecord> fonts = new ArrayList<FontRecord>();
		Cursor cursor = getReadableDatabase().query("UserFontsTable", null, null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				fonts.add(new FontRecord(cursor.getString(cursor.getColumnIndexOrThrow("FontName")), null,
						cursor.getString(cursor.getColumnIndexOrThrow("pkgName")),
						cursor.getString(cursor.getColumnIndexOrThrow("path")),
						cursor.getString(cursor.getColumnIndexOrThrow("appName"))));
			}
		} finally {
			cursor.close();
		}
		return fonts;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reruns creation, and IF NOT EXISTS keeps existing rows.
		onCreate(db);
	}

}
