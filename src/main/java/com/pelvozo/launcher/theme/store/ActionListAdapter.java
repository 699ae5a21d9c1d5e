/*
 * Backs a list with one plain TextView row per string, built in code without a layout file; the
 * list passed in is kept as given, so positions and ids are its indexes.
 */
package com.pelvozo.launcher.theme.store;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of an action dialog, one label each. Each row's tag is its label, which the click
 * handlers compare with the action strings.
 */
public class ActionListAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> actions;

    public ActionListAdapter(Context context, List<String> actions) {
        this.context = context;
        this.actions = actions;
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Object getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it is a TextView; every property is set again below, so
        // nothing from its previous position stays on it.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setText(actions.get(position));
        // The tag holds the same string as the text, so a click handler can read the action from
        // the clicked view alone.
        row.setTag(actions.get(position));
        return row;
    }
}
