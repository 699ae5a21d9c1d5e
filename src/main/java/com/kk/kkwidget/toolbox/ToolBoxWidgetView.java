/*
 * Wires the tool box row so that two entries open system settings screens on click and all five
 * listed children pass their touches to the launcher. Clicks are debounced through the activity's
 * decor-view handler: each click posts its action after Launcher.CLICK_DELAY and cancels any
 * action still pending from an earlier tap.
 */
package com.kk.kkwidget.toolbox;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.R;

import java.util.HashMap;

public class ToolBoxWidgetView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * The last posted click action, removed before the next one is posted so that only the latest
     * tap within the delay runs.
     */
    private Runnable mPendingClick;
    public ToolBoxWidgetView(Context context) {
        this(context, null);
    }

    public ToolBoxWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // All five ids must exist in the inflated layout; a missing one returns null and the
        // listener call on it throws NullPointerException. Only touch forwarding is attached to
        // the three recommend views here.
        View data = findViewById(R.id.data);
        View manager = findViewById(R.id.manager);
        View recommendIi = findViewById(R.id.recommend_ii);
        View recommendIii = findViewById(R.id.recommend_iii);
        View recommendIv = findViewById(R.id.recommend_iv);

        data.setOnClickListener(this);
        manager.setOnClickListener(this);

        data.setOnTouchListener(this);
        manager.setOnTouchListener(this);
        recommendIi.setOnTouchListener(this);
        recommendIii.setOnTouchListener(this);
        recommendIv.setOnTouchListener(this);
    }

    @Override
    public void onClick(final View view) {
        // The clicked view is captured, and its id is read only when the delayed runnable runs.
        Runnable r = new Runnable() {

            public void run() {
                switch (view.getId()) {
                    case R.id.data: {
                        Intent intent = new Intent();
                        // Names the settings data-usage activity explicitly. If that activity is
                        // absent, startActivity throws and the catch drops the error; the
                        // analytics event is then skipped because it comes after the start.
                        intent.setComponent(
                                new ComponentName(
                                        "com.android.settings",
                                        "com.android.settings.Settings$DataUsageSummaryActivity"));
                        try {
                            getContext().startActivity(intent);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("type", getResources().getString(
                                    R.string.data_string));
                            com.umeng.analytics.MobclickAgent.onEvent(getContext(), "clickToolBoxItem", map);
                        } catch (Exception e) {
                            // do nothing.
                        }
                    }
                        break;
                    case R.id.manager: {
                        String action = Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS;
                        // On API 9 and later the all-applications settings list replaces the
                        // default manage-applications action.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            action = "android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS";
                        }
                        try {
                            getContext().startActivity(new Intent(action));
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("type", getResources().getString(
                                    R.string.app_manager_string));
                            com.umeng.analytics.MobclickAgent.onEvent(getContext(), "clickToolBoxItem", map);
                        } catch (Exception e) {
                            // do nothing.
                        }
                    }
                        break;
                }
            }
        };
        ((Activity) getContext()).getWindow().getDecorView()
                .getHandler().removeCallbacks(mPendingClick);
        mPendingClick = r;
        ((Activity) getContext()).getWindow().getDecorView()
                .getHandler().postDelayed(r, Launcher.CLICK_DELAY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Launcher.handleWidgetTouch(getContext(), v, event);
        // Returning false keeps the event unconsumed, so onClick still fires for the two clickable
        // entries.
        return false;
    }

}
