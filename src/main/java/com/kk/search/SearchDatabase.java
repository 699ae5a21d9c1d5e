package com.kk.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

/**
 * The T9 search index (t9search.db): one row per keyword of an app's title, with the keyword's
 * keypad digits (abc 2 ... wxyz 9; digits stay). TNineAppSearch looks packages up by typed
 * digits; the launcher fills the index from the app list (indexApps) and IconEditor writes the
 * keywords of a renamed title.
 */
public final class SearchDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "t9search.db";
    private static final String TABLE = "apps";
    private static final String KEYS = "22233344455566677778889999";
    private static SearchDatabase instance;

    private SearchDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized SearchDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SearchDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, title TEXT, packagename TEXT,"
                + " keyword TEXT, t9 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** The keypad digits of a keyword; characters without a key are left out. */
    public static String toDigits(String keyword) {
        StringBuilder digits = new StringBuilder();
        for (char c : keyword.toLowerCase(Locale.US).toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                digits.append(KEYS.charAt(c - 'a'));
            } else if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    /** The packages (column packagename, each once) with a keyword whose digits start with these. */
    public Cursor search(String digits) {
        return getReadableDatabase().query(true, TABLE, new String[] { "packagename" }, "t9 LIKE ?",
                new String[] { digits + "%" }, null, null, "title", null);
    }

    public void insert(String title, String pkg, String keyword) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("packagename", pkg);
        values.put("keyword", keyword);
        values.put("t9", toDigits(keyword));
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void deleteByPackage(String pkg) {
        getWritableDatabase().delete(TABLE, "packagename = ?", new String[] { pkg });
    }

    /** The packages that have rows. */
    public HashSet<String> getPackages() {
        HashSet<String> packages = new HashSet<String>();
        Cursor c = getReadableDatabase().query(true, TABLE, new String[] { "packagename" }, null, null,
                null, null, null, null);
        try {
            while (c.moveToNext()) {
                packages.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return packages;
    }

    /** Drops the rows of the packages that are no longer installed. */
    public void retainPackages(Collection<String> installed) {
        for (String pkg : getPackages()) {
            if (!installed.contains(pkg)) {
                deleteByPackage(pkg);
            }
        }
    }
}
