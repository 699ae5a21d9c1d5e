/*
 * Refreshes the weather in the background, then saves the result and shows it. On a worker thread,
 * doInBackground runs the automatic or manual search depending on a preference, with automatic as
 * the default. Back on the UI thread, onPostExecute acts only when WeatherWidget.currentWeather is
 * set. It rewrites a one-row SQLite table with that data, repaints MainView's static views, then
 * shows and stores the update time. Finally it clears currentWeather, so a later run with no new
 * data leaves everything as it was.
 */
package com.kk.kkwidget.weather;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.pelvozo.launcher.R;

public final class WeatherUpdateTask extends AsyncTask{
    private Context context;

    protected final Object doInBackground(Object... params) {
        // A missing preference counts as automatic mode.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_weather_auto_search_mode", true)){
            WeatherHelper.searchWeatherAuto(context);
        }else{
            WeatherHelper.searchWeatherManual(context);
        }
        // Always null, so the cast in onPostExecute passes null along without failing.
        return null;
    }
    
    protected final void onPostExecute(Object result) {
        super.onPostExecute((Integer) result);
        if (WeatherWidget.currentWeather != null){
            // Creates the database file in the app's private storage if it doesn't exist yet.
            SQLiteDatabase sqlDB = context.openOrCreateDatabase("weather_data.db", Context.MODE_PRIVATE, null);
            // The table is dropped and recreated on every update, so it holds only the latest
            // snapshot. A change to the columns below takes effect on the next run without any
            // migration.
            sqlDB.execSQL("DROP TABLE IF EXISTS weather_data");
            StringBuilder createTableSQLBuilder = new StringBuilder("CREATE TABLE weather_data (");
            // Every column matches a ContentValues key below. The day-after-tomorrow fields are
            // stored under the theDayAfterTomorrow column names.
            createTableSQLBuilder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                                 .append("temperature SMALLINT, ")
                                 .append("conditionCode SMALLINT, ")
                                 .append("conditionText VARCHAR, ")
                                 .append("location VARCHAR, ")
                                 .append("todayForecastConditionCode SMALLINT, ")
                                 .append("todayLow SMALLINT, ")
                                 .append("todayHigh SMALLINT, ")
                                 .append("todayForecastText VARCHAR, ")
                                 .append("todayDay VARCHAR, ")
                                 .append("tomorrowForecastConditionCode SMALLINT, ")
                                 .append("tomorrowLow SMALLINT, ")
                                 .append("tomorrowHigh SMALLINT, ")
                                 .append("tomorrowForecastText VARCHAR, ")
                                 .append("tomorrowDay VARCHAR, ")
                                 .append("theDayAfterTomorrowForecastConditionCode SMALLINT, ")
                                 .append("theDayAfterTomorrowLow SMALLINT, ")
                                 .append("theDayAfterTomorrowHigh SMALLINT, ")
                                 .append("theDayAfterTomorrowForecastText VARCHAR, ")
                                 .append("theDayAfterTomorrowDay VARCHAR)");

            sqlDB.execSQL(createTableSQLBuilder.toString());
            // Keys must match the column names exactly; a key with no matching column makes insert
            // fail, and it reports that by returning -1 rather than throwing.
            ContentValues contentValues = new ContentValues();
            contentValues.put("temperature", WeatherWidget.currentWeather.temperature);
            contentValues.put("conditionCode", WeatherWidget.currentWeather.conditionCode);
            contentValues.put("conditionText", WeatherWidget.currentWeather.conditionText);
            contentValues.put("location", WeatherWidget.currentWeather.location);
            contentValues.put("todayForecastConditionCode", WeatherWidget.currentWeather.todayForecastConditionCode);
            contentValues.put("todayLow", WeatherWidget.currentWeather.todayLow);
            contentValues.put("todayHigh", WeatherWidget.currentWeather.todayHigh);
            contentValues.put("todayForecastText", WeatherWidget.currentWeather.todayForecastText);
            contentValues.put("todayDay", WeatherWidget.currentWeather.todayDay);
            contentValues.put("tomorrowForecastConditionCode", WeatherWidget.currentWeather.tomorrowForecastConditionCode);
            contentValues.put("tomorrowLow", WeatherWidget.currentWeather.tomorrowLow);
            contentValues.put("tomorrowHigh", WeatherWidget.currentWeather.tomorrowHigh);
            contentValues.put("tomorrowForecastText", WeatherWidget.currentWeather.tomorrowForecastText);
            contentValues.put("tomorrowDay", WeatherWidget.currentWeather.tomorrowDay);
            contentValues.put("theDayAfterTomorrowForecastConditionCode", WeatherWidget.currentWeather.dayAfterTomorrowConditionCode);
            contentValues.put("theDayAfterTomorrowLow", WeatherWidget.currentWeather.dayAfterTomorrowLow);
            contentValues.put("theDayAfterTomorrowHigh", WeatherWidget.currentWeather.dayAfterTomorrowHigh);
            contentValues.put("theDayAfterTomorrowForecastText", WeatherWidget.currentWeather.dayAfterTomorrowForecastText);
            contentValues.put("theDayAfterTomorrowDay", WeatherWidget.currentWeather.dayAfterTomorrowDay);
            // Writes the single row into the freshly created table.
            sqlDB.insert("weather_data", null, contentValues);
            sqlDB.close();

            // Only repaints once a layout exists; updateWeatherViews also needs currentWeather, so
            // this call must stay before it is cleared at the end.
            if (MainView.todayDayText != null) {
                MainView.updateWeatherViews(context);
            }
            // Formatted with the same 24-hour rule as the clock, for example "14:05".
            String updateTime = MainView.formatTime(context);
            
            if (MainView.lastUpdateText != null && updateTime != null) {
                MainView.lastUpdateText.setText(context.getResources().getString(R.string.weather_last_update) + " " + updateTime);
            }
            // Saved so that updateWeatherViews can show the last update time on later attaches.
            PreferenceManager.getDefaultSharedPreferences(context)
                             .edit().putString("key_weather_last_update_time", updateTime).commit();
            // From here on, updateWeatherViews returns early until another fetch sets
            // currentWeather again.
            WeatherWidget.currentWeather = null;
        }
    }

    public WeatherUpdateTask(Context context) {
        this.context = context;
    }

}
