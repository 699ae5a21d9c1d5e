/*
 * Tracks which in-app source led to an ad app install and reports it through MobclickAgent
 * analytics events. recordStat keeps one row per package and source type in a local SQLite table,
 * refreshing its timestamp if the pair already exists. When the package is later installed,
 * reportInstallAsync calls getStatType on a background thread. getStatType takes the newest row
 * for that package, sends timing events, deletes that row and returns its type. Each database
 * method synchronizes on the instance and opens and closes its own database handle.
 */
package com.kk.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import java.util.HashMap;

public final class AdInstallStats
{
  private static AdInstallStats instance;
  private Context context;
  private AdInstallDbHelper dbHelper;

  private AdInstallStats(Context context)
  {
    this.context = context;
    this.dbHelper = new AdInstallDbHelper(this.context);
  }

  /**
   * Lazy singleton without synchronization; the first caller's context is kept for the life of the
   * process.
   */
  public static AdInstallStats getInstance(Context context)
  {
    if (instance == null)
      instance = new AdInstallStats(context);
    return instance;
  }

  public final void recordStat(String packageName, int type)
  {
    synchronized (this)
    {
      SQLiteDatabase db = this.dbHelper.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("packagename", packageName);
      values.put("stats_type", Integer.valueOf(type));
      // Looks for an existing row with the same package and type so that repeated records update
      // the time instead of adding duplicates.
      Cursor cursor = db.query("adstats", null, "packagename = ? and stats_type = ?", new String[] { packageName, new StringBuilder(String.valueOf(type)).toString() }, null, null, null);
      if ((cursor != null) && (cursor.getCount() > 0))
      {
        cursor.moveToFirst();
        int i = cursor.getInt(cursor.getColumnIndex("id"));
        values.put("stats_time", Long.valueOf(System.currentTimeMillis()));
        db.update("adstats", values, "id = ?", new String[] { new StringBuilder(String.valueOf(i)).toString() });
      }
      else
      {
        values.put("stats_time", Long.valueOf(System.currentTimeMillis()));
        db.insert("adstats", null, values);
      }
      if (cursor != null)
        cursor.close();
      db.close();
    }
  }

  public final int getStatType(String packageName)
  {
    int i;
    synchronized (this)
    {
      SQLiteDatabase db = this.dbHelper.getWritableDatabase();
      long now = System.currentTimeMillis();
      // Ordering by stats_time descending makes the first row the most recently recorded source
      // for the package.
      Cursor cursor = db.query("adstats", null, "packagename = ?", new String[] { packageName }, null, null, "stats_time DESC");
      if ((cursor != null) && (cursor.getCount() > 0))
      {
        cursor.moveToFirst();
        i = cursor.getInt(cursor.getColumnIndex("stats_type"));
        long statsTime = cursor.getLong(cursor.getColumnIndex("stats_time"));
        long elapsed = now - statsTime;
        // Integer division turns elapsed milliseconds into seconds rounded down to a multiple of
        // five, e.g. 62,000 ms gives 62000 / 5000 = 12, times 5 = 60.
        int j = (int)(elapsed / 5000L * 5L);
        // Values are capped at 3005, so long delays all fall into one bucket for the minutes
        // event.
        if (j > 3005)
          j = 3005;
        // Type 8 installs within 600 seconds of being recorded also send a dock install event.
        if ((i == 8) && (j < 600))
        {
          HashMap<String, String> dockParams = new HashMap<String, String>();
          if (packageName.equals("play.google.com/store/apps/developer?id=AlphaDroid"))
            dockParams.put("type", "kksms");
          else if (packageName.equals("play.google.com/store/apps/developer?id=AlphaDroid"))
            dockParams.put("type", "kkcontact");
          else if (packageName.equals("play.google.com/store/apps/developer?id=AlphaDroid"))
            dockParams.put("type", "kkphone");
          com.umeng.analytics.MobclickAgent.onEvent(this.context, "second_dock_install_kk_app_para", dockParams);
        }
        HashMap<String, String> minuteParams = new HashMap<String, String>();
        minuteParams.put("type", new StringBuilder(String.valueOf(j)).toString());
        com.umeng.analytics.MobclickAgent.onEvent(this.context, "install_ad_app_number_minutes", minuteParams);
        // Deletes only the consumed row, by its id.
        db.delete("adstats", "id = ?", new String[] { new StringBuilder(String.valueOf(cursor.getInt(cursor.getColumnIndex("id")))).toString() });
      }
      else
      {
        // -1 means no recorded source, which reportInstallAsync treats as nothing to report.
        i = -1;
      }
      if (cursor != null)
        cursor.close();
      if ((db != null) && (db.isOpen()))
        db.close();
    }
    return i;
  }

  public final void reportInstallAsync(String packageName)
  {
    new AsyncTask()
    {
      protected final Object doInBackground(Object[] params)
      {
        // The lookup runs off the calling thread because it does database work. Types 0 to 7 each
        // send one source event; other values, including 8, send none here, though the row is
        // still consumed.
        int i = AdInstallStats.this.getStatType(((String[])params)[0]);
        if (i != -1)
        {
          if (i == 0)
            com.umeng.analytics.MobclickAgent.onEvent(AdInstallStats.this.context, "installed_ad_from_apppick");
          if (i == 2)
            com.umeng.analytics.MobclickAgent.onEvent(AdInstallStats.this.context, "installed_ad_from_desktop");
          if (i == 3)
            com.umeng.analytics.MobclickAgent.onEvent(AdInstallStats.this.context, "installed_ad_from_gamefolder");
          if (i == 1)
            com.umeng.analytics.MobclickAgent.onEvent(AdInstallStats.this.context, "installed_ad_from_shuffle");
          if (i == 4)
            com.umeng.analytics.MobclickAgent.onEvent(AdInstallStats.this.context, "installed_ad_from_apppick_widget");
          if (i == 5)
            com.umeng.analytics.MobclickAgent.onEvent(AdInstallStats.this.context, "installed_ad_du_cleanner");
          if (i == 6)
            com.umeng.analytics.MobclickAgent.onEvent(AdInstallStats.this.context, "install_ad_from_install_monitor_popup");
          if (i == 7)
            com.umeng.analytics.MobclickAgent.onEvent(AdInstallStats.this.context, "installed_ad_from_tool_box");
        }
        return null;
      }
    }
    .execute(new String[] { packageName });
  }

  final class AdInstallDbHelper extends SQLiteOpenHelper
  {
    public AdInstallDbHelper(Context context)
    {
      super(context, "ad_install.db", null, 1);
    }

    public final void onCreate(SQLiteDatabase db)
    {
      // Column id is the autoincrement key that recordStat and getStatType use to update or delete
      // a single row.
      db.execSQL("create table if not exists adstats (id integer not null primary key autoincrement, packagename text not null, stats_type integer not null, stats_time integer not null);");
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
  }
}
