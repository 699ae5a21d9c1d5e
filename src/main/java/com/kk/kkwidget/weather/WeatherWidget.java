/*
 * Shows the weather widget. It restores the last stored forecast from a private SQLite database
 * into the shared currentWeather, inflates the layout, and refreshes through a Handler loop that
 * starts a WeatherUpdateTask. If the table holds no rows or cannot be read, the table is recreated
 * and a default location chosen by the device language is saved, which also starts an update.
 * Tapping the location area opens LocationChooserDialog, and the chosen location is saved and
 * fetched the same way.
 */
package com.kk.kkwidget.weather;

import android.app.AlarmManager;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.WidgetFrameLayout;
import com.pelvozo.launcher.util.AppUtils;
import com.kk.kkwidget.weather.LocationChooserHolder.LocationChooserDialog;

public final class WeatherWidget extends WidgetFrameLayout{

    private Context context;
    /**
     * Static, so the last loaded forecast is shared by every widget instance and by other classes
     * in the process.
     */
    public static WeatherData currentWeather;
    /**
     * Bound to the looper of the thread that constructs the widget, so refreshTask runs on that
     * thread.
     */
    private Handler handler = new Handler();
    public WeatherWidget(Context context) {
        super(context);
        this.context = context;

        WeatherUtils.initialize(this.context);
        SQLiteDatabase db = this.context.openOrCreateDatabase("weather_data.db", Context.MODE_PRIVATE, null);
        // Stays true unless at least one row is read, so an empty table also leads to saving a
        // default location.
        Boolean createData = true;
        try {
            Cursor mCursor = db.rawQuery("SELECT * FROM weather_data", null);
            WeatherData weatherData;
            while (mCursor.moveToNext()) {
                // A new object is made for each row, so when several rows exist the last one read
                // is kept.
                currentWeather = new WeatherData();
                weatherData = currentWeather;
                weatherData.temperature = mCursor.getInt(mCursor.getColumnIndex("temperature"));
                weatherData.conditionCode = mCursor.getInt(mCursor.getColumnIndex("conditionCode"));
                weatherData.conditionText = mCursor.getString(mCursor.getColumnIndex("conditionText"));
                weatherData.location = mCursor.getString(mCursor.getColumnIndex("location"));

                weatherData.todayForecastConditionCode = mCursor.getInt(mCursor.getColumnIndex("todayForecastConditionCode"));
                weatherData.todayLow = mCursor.getInt(mCursor.getColumnIndex("todayLow"));
                weatherData.todayHigh = mCursor.getInt(mCursor.getColumnIndex("todayHigh"));
                weatherData.todayForecastText = mCursor.getString(mCursor.getColumnIndex("todayForecastText"));
                weatherData.todayDay = mCursor.getString(mCursor.getColumnIndex("todayDay"));

                weatherData.tomorrowForecastConditionCode = mCursor.getInt(mCursor.getColumnIndex("tomorrowForecastConditionCode"));
                weatherData.tomorrowLow = mCursor.getInt(mCursor.getColumnIndex("tomorrowLow"));
                weatherData.tomorrowHigh = mCursor.getInt(mCursor.getColumnIndex("tomorrowHigh"));
                weatherData.tomorrowForecastText = mCursor.getString(mCursor.getColumnIndex("tomorrowForecastText"));
                weatherData.tomorrowDay = mCursor.getString(mCursor.getColumnIndex("tomorrowDay"));

                // The database columns carry a "theDayAfterTomorrow" prefix, while the fields use
                // "dayAfterTomorrow".
                weatherData.dayAfterTomorrowConditionCode = mCursor.getInt(mCursor.getColumnIndex("theDayAfterTomorrowForecastConditionCode"));
                weatherData.dayAfterTomorrowLow = mCursor.getInt(mCursor.getColumnIndex("theDayAfterTomorrowLow"));
                weatherData.dayAfterTomorrowHigh = mCursor.getInt(mCursor.getColumnIndex("theDayAfterTomorrowHigh"));
                weatherData.dayAfterTomorrowForecastText = mCursor.getString(mCursor.getColumnIndex("theDayAfterTomorrowForecastText"));
                weatherData.dayAfterTomorrowDay = mCursor.getString(mCursor.getColumnIndex("theDayAfterTomorrowDay"));
                createData = false;
            }
            mCursor.close();
        } catch (SQLiteException e) {
            // A failed query, such as on a first run with no table, drops and recreates the table
            // with the column names read above; createData stays true.
            db.execSQL("DROP TABLE IF EXISTS weather_data");
            db.execSQL("CREATE TABLE weather_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, temperature SMALLINT, conditionCode SMALLINT," +
                    " conditionText VARCHAR, location VARCHAR, todayForecastConditionCode SMALLINT, todayLow SMALLINT, todayHigh SMALLINT, todayForecastText VARCHAR," +
                    " todayDay VARCHAR, tomorrowForecastConditionCode SMALLINT, tomorrowLow SMALLINT, tomorrowHigh SMALLINT, tomorrowForecastText VARCHAR, tomorrowDay VARCHAR," +
                    " theDayAfterTomorrowForecastConditionCode SMALLINT, theDayAfterTomorrowLow SMALLINT, theDayAfterTomorrowHigh SMALLINT, theDayAfterTomorrowForecastText VARCHAR, theDayAfterTomorrowDay VARCHAR)");
        }
        db.close();

        LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView;
        mView = mInflater.inflate(R.layout.weather_widget_main_low_layout, this);
        // The unit defaults to "F" and is lowercased before being passed on, so "F" becomes "f".
        String sign = PreferenceManager.getDefaultSharedPreferences(this.context).getString("key_weather_sign", "F").toLowerCase();
        WeatherApi.setTemperatureUnit(sign);
        
        

        // Starts the refresh loop now; onAttachedToWindow clears and reposts it, so only one chain
        // stays pending.
        handler.post(refreshTask);

        LinearLayout location = (LinearLayout) findViewById(R.id.weather_location_layout);
        if (location != null) {
            location.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocationChooserDialog locationChooserDialog = LocationChooserDialog.newInstance(context);
                    // The dialog is shown only when the context is the Launcher activity, because
                    // a FragmentManager is needed to add it.
                    if (context instanceof Launcher) {
                        FragmentManager fragmentManager = ((Launcher) context).getFragmentManager();
                        try {
                            fragmentManager.beginTransaction().add(locationChooserDialog, null).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // On an English device the default key becomes id 2459115 with name "New York", otherwise
        // id 2151330 with name "Beijing", because saveLocation keeps only the first two
        // comma-separated parts.
        if (createData) {
            if (AppUtils.getLanguage(context).equals("en")) {
                LocationChooserDialog.saveLocation(context, "2459115,New York, New York");
            } else {
                LocationChooserDialog.saveLocation(context, "2151330,Beijing, Beijing");
            }
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a single loop when the widget attaches after the constructor has
        // already posted, or when it is reattached.
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so a detached widget no longer schedules updates.
        handler.removeCallbacks(refreshTask);
        super.onDetachedFromWindow();
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // When updates are allowed, the next run is booked an hour ahead before the task
            // starts.
            if (WeatherUtils.canUpdate(context)) {
                handler.postDelayed(refreshTask, AlarmManager.INTERVAL_HOUR);
                new WeatherUpdateTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{null});
            } else {
                // Retry in five minutes
                handler.postDelayed(refreshTask, 300000L);
            }
        }
    };
}
