/*
 * Checks weather on the full-screen weather activity, the launcher's bottom bar and the desktop
 * weather widget. WeatherServer serves the places and forecasts, and the expected temperatures and
 * conditions are read back from that same stub. Setup starts the server, publishes its base
 * address in the launcher.server property, makes AsyncTask work run on the calling thread and
 * resets static unit and cached-weather state; teardown clears the property and stops the server.
 * Most tests search or choose a place, then drain the main looper so the results reach the views
 * before comparing texts. Two tests stop the server and open a new screen or widget, so anything
 * shown must come from what was stored earlier.
 */
package com.kk.kkwidget.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkwidget.weather.LocationChooserHolder.LocationChooserDialog;
import com.obbenex.yahoo.weather.WidgetWeatherActivity;
import com.obbenex.yahoo.weather.YahooWeatherApiHandler;
import com.pelvozo.launcher.DesktopWidgets;
import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWallpaperManager;

import stub.server.weather.WeatherServer;
import stub.server.weather.WeatherServer.Place;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherTest.WallpaperShadow.class)
public class WeatherTest {

    /** As on a device with a wallpaper image: getDrawable draws the bitmap set as wallpaper. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            return new BitmapDrawable(null, getBitmap(WallpaperManager.FLAG_SYSTEM));
        }
    }

    private Application app;
    private WeatherServer server;
    /**
     * A plain activity that launches the weather screen and hosts the chooser fragment.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs AsyncTask background work synchronously on the calling thread, so a looper idle is
        // enough to see its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = WeatherServer.start();
        // The assertions expect the app's weather requests to reach this stub through the
        // property.
        System.setProperty("launcher.server", server.base());
        // Static fields keep their values between tests, so each test resets them: Celsius on the
        // weather screen and no cached widget weather.
        YahooWeatherApiHandler.temperatureUnit = "c";
        WeatherWidget.currentWeather = null;
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // A 96×160 ARGB bitmap becomes the system wallpaper that WallpaperShadow.getDrawable hands
        // out.
        WallpaperManager.getInstance(app).setBitmap(Bitmap.createBitmap(96, 160, Bitmap.Config.ARGB_8888));
    }

    @After
    public void tearDown() {
        // Cleared so the property does not carry into other tests in the same JVM.
        System.clearProperty("launcher.server");
        server.stop();
    }

    private static void idle() {
        // Runs all main looper messages due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the weather screen as WidgetWeatherActivity.launch does. */
    private WidgetWeatherActivity openWeatherScreen() {
        // launch only records the intent on the host; the screen is then built from that recorded
        // intent.
        WidgetWeatherActivity.launch(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, and idle() then runs what
        // those steps posted.
        WidgetWeatherActivity screen = Robolectric.buildActivity(WidgetWeatherActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /** Types text into the screen's place search and returns the result list. */
    private static ListView search(WidgetWeatherActivity screen, String text) {
        // The search field sits behind the settings button and then the search action, opened in
        // that order.
        screen.findViewById(R.id.action_settings).performClick();
        screen.findViewById(R.id.setting_layout_action_search).performClick();
        ((EditText) screen.findViewById(R.id.setting_search_location)).setText(text);
        // Drains the looper so the search for the typed text completes and the list is filled.
        idle();
        return screen.findViewById(R.id.setting_search_layout_data);
    }

    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.setting_search_label_location)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void choosingAPlaceOnTheWeatherScreenShowsItsConditions() {
        WidgetWeatherActivity screen = openWeatherScreen();

        ListView results = search(screen, "Par");
        // The stub knows one place starting with "Par"; its row reads place, comma, country.
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Paris,France", row(results, 0));
        // The click goes to the label inside a newly built row, which is what selects the place.
        results.getAdapter().getView(0, null, results)
                .findViewById(R.id.setting_search_label_location).performClick();
        idle();

        Place paris = WeatherServer.place("Paris");
        assertEquals("Paris", text(screen, R.id.label_location));
        // high(place, day, celsius) with day 0 and Celsius, matching the unit set in setUp.
        assertEquals(WeatherServer.high(paris, 0, true) + "°C", text(screen, R.id.label_temperature_weather));
        assertEquals(WeatherServer.condition(paris), text(screen, R.id.label_weather));
        LinearLayout days = screen.findViewById(R.id.layout_middle_label_date);
        // The first day column shows today's short weekday name in US English, e.g. "Mon".
        assertEquals(new SimpleDateFormat("EEE", Locale.US).format(new Date()),
                ((TextView) days.getChildAt(0)).getText().toString());
        // The chosen place's id is stored in the screen's prefs under woeid.
        assertEquals("615702", WidgetWeatherActivity.getPrefs(app).getString("woeid", null));
    }

    @Test
    public void aPlaceTheServerDoesNotKnowIsNotOffered() {
        // The weather screen lists the parse failure as its only row, naming no place.
        ListView results = search(openWeatherScreen(), "Atlantis");
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("No value for place,null", row(results, 0));

        // The widget's chooser offers only the automatic location.
        ListView rows = typeInChooser(openChooser(), "Atlantis");
        assertEquals(1, rows.getAdapter().getCount());
        // That single row is the automatic-location option.
        assertEquals(app.getString(R.string.pref_weather_location_automatic),
                text(rows.getAdapter().getView(0, null, rows), android.R.id.text1));
    }

    @Test
    public void bottomBarWithoutAPlaceShowsTheCapitalOfTheDeviceCountry() {
        WidgetWeatherActivity screen = openWeatherScreen();

        // Tapped before any place is chosen; under Robolectric's default US locale the expected
        // place is Washington D.C.
        screen.findViewById(R.id.layout_buttom).performClick();
        idle();

        Place capital = WeatherServer.place("Washington D.C.");
        assertEquals("Washington D.C.", text(screen, R.id.label_location));
        assertEquals(WeatherServer.high(capital, 0, true) + "°C", text(screen, R.id.label_temperature_weather));
    }

    @Test
    public void launcherBottomBarOpensTheWeatherScreenAndShowsThePlaceChosenThere() throws Exception {
        // The launcher starts as a home screen, with MAIN and the HOME category.
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        TextView weather = (TextView) home.get().findViewById(R.id.bottom_bar_weather);
        weather.performClick();
        ActivityController<WidgetWeatherActivity> screen = Robolectric.buildActivity(WidgetWeatherActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        ListView results = search(screen.get(), "Lon");
        // The first "Lon" row is taken to be London, which the final check relies on.
        results.getAdapter().getView(0, null, results).findViewById(R.id.setting_search_label_location).performClick();
        idle();

        // The weather screen is torn down through pause, stop and destroy, and the looper drained,
        // before the launcher's bar is read in Celsius.
        screen.pause().stop().destroy();
        idle();
        assertEquals(WeatherServer.high(WeatherServer.place("London"), 0, true) + "°C", weather.getText().toString());
        // The launcher is destroyed so it does not outlive the test.
        home.pause().stop().destroy();
    }

    @Test
    public void weatherScreenShowsTheLastForecastWithoutAsking() {
        WidgetWeatherActivity first = openWeatherScreen();
        ListView results = search(first, "Lon");
        results.getAdapter().getView(0, null, results)
                .findViewById(R.id.setting_search_label_location).performClick();
        idle();
        first.finish();
        // With the server stopped, the second screen can show London only from what the first one
        // stored.
        server.stop();

        WidgetWeatherActivity again = openWeatherScreen();
        Place london = WeatherServer.place("London");
        assertEquals("London", text(again, R.id.label_location));
        assertEquals(WeatherServer.condition(london), text(again, R.id.label_weather));
    }

    /** Shows the widget's location chooser, as a tap on the widget's location does in the Launcher. */
    private Dialog openChooser() {
        // The fragment is created for the host activity and added under no tag.
        LocationChooserDialog chooser = LocationChooserDialog.newInstance(host);
        host.getFragmentManager().beginTransaction().add(chooser, null).commit();
        // commit() is asynchronous, so idling runs the transaction and creates the dialog that
        // getDialog returns.
        idle();
        return chooser.getDialog();
    }

    private static ListView typeInChooser(Dialog chooser, String text) {
        ((TextView) chooser.findViewById(R.id.location_query)).setText(text);
        // Moves the main looper clock on 500 ms before draining, so work the chooser posted with a
        // delay up to that long also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idle();
        return chooser.findViewById(android.R.id.list);
    }

    @Test
    public void weatherWidgetShowsTheSavedPlace() throws Exception {
        // The widget record is saved before start, which builds the widget under the same number.
        DesktopWidgets.save(8083, -1, 4, 2);
        WeatherWidget widget = DesktopWidgets.start(8083);
        idle();
        // With nothing stored yet the widget starts on New York.
        Place newYork = WeatherServer.place("New York");
        assertEquals("New York", text(widget, R.id.weather_textview_location));
        // The widget shows Fahrenheit (high with false), while the weather screen tests show
        // Celsius. Its unit is separate from the static set in setUp, as the unit button test
        // shows.
        assertEquals(WeatherServer.high(newYork, 0, false) + "°F", text(widget, R.id.weather_textview_temperature));

        // Tapping the location area opens the chooser as the latest dialog.
        widget.findViewById(R.id.weather_location_layout).performClick();
        idle();
        ListView rows = typeInChooser(ShadowDialog.getLatestDialog(), "Lon");
        assertEquals("London", text(rows.getAdapter().getView(0, null, rows), android.R.id.text1));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        idle();

        Place london = WeatherServer.place("London");
        assertEquals("London", text(widget, R.id.weather_textview_location));
        assertEquals(WeatherServer.high(london, 0, false) + "°F", text(widget, R.id.weather_textview_temperature));
        assertEquals(WeatherServer.condition(london), text(widget, R.id.weather_textview_condition));
        // Tomorrow's range uses day index 1: low, " ~ ", high, then the unit.
        assertEquals(WeatherServer.low(london, 1, false) + " ~ " + WeatherServer.high(london, 1, false) + "°F",
                text(widget, R.id.weather_textview_tomorrow_range));

        // A widget made later shows the stored weather of the saved place at once.
        server.stop();
        // The server is already stopped, so this second widget can show London only from stored
        // data.
        WeatherWidget later = DesktopWidgets.start(8083);
        idle();
        assertEquals("London", text(later, R.id.weather_textview_location));
        assertEquals(WeatherServer.condition(london), text(later, R.id.weather_textview_condition));
    }

    @Test
    public void unitButtonSwitchesTheWidgetToCelsius() throws Exception {
        DesktopWidgets.save(8083, -1, 4, 2);
        WeatherWidget widget = DesktopWidgets.start(8083);
        idle();

        // The sign button flips the unit: the test expects key_weather_sign to become "C", the
        // button to read "°C" and the temperature to be redrawn in Celsius.
        widget.findViewById(R.id.weather_btn_sign).performClick();
        idle();

        Place newYork = WeatherServer.place("New York");
        assertEquals("C", PreferenceManager.getDefaultSharedPreferences(app).getString("key_weather_sign", null));
        assertEquals("°C", text(widget, R.id.weather_btn_sign));
        assertEquals(WeatherServer.high(newYork, 0, true) + "°C", text(widget, R.id.weather_textview_temperature));
    }
}
