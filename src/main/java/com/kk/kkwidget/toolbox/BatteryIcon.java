/*
 * Shows a battery gauge inside a launcher widget: the inflated layout holds a fill bar, a
 * percentage label and a charging bolt, and updateBattery sizes and colours them from a level and
 * a status. A BroadcastReceiver registered in onAttachedToWindow and removed in
 * onDetachedFromWindow feeds battery-change broadcasts into updateBattery, so the gauge updates
 * only while the view is attached. Taps on the gauge open the battery saver screen after
 * Launcher.CLICK_DELAY through the activity's decor-view handler. Touches are passed to
 * Launcher.handleWidgetTouch without being consumed.
 */
package com.kk.kkwidget.toolbox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.R;
import com.kk.kkwidget.toolbox.battery.BatterySaverActivity;

import java.util.HashMap;

@RemoteViews.RemoteView
public class BatteryIcon extends FrameLayout {

    private ImageView chargingIcon;
    private ImageView percentIcon;
    private LinearLayout percentLayout;
    private TextView percentText;
    private FrameLayout batteryView;
    private Context context;
    /**
     * Holds the pending open action so that a later tap can cancel it before it runs.
     */
    private Runnable clickRunnable;

    /**
     * Gauge geometry is recomputed on each update from the measured height of batteryView;
     * updateBattery shows the ratios.
     */
    private int batteryWidth;
    private int innerHeight;
    private int rightInset;

    public BatteryIcon(Context context) {
        this(context, null);
    }

    public BatteryIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 加载布局.
        View view = LayoutInflater.from(context).inflate(R.layout.battery_icon, this);

        batteryView = (FrameLayout) this.findViewById(R.id.battery_view);
        this.chargingIcon = (ImageView) findViewById(R.id.battery_charging);
        this.percentIcon = (ImageView) findViewById(R.id.battery_percent);
        this.percentLayout = (LinearLayout) findViewById(R.id.battery_percent_linearLayout);
        this.percentText = (TextView) findViewById(R.id.battery_percent_text);
        this.context = context;
        // The context is cast to Activity, so this view must be built with an Activity context or
        // a tap throws ClassCastException.
        batteryView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // 点击后延迟打开省电界面.
                Runnable r = new Runnable() {
                    public void run() {
                        // The analytics event tagged with the battery-saver type and the saver
                        // activity both happen only when the delayed runnable fires, not at the
                        // moment of the tap.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "BSaver");
                        com.umeng.analytics.MobclickAgent.onEvent(context, "clickToolBoxItem", map);
                        BatterySaverActivity.start(BatteryIcon.this.context);
                    }
                };

                ((Activity) context).getWindow().getDecorView().getHandler()
                        .removeCallbacks(clickRunnable);
                // With the removeCallbacks call just above, storing the new runnable means a burst
                // of taps within CLICK_DELAY opens the saver screen once, from the last tap.
                clickRunnable = r;
                ((Activity) context).getWindow().getDecorView().getHandler()
                        .postDelayed(r, Launcher.CLICK_DELAY);
            }
        });

        // 触摸事件交给Launcher处理
        if (view != null) {
            view.setOnTouchListener(new OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    Launcher.handleWidgetTouch(getContext(), v, event);
                    // Returning false leaves the event unconsumed, so the normal click handling
                    // still runs.
                    return false;
                }
            });
        }

        // batteryView的触摸事件优先按整个布局处理.
        batteryView.setOnTouchListener(new OnTouchListener() {

            // The touch is reported against the inflated root rather than the inner view, so the
            // launcher treats the whole widget as the touched view.
            public boolean onTouch(View v, MotionEvent event) {
                if (view == null) {
                    Launcher.handleWidgetTouch(getContext(), v, event);
                } else {
                    Launcher.handleWidgetTouch(getContext(), view, event);
                }
                return false;
            }
        });

    }

    /**
     * Called from the receiver with raw extras. The level is clamped to 0..100, so 120 becomes 100
     * and -3 becomes 0. Status 2 and 5 are the platform's charging and full states, and either one
     * shows the bolt.
     */
    protected final void updateBattery(int level, int status) {
        this.percentText.setVisibility(View.VISIBLE);
        this.percentIcon.setVisibility(View.VISIBLE);
        level = level > 100 ? 100 : level;
        level = level < 0 ? 0 : level;
        this.percentText.setText(new StringBuilder(String.valueOf(level)).append("%").toString());
        if (status == 2 || status == 5) {
            this.chargingIcon.setVisibility(View.VISIBLE);
        } else {
            this.chargingIcon.setVisibility(View.INVISIBLE);
        }
        // All sizes scale with the measured height of batteryView against a 56-unit design. At a
        // height of 56 the width is 30, the right inset 13 and the inner height 26, so a level of
        // 50 gives a fill width of 15. If the view has not been measured yet, the height is 0 and
        // every size becomes 0.
        batteryWidth = 30 * batteryView.getMeasuredHeight() / 56;
        rightInset = 13 * batteryView.getMeasuredHeight() / 56;

        innerHeight = 26 * batteryView.getMeasuredHeight() / 56;
        MarginLayoutParams layoutParams = (MarginLayoutParams) percentIcon.getLayoutParams();
        layoutParams.rightMargin = rightInset;
        layoutParams.bottomMargin = innerHeight;
        layoutParams.width = batteryWidth * level / 100;
        this.percentIcon.setLayoutParams(layoutParams);

        MarginLayoutParams layoutParams1 = (MarginLayoutParams) percentLayout.getLayoutParams();
        layoutParams1.height = innerHeight;
        percentLayout.setLayoutParams(layoutParams1);

        if (status == 5) {
            chargingIcon.setVisibility(View.VISIBLE);
        }
        MarginLayoutParams layoutParams2 = (MarginLayoutParams) chargingIcon.getLayoutParams();
        // At a height of 112 this gives a left margin of 41 and a bottom margin of 54. At 56, the
        // left margin of 20.5 is truncated to 20 by integer division.
        layoutParams2.leftMargin = 41 * batteryView.getMeasuredHeight() / 112;
        layoutParams2.bottomMargin = 27 * batteryView.getMeasuredHeight() / 56;
        this.chargingIcon.setLayoutParams(layoutParams2);

        // 根据电池电量显示不同的背景色
        if (level >= 0 && level <= 5) {
            this.percentIcon.setBackgroundColor(getResources().getColor(
                    R.color.battery_main_bg_red));
        } else if (level > 5 && level <= 20) {
            this.percentIcon.setBackgroundColor(getResources().getColor(
                    R.color.battery_main_bg_yellow));
        } else if (level > 20 && level <= 100) {
            this.percentIcon.setBackgroundColor(getResources().getColor(
                    R.color.battery_main_bg_green));
        }
    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                // Missing extras default to 0, which shows 0% and hides the charging bolt, since
                // status 0 is neither 2 nor 5.
                final int level = intent.getIntExtra("level", 0);
                final int status = intent.getIntExtra("status", 0);
                updateBattery(level, status);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        Context ctx = this.context;
        // Registration uses the context saved by the constructor, and onDetachedFromWindow
        // unregisters through that same context, keeping the pair matched.
        ctx.registerReceiver(this.batteryReceiver, new IntentFilter(
                "android.intent.action.BATTERY_CHANGED"));
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Context ctx = this.context;
        ctx.unregisterReceiver(this.batteryReceiver);
        super.onDetachedFromWindow();
    }
}
