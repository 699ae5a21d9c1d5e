package com.kk.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Keeps, per package, the last ad source type and its time in a local table. The type is read back
 * and reported once, at install.
 */
public final class AdInstallStats
{
  private static AdInstallStats instance;
  private Context context;
  private AdInstallDbHelper dbHelper;

  private AdInstallStats(Context paramContext)
  {
    this.context = paramContext;
    this.dbHelper = new AdInstallDbHelper(this.context);
  }

  /**
   * The context of the first caller is kept for the lifetime of the process.
   */
  public static AdInstallStats getInstance(Context paramContext)
  {
    if (instance == null)
      instance = new AdInstallStats(paramContext);
    return instance;
  }

  /**
   * Upserts by package and type. A matching row gets a fresh time; otherwise a new row is
   * inserted. The database is closed on every call.
   */
  public final void recordStat(String paramString, int paramInt)
  {
    synchronized (this)
    {
      SQLiteDatabase localSQLiteDatabase = this.dbHelper.getWritableDatabase();
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("packagename", paramString);
      localContentValues.put("stats_type", Integer.valueOf(paramInt));
      Cursor localCursor = localSQLiteDatabase.query("adstats", null, "packagename = ? and stats_type = ?", new String[] { paramString, new StringBuilder(String.valueOf(paramInt)).toString() }, null, null, null);
      if ((localCursor != null) && (localCursor.getCount() > 0))
      {
        localCursor.moveToFirst();
        int i = localCursor.getInt(localCursor.getColumnIndex("id"));
        localContentValues.put("stats_time", Long.valueOf(System.currentTimeMillis()));
        localSQLiteDatabase.update("adstats", localContentValues, "id = ?", new String[] { new StringBuilder(String.valueOf(i)).toString() });
        String updateLog = "update data " + paramString;
      }
      else
      {
        localContentValues.put("stats_time", Long.valueOf(System.currentTimeMillis()));
        localSQLiteDatabase.insert("adstats", null, localContentValues);
        String insertLog = "inser data " + paramString;
      }
      if (localCursor != null)
        localCursor.close();
      localSQLiteDatabase.close();
    }
  }

  /**
   * Returns the type of the newest row for the package, or -1 when there is none. The newest row
   * is consumed, so it is reported only once.
   */
  public final int getStatType(String paramString)
  {
    int i;
    synchronized (this)
    {
      SQLiteDatabase localSQLiteDatabase = this.dbHelper.getWritableDatabase();
      long now = System.currentTimeMillis();
      Cursor localCursor = localSQLiteDatabase.query("adstats", null, "packagename = ?", new String[] { paramString }, null, null, "stats_time DESC");
      if ((localCursor != null) && (localCursor.getCount() > 0))
      {
        localCursor.moveToFirst();
        i = localCursor.getInt(localCursor.getColumnIndex("stats_type"));
        long statsTime = localCursor.getLong(localCursor.getColumnIndex("stats_time"));
        long elapsed = now - statsTime;
        // Elapsed time is bucketed in whole 5-second steps before multiplying by 5. For example,
        // 12000 ms gives 12000/5000 = 2, then 2*5 = 10. Values are capped at 3005.
        int j = (int)(elapsed / 5000L * 5L);
        if (j > 3005)
          j = 3005;
        // Only type 8 entries with a bucket value below 600 send this extra event.
        if ((i == 8) && (j < 600))
        {
          HashMap<String, String> localHashMap = new HashMap<String, String>();
          if (paramString.equals("play.google.com/store/apps/developer?id=AlphaDroid"))
            localHashMap.put("type", "kksms");
          else if (paramString.equals("play.google.com/store/apps/developer?id=AlphaDroid"))
            localHashMap.put("type", "kkcontact");
          else if (paramString.equals("play.google.com/store/apps/developer?id=AlphaDroid"))
            localHashMap.put("type", "kkphone");
          com.umeng.analytics.MobclickAgent.onEvent(this.context, "second_dock_install_kk_app_para", localHashMap);
          String dockLog = "安装了dock栏上的应用" + paramString;
        }
        HashMap<String, String> localHashMap2 = new HashMap<String, String>();
        localHashMap2.put("type", new StringBuilder(String.valueOf(j)).toString());
        com.umeng.analytics.MobclickAgent.onEvent(this.context, "install_ad_app_number_minutes", localHashMap2);
        // Deletes only the consumed row, by its id.
        localSQLiteDatabase.delete("adstats", "id = ?", new String[] { new StringBuilder(String.valueOf(localCursor.getInt(localCursor.getColumnIndex("id")))).toString() });
        String resultLog = "query " + paramString + ": " + i;
      }
      else
      {
        i = -1;
      }
      if (localCursor != null)
        localCursor.close();
      if ((localSQLiteDatabase != null) && (localSQLiteDatabase.isOpen()))
        localSQLiteDatabase.close();
      String missLog = "query " + paramString + ": -1";
    }
    return i;
  }

  /**
   * Looks up and consumes the stored type off the main thread. Each of types 0 to 7 sends one
   * event; -1 and any other type send nothing.
   */
  public final void reportInstallAsync(String paramString)
  {
    new AsyncTask()
    {
      protected final Object doInBackground(Object[] paramObjects)
      {
        int i = AdInstallStats.this.getStatType(((String[])paramObjects)[0]);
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
          String typeLog = "广告安装类型" + i;
        }
        return null;
      }
    }
    .execute(new String[] { paramString });
  }

  /**
   * Schema version 1. onUpgrade does nothing, so raising the version leaves the existing table
   * unchanged.
   */
  final class AdInstallDbHelper extends SQLiteOpenHelper
  {
    public AdInstallDbHelper(Context context)
    {
      super(context, "ad_install.db", null, 1);
    }

    public final void onCreate(SQLiteDatabase paramSQLiteDatabase)
    {
      // "if not exists" lets creation run again without error.
      paramSQLiteDatabase.execSQL("create table if not exists adstats (id integer not null primary key autoincrement, packagename text not null, stats_type integer not null, stats_time integer not null);");
    }

    public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int oldVersion, int newVersion)
    {
    }
  }
}
