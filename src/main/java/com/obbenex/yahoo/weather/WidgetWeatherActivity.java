/*
 * Shows a weather screen for one place: on start it restores the saved place and the last raw
 * forecast text from private preferences, parses that text on a background ForecastTask, and fills
 * labels, icons and the chart in showForecast, which also saves the place and update time back.
 * Tapping the bottom bar downloads a fresh forecast for the current place, or, when no place is
 * known, looks up the device country's capital and runs a place search whose first hit becomes the
 * place. Downloads go through WebPageTask, and request codes route the results: 102 (forecast) and
 * 103 (country) come to the activity, while 101 (place) and 104 (typed search) go to the inner
 * SettingController. The activity field place is shared state that both read and write, and
 * requestWeather is the one method that builds a forecast URL. On destroy the current place is
 * broadcast.
 */
package com.obbenex.yahoo.weather;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvozo.launcher.R;
import com.obbenex.yahoo.weather.BlurHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class WidgetWeatherActivity extends Activity implements WebPageTask.ResultCallback {

    /**
     * Holds the callback given to setCallback through a weak reference, so storing it in this
     * static field does not keep the callback object alive.
     */
    public static WeakReference<Callback> activityRef;
    /**
     * This and the editor below open the "widget_weather_preference" file, the same file getPrefs
     * and getPrefsEditor open, so the static helpers and this instance read and write the same
     * keys.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private TextView locationLabel;
    private ImageView weatherIcon;
    private TextView temperatureLabel;
    private TextView weatherLabel;
    private LinearLayout dateLayout;
    private LinearLayout imageLayout;
    private LinearLayout dataLayout;
    private TextView updatedTimeLabel;
    private View backButton;
    private View settingsButton;
    private View updateButton;
    private RelativeLayout bottomLayout;
    private LineChartView chart;
    private SettingController settingController;

    /**
     * Place whose weather is shown. It is null until it is loaded from preferences or chosen by
     * search or location, and whether it is null decides if a bottom-bar tap refreshes the weather
     * or starts the country lookup.
     */
    private YahooWeatherApiHandler.MyPlace place;
    /**
     * Latest forecast download, kept so the next request can cancel it first.
     */
    private WebPageTask weatherTask;
    private Animation rotateAnimation;

    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_weather_activity_main);

        settingsButton = findViewById(R.id.action_settings);

        bottomLayout = (RelativeLayout) findViewById(R.id.layout_buttom);

        updateButton = findViewById(R.id.action_update);
        locationLabel = (TextView) findViewById(R.id.label_location);
        weatherIcon = (ImageView) findViewById(R.id.image_weather);
        temperatureLabel = (TextView) findViewById(R.id.label_temperature_weather);
        weatherLabel = (TextView) findViewById(R.id.label_weather);
        dateLayout = (LinearLayout) findViewById(R.id.layout_middle_label_date);
        imageLayout = (LinearLayout) findViewById(R.id.layout_middle_image_weather);
        dataLayout = (LinearLayout) findViewById(R.id.layout_middle_label_data);
        updatedTimeLabel = (TextView) findViewById(R.id.label_updated_time);
        backButton = findViewById(R.id.action_back);
        settingsButton = findViewById(R.id.action_settings);
        chart = (LineChartView) findViewById(R.id.image_line_chart);

        // Built after setContentView because its constructor finds its views through the activity,
        // and it must exist before the ForecastTask below finishes, since showForecast calls into
        // it.
        settingController = new SettingController(this);
        rotateAnimation= AnimationUtils.loadAnimation(this, R.anim.widget_weather_tween_rotate);
        prefs = getSharedPreferences("widget_weather_preference", Context.MODE_PRIVATE);
        // One editor is reused for every save, and each save helper commits right away.
        prefsEditor=prefs.edit();

        /*Blur background image*/
        View bossLayout = findViewById(R.id.layout_boss);

        Context context = getApplicationContext();

        WallpaperManager wm = WallpaperManager.getInstance(context);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowsManager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowsManager.getDefaultDisplay().getMetrics(dm);

        // The wallpaper is drawn at one eighth size, shifted by the root layout's position, and
        // then blurred. Shrinking first keeps the blur cheap, and stretching the small result over
        // the layout softens it further.
        BitmapDrawable wallpaperDrawable = (BitmapDrawable) wm.getDrawable();
        Bitmap scaledWallpaperBitmap = wallpaperDrawable.getBitmap();
        float scaleSize = 0.125f;
        // Size comes from the wallpaper times scaleSize, and the int cast truncates: a 1080 by
        // 1920 wallpaper gives 135 by 240, and a width of 1000 gives 125.
        scaledWallpaperBitmap = Bitmap.createBitmap(
                (int) (scaledWallpaperBitmap.getWidth() * scaleSize),
                (int) (scaledWallpaperBitmap.getHeight() * scaleSize),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(scaledWallpaperBitmap);
        // The translation is in pixels of the small bitmap, so the layout offsets are scaled too.
        // The later scale call then maps full-size wallpaper coordinates into the small bitmap.
        canvas.translate(-bossLayout.getLeft() * scaleSize, -bossLayout.getTop() * scaleSize);
        canvas.scale(scaleSize, scaleSize);
        Paint paint = new Paint();
        // Bitmap filtering smooths the downscaled pixels instead of picking the nearest source
        // pixel.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(wallpaperDrawable.getBitmap(), 0, 0, paint);

        scaledWallpaperBitmap = BlurHelper.StackBlur.blur(scaledWallpaperBitmap);

        Drawable drawable = new BitmapDrawable(context.getResources(), scaledWallpaperBitmap);

        bossLayout.setBackgroundDrawable(drawable);
        /*Blur background image*/


        bottomLayout.setOnClickListener(new View.OnClickListener() {
            // Kept across clicks so that a repeated tap cancels the earlier country lookup before
            // it starts another one.
            WebPageTask countryTask;

            public void onClick(View view) {
                if (place != null) {
                    requestWeather(place);
                } else {
                    // The device country code goes in as a query parameter, and the response
                    // returns to onResult under code 103.
                    String url = "https://restcountries.eu/rest/v1/alpha?codes=" + WebPageTask.getDeviceCountry();

                    if (countryTask != null) {
                        // AsyncTask.cancel takes mayInterruptIfRunning, so a running task is
                        // cancelled with interrupt, and a task that is already cancelled is
                        // cancelled again without one.
                        countryTask.cancel(!countryTask.isCancelled());
                    }

                    countryTask = new WebPageTask();
                    countryTask.setListener(WidgetWeatherActivity.this);
                    countryTask.setRequestCode(103);
                    countryTask.execute(url);
                    if (updateButton!=null) {
                        // The spinning update button marks a pending download, and showForecast or
                        // onError clears it.
                        updateButton.startAnimation(rotateAnimation);
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                settingController.showPanel();
            }
        });

        // loadMyPlace returns null unless a woeid and a nonzero icon were saved, and showForecast
        // draws nothing when the place is null.
        place=loadMyPlace(prefs);
        // Startup parses the stored forecast text locally. The saved time is passed along so the
        // label keeps the original update time instead of the current one.
        new ForecastTask(place, prefs.getString("time", null)).execute(new String[]{prefs.getString("last_weather_forecast", null)});
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the innermost open layer first: the search panel, then the settings panel.
        // Only when neither is showing does the key go to the default handling. Returning true
        // consumes the key.
        boolean r=true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(settingController.isSearchVisible()) {
                    settingController.hideSearch();
                } else {
                    if(settingController.isPanelVisible()) {
                        settingController.hidePanel();
                    } else {
                        r=super.onKeyDown(keyCode, event);
                    }
                }
                break;
            default:
                r=super.onKeyDown(keyCode, event);
        }
        return r;
    }

    /**
     * Draws only when both the parsed data and the place are non-null. The place is taken as a
     * parameter, so a ForecastTask shows the place it captured.
     */
    private void showForecast(WeatherData weather, YahooWeatherApiHandler.MyPlace place, String time) {
        if (weather != null && place!=null) {
            StringBuilder weatherInfo=new StringBuilder();
            weatherInfo.append(weather.getCondition().temp);
            // Syncing the checkbox fires its change listener when the state changes, which sets
            // the handler's temperatureUnit to "c" or "f". The switch therefore keeps matching the
            // unit of the data on screen.
            if("C".equals(weather.getUnits().temperature)) {
                weatherInfo.append("°C");
                chart.setUnit("°C");
                settingController.setUnitChecked(true);
            } else {
                weatherInfo.append("°F");
                chart.setUnit("°F");
                settingController.setUnitChecked(false);
            }
            temperatureLabel.setText(weatherInfo.toString());
            weatherLabel.setText(weather.getCondition().text);

            int[] weatherIcons=WeatherData.getWeatherIcons();
            // The condition code is used directly as an index into the icon table, so code "32"
            // selects weatherIcons[32].
            int code=Integer.parseInt(weather.getCondition().code);
            weatherIcon.setImageResource(weatherIcons[code]);

            // Five slots for the chart. If fewer forecasts arrive, the remaining slots stay 0:
            // with three forecasts, indexes 3 and 4 are 0.
            int []maxArray=new int[5];
            int []minArray=new int[5];
            // Fills at most as many days as dateLayout has children, and stops early when the
            // forecast list is shorter.
            for(int count=0; count<dateLayout.getChildCount(); ++count) {
                if(count==weather.getForecasts().size()) {
                    break;
                }
                WeatherData.Forecast forecast=(WeatherData.Forecast) weather.getForecasts().get(count);

                TextView dateLabel=(TextView)dateLayout.getChildAt(count);
                dateLabel.setText(forecast.day);

                ImageView forecastIcon = (ImageView) imageLayout.getChildAt(count);
                forecastIcon.setImageResource(weatherIcons[Integer.parseInt(forecast.code)]);

                maxArray[count]=Integer.parseInt(forecast.high);
                minArray[count]=Integer.parseInt(forecast.low);
            }

            chart.setTemperatures(maxArray, minArray);
            ((TextView)dataLayout.getChildAt(0)).setText(weather.getAstronomy().sunset);
            ((TextView)dataLayout.getChildAt(1)).setText(weather.getAstronomy().sunrise);
            ((TextView)dataLayout.getChildAt(2)).setText(weather.getWind().speed+" "+weather.getUnits().speed);
            ((TextView)dataLayout.getChildAt(3)).setText(weather.getWind().direction+"°");
            ((TextView)dataLayout.getChildAt(4)).setText(weather.getAtmosphere().visibility+("C".equals(weather.getUnits().temperature) ? " km" : " mi"));
            ((TextView)dataLayout.getChildAt(5)).setText(weather.getAtmosphere().humidity+"%");

            // A null time means the data was just downloaded, so the current time is stamped and
            // saved. Otherwise the stored string is shown as it is.
            if(time==null) {
                // The leading space in the pattern supplies the gap after "Updated in", giving for
                // example " Updated in 03:45 PM" in 12-hour form.
                time=new SimpleDateFormat(" hh:mm a").format(new Date());
                saveTime(time, prefsEditor);
            }
            updatedTimeLabel.setText(" Updated in"+ time);
            updateButton.clearAnimation();

            // The place stores the temperature text, such as "21°C", and the icon resource id
            // rather than the condition code. loadMyPlace later needs that id to be nonzero before
            // it restores a place.
            place.setTypeName(weatherInfo.toString());
            place.setTypeCode(weatherIcons[code]);
            locationLabel.setText(place.getName());
            settingController.setCurrentLocation(place.getName());
            saveMyPlace(place, prefsEditor);
        }
    }

    @Override
    public void onResult(String result, int requestCode) {
        switch (requestCode) {
            /*You can handle different results by request code*/
            case 102: /*Weather forecast */
                // The raw text is saved before parsing, so the next launch can show it without a
                // download. The null time makes showForecast stamp the current time.
                saveLastForecast(result, prefsEditor);
                new ForecastTask(place, null).execute(new String[]{result});
                break;
            case 103: /*country data*/
                try {
                    JSONArray json=new JSONArray(result);
                    // Uses only the first country returned. Unparseable data starts no search and
                    // is reported as an error.
                    String capital=json.getJSONObject(0).getString("capital");
                    // The capital's name is used as a place query. Its results go to
                    // settingController under code 101, which takes the first place and requests
                    // its weather, so the update button keeps spinning until that forecast is
                    // shown.
                    String url=YahooWeatherApiHandler.buildPlaceSearchUrl(capital);

                    WebPageTask task=new WebPageTask();
                    task.setListener(settingController);
                    task.setRequestCode(101); /*101: Seach place*/
                    task.execute(url);
                } catch (JSONException e) {
                    onError(e);
                }
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        // Handles download errors from the activity's own requests and JSON errors from the
        // country lookup: stops the spinner and shows the message.
        updateButton.clearAnimation();
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /*Downloads the forecast of the given place and starts the update animation*/
    private void requestWeather(YahooWeatherApiHandler.MyPlace place) {
        // A null place does nothing, and the spinner is not started.
        if (place != null) {
            // The URL is built from the place's woeid, and the response comes back to onResult
            // under code 102.
            String url = YahooWeatherApiHandler.buildWeatherUrl(place.getWoeid());

            if (weatherTask != null) {
                // At most one forecast download is tracked through this field, because the earlier
                // one is cancelled before a new one is assigned.
                weatherTask.cancel(!weatherTask.isCancelled());
            }

            weatherTask = new WebPageTask();
            weatherTask.setListener(WidgetWeatherActivity.this);
            weatherTask.setRequestCode(102);
            weatherTask.execute(url);
            if (updateButton!=null) {
                updateButton.startAnimation(rotateAnimation);
            }
        }
    }

    /**
     * Parses forecast text off the UI thread and then shows it. The place and time are captured at
     * construction, so later changes to the activity's place do not affect this run.
     */
    final class ForecastTask extends AsyncTask {

        private YahooWeatherApiHandler.MyPlace place;
        private String time;
        /**
         * Written in fetchForecast on the background thread and read in onPostExecute on the UI
         * thread. AsyncTask runs these in that order.
         */
        private Exception error;

        protected Object doInBackground(Object... args) {
            return fetchForecast(((String[]) args));
        }

        protected void onPostExecute(Object weatherObj) {
            WeatherData weather = ((WeatherData) weatherObj);
            // A toast appears only when parsing failed during a user-started refresh, which is
            // when the spinner is running. A failure while parsing the cached text at startup
            // stays silent. showForecast ignores null data.
            if (weather == null && error != null && updateButton.getAnimation() != null) {
                onError(error);
            }
            showForecast(weather, place, time);
        }

        /**
         * Uses only data[0]. Parser and IO errors are kept in error and yield null.
         */
        private WeatherData fetchForecast(String... data) {
            WeatherData result = null;
            try {
                result = YahooWeatherApiHandler.parseWeather(data[0]);
            } catch (XmlPullParserException | IOException e) {
                error = e;
            }
            return result;
        }

        public ForecastTask(YahooWeatherApiHandler.MyPlace place, String time) {
            this.place = place;
            this.time = time;
        }
    }

    /**
     * Runs the settings panel and the search panel inside it: unit checkbox, current-location
     * label, typed place search with a result list, and lookup by device location. Its own
     * download callbacks handle code 101 (take the first place and request its weather) and 104
     * (fill the search list). It writes the activity's place.
     */
    final class SettingController implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, WebPageTask.ResultCallback, LocationHelper.LocationCallback {

        private Context context;
        private LinearLayout panel;
        private View backButton;
        private CheckBox unitSwitch;
        private TextView currentLocationLabel;
        private LinearLayout searchAction;
        private LinearLayout autoSearchAction;
        private LinearLayout searchPanel;
        private View searchBack;
        private View searchClear;
        private EditText searchInput;
        private View locationIcon;
        private ListView resultList;
        /**
         * Backing list of the adapter. Each search response replaces it, and the adapter reads
         * this field on every call, so it sees the replacement.
         */
        private List<YahooWeatherApiHandler.MyPlace> results;
        private SearchAdapter adapter;
        private WebPageTask searchTask;
        private ProgressBar progressBar;
        private LocationHelper locationFinder;
        /**
         * Unit checkbox state when the panel was opened. hidePanel compares against it and fetches
         * again only if the unit changed.
         */
        private boolean savedUnitCelsius=true;

        /**
         * Row ids are positions, and getView reuses convertView when given. Each row's label
         * carries its place as a tag and sends clicks to the controller's onClick.
         */
        private final class SearchAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return results.size();
            }

            @Override
            public Object getItem(int position) {
                return results.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view=convertView;
                YahooWeatherApiHandler.MyPlace place;
                if(view==null) {
                    view=LayoutInflater.from(getContext()).inflate(R.layout.widget_weather_setting_search_listitem, parent, false);
                }

                place=results.get(position);
                TextView locationLabel=(TextView) view.findViewById(R.id.setting_search_label_location);
                locationLabel.setText(place.getName()+","+place.getCountry());
                locationLabel.setTag(place);
                locationLabel.setOnClickListener(SettingController.this);
                return view;
            }

            /**
             * Ensures results is non-null so getCount works before the first search.
             */
            public SearchAdapter() {
                if(results==null) {
                    results=new ArrayList<YahooWeatherApiHandler.MyPlace>(1);
                }
            }
        }

        /**
         * Looks up views through the activity, so it must run after setContentView. It registers
         * itself as the listener for the back, search, clear and auto-search clicks, the unit
         * checkbox and the search input.
         */
        public SettingController(Context context) {
            this.context=context;
            panel=(LinearLayout)findViewById(R.id.layout_setting);
            backButton=panel.findViewById(R.id.setting_action_back);
            backButton.setOnClickListener(this);

            unitSwitch=(CheckBox)panel.findViewById(R.id.settting_action_swtich_unit);
            unitSwitch.setOnCheckedChangeListener(this);

            currentLocationLabel=(TextView)panel.findViewById(R.id.setting_label_currentL);
            searchAction=(LinearLayout) panel.findViewById(R.id.setting_layout_action_search);
            searchAction.setOnClickListener(this);

            searchPanel=(LinearLayout)findViewById(R.id.layout_setting_search);
            searchBack=searchPanel.findViewById(R.id.setting_search_action_back);
            searchBack.setOnClickListener(this);

            searchInput=(EditText)searchPanel.findViewById(R.id.setting_search_location);
            searchInput.setOnEditorActionListener(this);
            searchInput.addTextChangedListener(this);

            searchClear=searchPanel.findViewById(R.id.setting_search_action_clear);
            searchClear.setOnClickListener(this);
            resultList=(ListView)searchPanel.findViewById(R.id.setting_search_layout_data);
            adapter=new SearchAdapter();
            resultList.setAdapter(adapter);

            autoSearchAction=(LinearLayout)findViewById(R.id.setting_layout_action_auto_search);
            autoSearchAction.setOnClickListener(this);

            locationIcon=findViewById(R.id.setting_image_location);
        }

        public Context getContext() {
            return context;
        }

        public void setUnitChecked(boolean checked) {
            unitSwitch.setChecked(checked);
        }

        public void setCurrentLocation(String locationName) {
            currentLocationLabel.setText(locationName);
        }

        /**
         * A new LocationHelper is made each time the panel opens. Auto-search uses locationFinder,
         * so it relies on showPanel having run.
         */
        public void showPanel() {
            panel.setVisibility(View.VISIBLE);
            locationFinder=new LocationHelper();
            savedUnitCelsius=unitSwitch.isChecked();
        }

        /**
         * Stops the location animation and updates. If the unit was toggled while the panel was
         * open, it fetches again in the new unit. For example, opened with Celsius checked and
         * then unchecked, the handler's unit is "f" and hiding requests the weather again.
         */
        public void hidePanel() {
            panel.setVisibility(View.GONE);
            locationIcon.clearAnimation();
            if(locationFinder!=null) {
                locationFinder.stopLocationUpdates();
            }
            if(savedUnitCelsius!=unitSwitch.isChecked()) {
                requestWeather(place);
            }
        }

        public boolean isPanelVisible() {
            return panel.getVisibility()==View.VISIBLE;
        }

        /*search panel*/
        private void showProgress() {
            // Looked up on first use and kept afterwards.
            if(progressBar==null) {
                progressBar = (ProgressBar)findViewById(R.id.setting_search_finding);
            }
            progressBar.setVisibility(View.VISIBLE);
        }

        private void hideProgress() {
            if(progressBar!=null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Cancels any pending search, empties the input and list, and dismisses the keyboard using
         * the search panel's window token.
         */
        public void hideSearch() {
            searchPanel.setVisibility(View.GONE);
            hideProgress();
            if(searchTask!=null) {
                searchTask.cancel(!searchTask.isCancelled());
            }
            clearSearch();
            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchPanel.getWindowToken(), 0);
        }

        public boolean isSearchVisible() {
            return searchPanel.getVisibility()==View.VISIBLE;
        }

        private void clearSearch() {
            // Setting null text fires onTextChanged with an empty sequence, whose length is not
            // above 1, so clearing does not start a new search.
            searchInput.setText(null);
            results.clear();
            adapter.notifyDataSetChanged();
            if(searchTask!=null) {
                searchTask.cancel(!searchTask.isCancelled());
            }
            hideProgress();
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.setting_action_back:
                    hidePanel();
                    break;
                case R.id.setting_search_action_back:
                    hideSearch();
                    break;
                case R.id.setting_layout_action_search:
                    searchPanel.setVisibility(View.VISIBLE);
                    break;
                case R.id.setting_search_action_clear:
                    clearSearch();
                    break;
                case R.id.setting_search_label_location:
                    // The tag was set in getView. The chosen place replaces the activity's place
                    // right away, but it is saved only after its forecast is shown.
                    place = (YahooWeatherApiHandler.MyPlace) view.getTag();
                    setCurrentLocation(place.getName());
                    hideSearch();
                    requestWeather(place);
                    break;
                case R.id.setting_layout_action_auto_search:
                    // The location icon keeps bouncing until a place result (101) arrives or the
                    // panel is hidden.
                    Animation tween= AnimationUtils.loadAnimation(context, R.anim.widget_weather_tween_updown);
                    locationIcon.startAnimation(tween);
                    locationFinder.setCallback(this);
                    locationFinder.startLocationUpdates(getContext());
                    break;
            }
        }

        /*callback*/
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            switch (actionId) {
                // The search key searches with the full text, even a single character. Returning
                // false lets the editor carry on with its default handling.
                case EditorInfo.IME_ACTION_SEARCH:
                    showProgress();
                    search(YahooWeatherApiHandler.buildPlaceSearchUrl(textView.getText().toString()));
                    break;
            }
            return false;
        }

        /*callback*/
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /*callback*/
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Type-ahead starts only after two characters: "Pa" searches, "P" does not. Each
            // keystroke cancels the previous search through search().
            if(s.length()>1) {
                showProgress();
                search(YahooWeatherApiHandler.buildPlaceSearchUrl(s.toString()));
            }
        }
        /*search panel*/

        /*callback*/
        @Override
        public void afterTextChanged(Editable s) {
        }

        /**
         * Results return to this controller under code 104.
         */
        private void search(String searchUrl) {
            if(searchTask!=null) {
                searchTask.cancel(!searchTask.isCancelled());
            }
            searchTask=new WebPageTask();
            searchTask.setListener(this);
            searchTask.setRequestCode(104);
            searchTask.execute(searchUrl);
        }

        @Override
        public void onResult(String result, int requestCode) {
            switch (requestCode) {
                // Used for both the location lookup and the capital search. The first returned
                // place becomes current, and JSON errors are only printed.
                case 101: /*Places*/
                    try {
                        locationIcon.clearAnimation();
                        place=(YahooWeatherApiHandler.MyPlace) YahooWeatherApiHandler.parsePlaces(result).get(0);
                        requestWeather(place);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 104: /*search*/
                    List<YahooWeatherApiHandler.MyPlace> result1;
                    try {
                        result1 = YahooWeatherApiHandler.parsePlaces(result);
                        results=result1;
                        Log.e("weather", results.toString());
                    } catch (JSONException e) {
                        // On a parse error the list shows one row whose name is the error message,
                        // so the user sees why nothing was found.
                        results=new ArrayList<YahooWeatherApiHandler.MyPlace>(1);
                        YahooWeatherApiHandler.MyPlace place = new YahooWeatherApiHandler.MyPlace();
                        place.setName(e.getMessage());
                        results.add(place);
                        Log.e("weather", e.getMessage()+">>>>>");
                    }
                    hideProgress();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

        @Override
        public void onError(Exception e) {
            // Reports errors from this controller's downloads: hides the progress bar and shows
            // the message.
            hideProgress();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        /*callback*/

        /*callback*/
        @Override
        public void onLocationFound(Location location) {
            // Updates stop at the first fix, so each tap leads to one place lookup. The location
            // goes into the place URL under code 101.
            if(locationFinder!=null) {
                locationFinder.stopLocationUpdates();
            }
            String url=YahooWeatherApiHandler.buildPlacesUrl(location);

            WebPageTask task=new WebPageTask();
            task.setListener(this);
            task.setRequestCode(101);
            task.execute(url);
        }
        /*callback*/

        /*unit*/
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // The choice is stored in the handler's shared static field. Nothing is fetched here:
            // hidePanel does that when the state differs from when the panel opened.
            if (checked) {
                YahooWeatherApiHandler.temperatureUnit="c";
            } else {
                YahooWeatherApiHandler.temperatureUnit="f";
            }
        }
        /*unit*/
    }

    /**
     * Does nothing if the editor or place is null. Each put is committed on its own, so five
     * synchronous writes happen.
     */
    public static void saveMyPlace(YahooWeatherApiHandler.MyPlace place, SharedPreferences.Editor prefsEditor) {
        if(prefsEditor!=null && place!=null) {
            prefsEditor.putString("locality", place.getName()).commit();
            prefsEditor.putString("woeid", place.getWoeid()).commit();
            prefsEditor.putString("country", place.getCountry()).commit();
            prefsEditor.putInt("icon", place.getTypeCode()).commit();
            prefsEditor.putString("temperature", place.getTypeName()).commit();
        }
    }

    /**
     * Restores a place only when a woeid exists and the saved icon is nonzero. Otherwise it
     * returns null, and the activity then treats the place as unknown.
     */
    public static YahooWeatherApiHandler.MyPlace loadMyPlace(SharedPreferences prefs) {
        YahooWeatherApiHandler.MyPlace place=null;
        String woeid=prefs.getString("woeid", null);

        if(woeid!=null && prefs.getInt("icon", 0)!=0) {
            place=new YahooWeatherApiHandler.MyPlace();
            place.setName(prefs.getString("locality", null));
            place.setWoeid(prefs.getString("woeid", null));
            place.setCountry(prefs.getString("country", null));
            place.setTypeCode(prefs.getInt("icon", 0));
            place.setTypeName(prefs.getString("temperature", null));
        }
        return place;
    }

    /**
     * A null forecast is ignored, so the earlier stored text stays.
     */
    public static void saveLastForecast(String lastForecast, SharedPreferences.Editor prefsEditor) {
        if(prefsEditor!=null && lastForecast!=null) {
            prefsEditor.putString("last_weather_forecast", lastForecast).commit();
        }
    }

    /**
     * A null time is ignored, so the earlier stored time stays.
     */
    public static void saveTime(String time, SharedPreferences.Editor prefsEditor) {
        if(prefsEditor!=null && time!=null) {
            prefsEditor.putString("time", time).commit();
        }
    }

    /**
     * Opens the same private preferences file as onCreate.
     */
    public static SharedPreferences.Editor getPrefsEditor(Context context) {
        SharedPreferences prefs=context.getSharedPreferences("widget_weather_preference", Context.MODE_PRIVATE);
        return prefs.edit();
    }

    /**
     * Same file as getPrefsEditor, for reading.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("widget_weather_preference", Context.MODE_PRIVATE);
    }

    /**
     * Sends the current place, which may be null, under the key "extra" with the action
     * "yahoo_weather_update_ACTION". Location updates are then stopped before the superclass
     * teardown.
     */
    protected void onDestroy() {
        Intent intent=new Intent("yahoo_weather_update_ACTION");
        Bundle bundle=new Bundle();
        bundle.putParcelable("extra", place);
        intent.putExtras(bundle);
        sendBroadcast(intent);
        if (settingController.locationFinder != null) {
            settingController.locationFinder.stopLocationUpdates();
        }
        super.onDestroy();
    }

    public static void launch(Context context) {
        Intent intent=new Intent(context, WidgetWeatherActivity.class);
        context.startActivity(intent);
    }

    /**
     * Replaces any earlier reference.
     */
    public static void setCallback(Callback callback) {
        activityRef=new WeakReference<Callback>(callback);
    }

    /**
     * Declares no methods, so it only marks the type held by activityRef.
     */
    public interface Callback {
    }
}
