package com.kk.kkwidget.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.WidgetFrameLayout;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.util.AppUtils;

/**
 * The clock widget (8090): the clock theme picked in ClockSettingActivity (the selected key of
 * LauncherSettings: one of the two built-in layouts or a layout of the theme package), shown
 * again whenever that screen broadcasts action_clock_view_update. A tap opens the clock app.
 */
public final class ClockWidget extends WidgetFrameLayout {

    public static final String ACTION_CLOCK_VIEW_UPDATE = "action_clock_view_update";
    static final String THEME_PACKAGE = "com.kk.kkwidget.kkclockwidgettheme";

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showTheme();
        }
    };

    public ClockWidget(Context context) {
        super(context);
        showTheme();
    }

    /** Replaces the clock face with the one of the selected theme. */
    void showTheme() {
        removeAllViews();
        View clock = inflateTheme(LauncherSettings.getSelectedKey(getContext()));
        ((LayoutParams) clock.getLayoutParams()).gravity = Gravity.CENTER;
        clock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openClock(getContext());
            }
        });
        addView(clock);
    }

    /** The layout of key; the first built-in theme when key names no theme there is. */
    private View inflateTheme(String key) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (TextUtils.equals(key, "kk_clock_theme_key_default_second")) {
            return inflater.inflate(R.layout.kk_clock_widget_theme_default_second, this, false);
        }
        if (!TextUtils.equals(key, "kk_clock_theme_key_default_first")) {
            View themed = inflatePackageTheme(key);
            if (themed != null) {
                return themed;
            }
        }
        return inflater.inflate(R.layout.kk_clock_widget_theme_default_first, this, false);
    }

    /**
     * The layout that the theme package lists under key (arrays widget_clock_style_list_id and
     * widget_clock_style_list_key, paired by index), or null.
     */
    private View inflatePackageTheme(String key) {
        Context themeContext;
        try {
            themeContext = getContext().createPackageContext(THEME_PACKAGE, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        Resources res = themeContext.getResources();
        int layoutArrayId = res.getIdentifier("widget_clock_style_list_id", "array", THEME_PACKAGE);
        int keyArrayId = res.getIdentifier("widget_clock_style_list_key", "array", THEME_PACKAGE);
        if (layoutArrayId == 0 || keyArrayId == 0) {
            return null;
        }
        TypedArray layouts = res.obtainTypedArray(layoutArrayId);
        String[] keys = res.getStringArray(keyArrayId);
        try {
            for (int i = 0; i < keys.length && i < layouts.length(); i++) {
                int layoutId = layouts.getResourceId(i, 0);
                if (layoutId != 0 && TextUtils.equals(key, keys[i])) {
                    return LayoutInflater.from(themeContext).inflate(layoutId, this, false);
                }
            }
        } finally {
            layouts.recycle();
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(ACTION_CLOCK_VIEW_UPDATE);
        AppUtils.registerReceiver(getContext(), updateReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(updateReceiver);
        super.onDetachedFromWindow();
    }
}
