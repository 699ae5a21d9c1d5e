package com.pelvozo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.kk.kkwidget.freestyle.util.FreeStyleAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * The checkable grid of all apps of AppsSelectActivity. A tap ticks or unticks an app; ticked
 * apps show in full, the others dimmed. The selection keeps the very ComponentName objects it
 * was given or the app list holds (AppsSelectActivity compares them by identity).
 */
public class SimpleAllAppsView extends GridView implements AdapterView.OnItemClickListener {

    private static final float UNSELECTED_ALPHA = 0.4f;

    /** The most apps that can be ticked. */
    public int heightLimit = Integer.MAX_VALUE;
    /** The model whose app list is shown. */
    public final LauncherModel model;

    private final ArrayList<AppInfo> apps;
    private final LinkedHashMap<String, ComponentName> selected = new LinkedHashMap<String, ComponentName>();
    private int selectType;
    private final AppsAdapter adapter = new AppsAdapter();

    public SimpleAllAppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        model = LauncherApp.getInstance().getModel();
        apps = new ArrayList<AppInfo>(model.allAppsList.data);
        Collections.sort(apps, LauncherModel.getAppNameComparator());
        setNumColumns(4);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    /** The kind of selection the caller asked for (AppsSelectActivity's appSelType). */
    public void setSelectType(int type) {
        selectType = type;
    }

    /** Ticks the apps: ComponentNames or FreeStyleAppInfos. */
    public void setSelectedApps(ArrayList<?> items) {
        selected.clear();
        for (Object item : items) {
            ComponentName cn = item instanceof FreeStyleAppInfo ? ((FreeStyleAppInfo) item).getComponentName()
                    : (ComponentName) item;
            selected.put(cn.flattenToString(), cn);
        }
        adapter.notifyDataSetChanged();
    }

    /** The ticked apps, in the order they were ticked. */
    public ArrayList<ComponentName> getSelectedApps() {
        return new ArrayList<ComponentName>(selected.values());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ComponentName cn = apps.get(position).componentName;
        String key = cn.flattenToString();
        if (selected.remove(key) == null && selected.size() < heightLimit) {
            selected.put(key, cn);
        }
        adapter.notifyDataSetChanged();
    }

    private final class AppsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppIconView view = convertView instanceof AppIconView ? (AppIconView) convertView
                    : new AppIconView(getContext());
            AppInfo app = apps.get(position);
            view.setCompoundDrawablesWithIntrinsicBounds(null, new AppIconDrawable(app.iconBitmap), null, null);
            view.setText(app.title);
            view.setTag(app);
            view.setFocusable(false);
            view.setAlpha(selected.containsKey(app.componentName.flattenToString()) ? 1f : UNSELECTED_ALPHA);
            return view;
        }
    }
}
