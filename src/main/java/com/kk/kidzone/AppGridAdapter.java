/*
 * Feeds a grid with one cell per AppInfo in the given list, optionally followed by one extra "add"
 * cell at index apps.size(). getCount, getItem and getView all treat that trailing index
 * specially. For example, with three apps and the add cell on, positions 0 to 2 show an icon and
 * label, position 3 inflates the add layout, and getItem(3) returns null.
 */
package com.kk.kidzone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvozo.launcher.R;

import java.util.List;

public final class AppGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<AppInfo> apps;
    private boolean showAddButton;

    public AppGridAdapter(Context context, List<AppInfo> apps,
                          boolean showAddButton) {
        this.context = context;
        this.apps = apps;
        this.showAddButton = showAddButton;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        int count = apps.size();
        if (showAddButton) {
            count += 1;
        }
        return count;
    }

    /**
     * Returns null only for the trailing add index; any other index goes straight to the list, so
     * an index past the end throws.
     */
    private AppInfo getApp(int position) {
        if (showAddButton && position == apps.size())
            return null;
        return apps.get(position);
    }

    public Object getItem(int position) {
        return getApp(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (showAddButton && position == apps.size()) {
            v = inflater.inflate(R.layout.icon_add, parent, false);
            return v;
        } else if (v == null || v.getTag() == null){
            v = inflater.inflate(R.layout.app_selected_grid_item, parent, false);
		}

        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        TextView name = (TextView) v.findViewById(R.id.name);
        AppInfo app = getApp(position);
        if (icon != null && app != null) {
            icon.setImageDrawable(app.icon);
        }
        if (name != null && app != null) {
            name.setText(app.label);
        }

        // This tag is what the recycling check above looks for.
        v.setTag("app");

        return v;
    }
}
