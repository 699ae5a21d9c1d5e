/*
 * Feeds the clock theme grid from the list it is given, one reusable row per theme. Each row's
 * frame holds the theme's prebuilt preview view, or a freshly inflated one when none exists, plus
 * an apply icon shown only for the selected theme. release empties that list and drops both
 * inflaters.
 */
package com.kk.kkwidget.clock;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvozo.launcher.R;

import java.util.List;

public final class ClockThemeAdapter extends BaseAdapter {

    private List<ClockTheme> themes;
    private LayoutInflater inflater;
    private LayoutInflater themeInflater;

    public ClockThemeAdapter(final LayoutInflater inflater, final List<ClockTheme> themes, final LayoutInflater themeInflater) {
        this.themes = themes;
        this.inflater = inflater;
        this.themeInflater = themeInflater;
    }

    @Override
    public final int getCount() {
        // After release the list is null, so the count falls to zero.
        return themes != null ? themes.size() : 0;
    }

    @Override
    public final Object getItem(final int position) {
        return themes.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        // Rows are reused, so the frame is emptied first to drop the previous theme's preview.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kk_clock_theme_list_item, parent, false);
        }
        FrameLayout info = (FrameLayout) convertView.findViewById(R.id.kk_clock_info);
        info.removeAllViews();
        final ClockTheme theme = themes.get(position);
        if (theme.view != null) {
            // A view can have only one parent, so the prebuilt preview is detached from whichever
            // row held it before being added here.
            ViewGroup parentView = (ViewGroup) theme.view.getParent();
            if (parentView != null) {
                parentView.removeView(theme.view);
            }
            info.addView(theme.view);
        } else {
            // Theme-package layouts must be inflated with that package's inflater for their ids to
            // resolve.
            if (theme.fromTheme) {
                info.addView(themeInflater.inflate(theme.layoutId, null));
            } else {
                info.addView(inflater.inflate(theme.layoutId, null));
            }
        }
        if (TextUtils.equals(theme.key, "kk_clock_theme_key_default_more")) {
            convertView.findViewById(R.id.kk_clock_info_view).setBackgroundResource(R.drawable.switcher_kk_clock_more_selector);
        }
        convertView.setTag(theme.key);
        ImageView applyIcon = (ImageView) convertView.findViewById(R.id.kk_clock_apply_icon);
        if (theme.selected) {
            applyIcon.setVisibility(View.VISIBLE);
            applyIcon.setImageResource(R.drawable.theme_apply_icon);
        } else {
            applyIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Resets every theme's fields and clears the list in place; since the activity passes in its
     * own list, the activity's list ends up empty as well.
     */
    public final void release() {
        inflater = null;
        themeInflater = null;
        if (themes != null) {
            for (ClockTheme theme : themes) {
                theme.key = null;
                theme.layoutId = 0;
                theme.selected = false;
                theme.view = null;
                theme.fromTheme = false;
            }
            themes.clear();
            themes = null;
        }
    }
}
