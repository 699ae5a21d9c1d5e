/*
 * Weather and clock view that fills itself from its inflated layout and keeps most of its child
 * views in static fields. Through those fields the static updateWeatherViews and WeatherUpdateTask
 * can paint the current weather without a reference to the instance. Two panels swap places when
 * tapped, each sliding in with an animation. A minute-tick receiver and a screen on/off receiver
 * post RefreshRunnable to redraw time and date. They are registered while the view is attached and
 * visible. The unit button and the refresh button start a WeatherUpdateTask, which refetches the
 * weather and repaints these views.
 */
package com.kk.kkwidget.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvozo.launcher.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainView extends LinearLayout {
    
    /**
     * The primary panel with its divider and the secondary panel are shown one at a time. The
     * click handlers below toggle all three together.
     */
    private LinearLayout primaryPanel,secondaryPanel;
    private View primaryDivider, secondaryPanelHandle;
    /**
     * Read only when the view detaches: when true, the icons are left in place once and the flag
     * resets to false, so it covers just the next detach.
     */
    public static boolean keepIcons = false;
    /**
     * Static and shared by every instance, so the most recently inflated view's children are the
     * ones updated. They stay null until onFinishInflate runs.
     */
    public static TextView conditionText, temperatureText;
    public static ImageView conditionIcon;
    public static TextView todayDayText, todayRangeText, todayDescribeText;
    public static ImageView todayIcon;
    public static TextView tomorrowDayText, tomorrowRangeText, tomorrowDescribeText;
    public static ImageView tomorrowIcon;
    public static TextView dayAfterTomorrowText, dayAfterTomorrowRangeText, dayAfterTomorrowDescribeText;
    public static ImageView dayAfterTomorrowIcon;
    public static TextView locationTextAlt, lastUpdateText;
    private static TextView locationText;
    private TextView dateText, timeText;
    private ImageView refreshButton;
    /**
     * Doubles as the marker that a layout has been inflated: updateWeatherViews does nothing while
     * it is null.
     */
    private static Button signButton;
    /**
     * Rebuilt on every formatTime call, so the 24-hour setting is picked up each time.
     */
    private static SimpleDateFormat timeFormat;
    private final BroadcastReceiver screenReceiver;
    private final BroadcastReceiver timeTickReceiver;
    /**
     * Guard flags that keep each receiver from being registered twice or unregistered when it
     * isn't registered; the latter throws IllegalArgumentException.
     */
    private boolean timeReceiverRegistered, screenReceiverRegistered;
    private RefreshRunnable refreshTask;
    private Handler handler;
    Context appContext;
    
    public MainView(Context context, AttributeSet attr) {
        super(context, attr);
        screenReceiver =new BroadcastReceiver(){

            public void onReceive(Context receiverContext, Intent intent){
                String action = intent.getAction();
                // Screen on only restarts refreshes while the window is visible (0 is
                // View.VISIBLE), so a hidden widget doesn't start the ticks.
                if (action.equals("android.intent.action.SCREEN_ON")){
                    if (MainView.this.getWindowVisibility() == 0){
                        if ((MainView.this.handler != null) && (MainView.this.refreshTask != null))
                            MainView.this.handler.post(MainView.this.refreshTask);
                        MainView.this.registerTimeTicks();
                    }
                }else if (action.equals("android.intent.action.SCREEN_OFF"))
                    MainView.this.unregisterTimeTicks();
            }
        };
        timeTickReceiver =new BroadcastReceiver(){

            public void onReceive(Context receiverContext, Intent intent){
                // Triggered by minute ticks, manual time changes and time zone changes. Each of
                // them redraws the clock and date.
                MainView.this.handler.post(MainView.this.refreshTask);
            }
        };
        appContext = context; 
        refreshTask = new RefreshRunnable();
        // Bound to the looper of the constructing thread, normally the UI thread, so posted
        // refreshes may touch views.
        handler =new Handler();
    }

    
    /**
     * Looks up every child view, fills in time and date straight away so they aren't blank until
     * the first tick, and wires the click handlers.
     */
    protected void onFinishInflate(){
        super.onFinishInflate();
        primaryPanel = (LinearLayout)findViewById(R.id.weather_widget_l1);
        primaryDivider = (View)findViewById(R.id.weather_widget_11_line);
        secondaryPanel = (LinearLayout)findViewById(R.id.weather_widget_l2);
        secondaryPanelHandle = (View)findViewById(R.id.weather_widget_l1f);
        conditionText = (TextView)findViewById(R.id.weather_textview_condition);
        temperatureText = (TextView)findViewById(R.id.weather_textview_temperature);
        conditionIcon = (ImageView)findViewById(R.id.weather_imageview);
        locationText= (TextView)findViewById(R.id.weather_textview_location);
        locationTextAlt = (TextView)findViewById(R.id.weather_textview_location_f);
        lastUpdateText = (TextView)findViewById(R.id.weather_textview_last_update);
        signButton = (Button)findViewById(R.id.weather_btn_sign);
        refreshButton = (ImageView)findViewById(R.id.weather_img_button_refresh);
        todayDayText = (TextView)findViewById(R.id.weather_textview_today);
        todayIcon = (ImageView)findViewById(R.id.weather_imageview_today);
        todayRangeText = (TextView)findViewById(R.id.weather_textview_today_range);
        todayDescribeText = (TextView)findViewById(R.id.weather_textview_today_describe);
        tomorrowDayText = (TextView)findViewById(R.id.weather_textview_tomorrow);
        tomorrowIcon = (ImageView)findViewById(R.id.weather_imageview_tomorrow);
        tomorrowRangeText = (TextView)findViewById(R.id.weather_textview_tomorrow_range);
        tomorrowDescribeText = (TextView)findViewById(R.id.weather_textview_tomorrow_describe);
        dayAfterTomorrowText = (TextView)findViewById(R.id.weather_textview_the_day_after_tomorrow);
        dayAfterTomorrowIcon = (ImageView)findViewById(R.id.weather_imageview_the_day_after_tomorrow);
        dayAfterTomorrowRangeText = (TextView)findViewById(R.id.weather_textview_the_day_after_tomorrow_range);
        dayAfterTomorrowDescribeText = (TextView)findViewById(R.id.weather_textview_the_day_after_tomorrow_describe);
        timeText = (TextView) findViewById(R.id.weather_textview_time);
        timeText.setText(formatTime(appContext));
        dateText = (TextView) findViewById(R.id.weather_textview_date);
        dateText.setText(formatDate());
        // Tapping the clock starts the activity chosen by WeatherHelper.
        timeText.setOnClickListener(new OpenSettingsListener(this));
        if (secondaryPanel != null) {
            // Tapping the secondary panel slides the whole view in from the right and switches
            // back to the primary panel and its divider.
            secondaryPanel.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    MainView.slideInFromRight(MainView.this);
                    secondaryPanel.setVisibility(View.GONE);
                    primaryPanel.setVisibility(View.VISIBLE);
                    primaryDivider.setVisibility(View.VISIBLE);
                }
            });
        }
        if (secondaryPanelHandle != null) {
            // Tapping the handle slides the view in from the left and shows the secondary panel in
            // place of the primary panel and divider.
            secondaryPanelHandle.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    MainView hostView = MainView.this;
                    MainView.slideInFromLeft(MainView.this);
                    primaryPanel.setVisibility(View.GONE);
                    primaryDivider.setVisibility(View.GONE);
                    secondaryPanel.setVisibility(View.VISIBLE);
                }
            });
        } 
        
        if (signButton != null) {
            signButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // The unit switch is only allowed with a network, because it finishes by
                    // fetching new data. Without one, a toast appears and nothing changes.
                    if (WeatherHelper.isNetworkAvailable(appContext)) {
                        // Decides by the button's text. Example: "°C" stores "F", shows "°F" and
                        // sets the API unit to "f". Any other text switches to Celsius.
                        if (signButton.getText().equals("°C")){
                            PreferenceManager.getDefaultSharedPreferences(getContext())
                                             .edit().putString("key_weather_sign", "F").commit();
                            signButton.setText("°F");
                            WeatherApi.setUnit("F".toLowerCase());
                        }else{
                            PreferenceManager.getDefaultSharedPreferences(getContext())
                                             .edit().putString("key_weather_sign", "C").commit();
                            signButton.setText("°C");
                            WeatherApi.setUnit("C".toLowerCase());
                        }
                        // The single null parameter is ignored by WeatherUpdateTask, which reads
                        // everything it needs from preferences.
                        new WeatherUpdateTask(appContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { null });
                    } else {
                        Toast.makeText(appContext,getResources().getString(R.string.weather_netwwork_unable),Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        if (this.refreshButton != null) {
            // Dims the icon while pressed; the click listener still fires because the touch
            // listener returns false.
            this.refreshButton.setOnTouchListener(touchDimListener);
            this.refreshButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    if (WeatherHelper.isNetworkAvailable(appContext)) {
                    new WeatherUpdateTask(appContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { null });
                    } else {
                        Toast.makeText(appContext,getResources().getString(R.string.weather_netwwork_unable),Toast.LENGTH_LONG).show();
                    }
                }
            });
            return;
        }
    }
    
    /**
     * The filter also covers manual clock changes and time zone changes, so the displayed time
     * follows them without waiting for the next minute. Callbacks run on this view's handler.
     */
    private void registerTimeTicks() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.TIME_TICK");
        intentFilter.addAction("android.intent.action.TIME_SET");
        intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        if (!this.timeReceiverRegistered) {
            this.getContext().registerReceiver(this.timeTickReceiver, intentFilter, null, this.getHandler());
            this.timeReceiverRegistered = true;
        }
    }

    private void unregisterTimeTicks() {
        if (this.timeReceiverRegistered) {
            this.getContext().unregisterReceiver(this.timeTickReceiver);
            this.timeReceiverRegistered = false;
        }
    }
    
    /**
     * Starts a refresh at once, begins listening for time and screen changes, then paints any
     * current weather. updateWeatherViews returns early if none is set.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler != null && refreshTask != null) {
                handler.post(refreshTask);
        }

        registerTimeTicks();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        if (!screenReceiverRegistered) {
            getContext().registerReceiver(screenReceiver, intentFilter);
            screenReceiverRegistered = true;
        }
        updateWeatherViews(appContext);
    }
    
    /**
     * Unregisters both receivers and drops any pending refresh, so nothing updates a detached
     * view. Then it releases the icon drawables unless keepIcons asked to keep them this time.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterTimeTicks();
        if (screenReceiverRegistered) {
            getContext().unregisterReceiver(screenReceiver);
            screenReceiverRegistered = false;
        }
        if (handler != null && refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        if (!keepIcons) {
            clearImage(conditionIcon);
            clearImage(refreshButton);
            clearImage(todayIcon);
            clearImage(tomorrowIcon);
            clearImage(dayAfterTomorrowIcon);
            clearImage(refreshButton);
        }else{
            keepIcons = false;
        }
    }

    /**
     * 0 is VISIBLE and 8 is GONE; INVISIBLE leaves the ticks and pending refreshes as they are.
     */
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == 0){
            if ((refreshTask != null) && (handler != null)) {
                handler.post(refreshTask);
                registerTimeTicks();
            }
        }else if (8 == visibility && refreshTask != null && handler != null){
            unregisterTimeTicks();
            handler.removeCallbacks(refreshTask);
                }
        super.onWindowVisibilityChanged(visibility);
    }
    
    /**
     * Null-tolerant, and any exception from clearing is swallowed, so a detach never fails here.
     */
    private static void clearImage(ImageView view) {
        if (view != null) {
            try {
                view.setImageDrawable(null);
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Example: at 14:05 the result is "14:05" in 24-hour mode and "02:05" otherwise; no AM/PM
     * marker is added.
     */
    public static String formatTime(Context context){
        if(DateFormat.is24HourFormat(context)){
            timeFormat = new SimpleDateFormat("HH:mm");
        }else{
            timeFormat = new SimpleDateFormat("hh:mm");
        }
        return timeFormat.format(new Date());
    }
    
    /**
     * CN and TW locales get the day-of-week-first pattern with 日 after the day. Other locales get
     * abbreviated month, two-digit day, then the full weekday name.
     */
    private String formatDate(){
        SimpleDateFormat dateFormat = null;
        if (getContext().getResources().getConfiguration().locale.getCountry().equals("CN") || 
            getContext().getResources().getConfiguration().locale.getCountry().equals("TW")){
            dateFormat = new SimpleDateFormat("E, MMMdd日");
        }else{
            dateFormat = new SimpleDateFormat("MMM dd, EEEE");
        }
        
        return dateFormat.format(new Date());
    }
    
    
    /**
     * Does nothing until weather data exists and a layout has been inflated. The unit suffix comes
     * from the "key_weather_sign" preference, defaulting to "F".
     */
    public static void updateWeatherViews(Context context) {
        if (WeatherWidget.currentWeather == null || signButton == null)
            return;
        
        signButton.setText("°"+PreferenceManager.getDefaultSharedPreferences(context).
                getString("key_weather_sign", "F"));

        if (locationText != null && locationTextAlt != null) {
            String locationName = PreferenceManager.getDefaultSharedPreferences(context)
                                                   .getString("key_weather_location_name", null);
            // The location labels are only overwritten when a name has been saved, so an unset
            // preference keeps whatever they showed before.
            if (locationName != null) {
                locationText.setText(locationName);
                locationTextAlt.setText(locationName);
            }
        }
        
        if (conditionText != null) {
            conditionText.setText(WeatherWidget.currentWeather.conditionText);
        }
        if (temperatureText != null) {
            temperatureText.setText(WeatherWidget.currentWeather.temperature + "°" + 
                    PreferenceManager.getDefaultSharedPreferences(context).getString("key_weather_sign", "F"));
        }
        if (conditionIcon != null) {
            conditionIcon.setImageDrawable(context.getResources().getDrawable(
                    WeatherData.getWeatherIconResource(WeatherWidget.currentWeather.conditionCode)));
        }
        
        String updateTime =PreferenceManager.getDefaultSharedPreferences(context)
                .getString("key_weather_last_update_time", null);
        
        // An empty or missing update time leaves the last-update label unchanged.
        if (!TextUtils.isEmpty(updateTime)) {
            lastUpdateText.setText(context.getResources().getString(R.string.weather_last_update) + " " + updateTime);
        }
        
        todayDayText.setText(WeatherWidget.currentWeather.todayDay);
        todayIcon.setImageDrawable(context.getResources().getDrawable(
                WeatherData.getWeatherIconResource(WeatherWidget.currentWeather.todayForecastConditionCode)));
        // Ranges read "low ~ high°unit". Example: low 12, high 20 with sign "C" gives "12 ~ 20°C".
        // The tomorrow and day-after rows below follow the same pattern.
        todayRangeText.setText(WeatherWidget.currentWeather.todayLow+" ~ "+WeatherWidget.currentWeather.todayHigh+"°"+
                PreferenceManager.getDefaultSharedPreferences(context).getString("key_weather_sign", "F"));
        todayDescribeText.setText(WeatherWidget.currentWeather.todayForecastText);
        
        tomorrowDayText.setText(WeatherWidget.currentWeather.tomorrowDay);
        tomorrowIcon.setImageDrawable(context.getResources().getDrawable(
                WeatherData.getWeatherIconResource(WeatherWidget.currentWeather.tomorrowForecastConditionCode)));
        tomorrowRangeText.setText(WeatherWidget.currentWeather.tomorrowLow+" ~ "+WeatherWidget.currentWeather.tomorrowHigh+"°"+
                PreferenceManager.getDefaultSharedPreferences(context).getString("key_weather_sign", "F"));
        tomorrowDescribeText.setText(WeatherWidget.currentWeather.tomorrowForecastText);
        
        dayAfterTomorrowText.setText(WeatherWidget.currentWeather.dayAfterTomorrowDay);
        dayAfterTomorrowIcon.setImageDrawable(context.getResources().getDrawable(
                WeatherData.getWeatherIconResource(WeatherWidget.currentWeather.dayAfterTomorrowConditionCode)));
        dayAfterTomorrowRangeText.setText(WeatherWidget.currentWeather.dayAfterTomorrowLow+" ~ "+
                WeatherWidget.currentWeather.dayAfterTomorrowHigh+"°"+
                PreferenceManager.getDefaultSharedPreferences(context).getString("key_weather_sign", "F"));
        dayAfterTomorrowDescribeText.setText(WeatherWidget.currentWeather.dayAfterTomorrowForecastText);
        
    }
    
    /**
     * Shared press feedback: a darkening color matrix on touch-down and the identity matrix on
     * touch-up. For views other than ImageView the filter goes on the background drawable.
     */
    public static final View.OnTouchListener touchDimListener = new View.OnTouchListener() {
        // Each row of the 4x5 matrix maps one channel, and the last column is an offset. -50 on
        // red, green and blue darkens a pixel, so (200,200,200) becomes (150,150,150), while alpha
        // stays unchanged.
        public final float[] PRESSED_MATRIX = { 
            1.0f, 0, 0, 0, -50, 
            0, 1.0f, 0, 0, -50, 
            0, 0, 1.0f, 0, -50, 
            0, 0, 0, 1.0f, 0 };
        
        public final float[] normalMatrix = { 
            1.0f, 0, 0, 0, 0, 
            0, 1.0f, 0, 0, 0, 
            0, 0, 1.0f, 0, 0, 
            0, 0, 0, 1.0f, 0 };
        
        public final boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if ((view instanceof ImageView)){
                    ((ImageView) view).setColorFilter(new ColorMatrixColorFilter(PRESSED_MATRIX));
                }else{
                    ((View) view).getBackground().setColorFilter(new ColorMatrixColorFilter(PRESSED_MATRIX));
                    // The background is set again so the view redraws with the new filter.
                    view.setBackgroundDrawable(((View) view).getBackground());
                }
            }else if (event.getAction() == MotionEvent.ACTION_UP){
                if ((view instanceof ImageView)){
                    ((ImageView) view).setColorFilter(new ColorMatrixColorFilter(normalMatrix));
                }else{
                    ((View) view).getBackground().setColorFilter(new ColorMatrixColorFilter(normalMatrix));
                    view.setBackgroundDrawable(((View) view).getBackground());
                }
            }
            // Returns false so the event still reaches the view's click handling.
            return false;
        }
    };
    
    /**
     * Moves from one parent width to the right into place while fading in from transparent.
     * AnimationSet(false) lets each part keep its own interpolator.
     */
    public static void slideInFromRight(View view){
        Animation leftScreenOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F,Animation.RELATIVE_TO_PARENT, 0.0F,Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
        Animation alphaEnterAnimation = new AlphaAnimation(0.0F, 1.0F);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(leftScreenOutAnim);
        animationSet.addAnimation(alphaEnterAnimation);
     runAnimation(view,animationSet);
    }
    
    /**
     * Mirror of slideInFromRight, starting one parent width to the left.
     */
    public static void slideInFromLeft(View view){
    Animation startAnimation=
    new TranslateAnimation(Animation.RELATIVE_TO_PARENT,-1.0F,Animation.RELATIVE_TO_PARENT,0.0F,Animation.RELATIVE_TO_PARENT,0.0F,Animation.RELATIVE_TO_PARENT, 0.0F);
    AlphaAnimation alphaAnimation=new AlphaAnimation(0.0F, 1.0F);
    AnimationSet animationSet = new AnimationSet(false);
    animationSet.addAnimation(startAnimation);
    animationSet.addAnimation(alphaAnimation);
    runAnimation(view,animationSet);
}
    
    /**
     * Both slides last 300 ms with no delay. The view is made visible first so the animation is
     * drawn.
     */
    private static void runAnimation(View view, Animation animation){
        animation.setDuration(300L);
        animation.setStartOffset(0L);            view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }
    

    
    /**
     * Redraws the clock and date; it skips the update if either view hasn't been inflated yet.
     */
    final class RefreshRunnable implements Runnable {
        public final void run() {
            if (dateText != null && timeText != null) {
                timeText.setText(formatTime(appContext));
                dateText.setText(formatDate());
            }
        }
    }
}
