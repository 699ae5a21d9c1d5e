package com.kk.kkwidget.freestyle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

import com.kk.kkwidget.freestyle.util.FreeStyleAppInfo;
import com.kk.kkwidget.freestyle.util.FreeStylePrefs;
import com.kk.kkwidget.freestyle.util.ShapeAdapterFactory;
import com.kk.kkwidget.freestyle.util.ShapeView;
import com.pelvozo.launcher.WidgetFrameLayout;
import com.pelvozo.launcher.util.AppUtils;

import java.util.ArrayList;

/**
 * The free-style widget (module 8091) on the home screen: the apps saved for its widget id, laid
 * out in the saved style, count and size. A tap on an app starts it; a tap on an empty slot picks
 * one. It rebuilds on ACTION_FREE_STYLE_WIDGET_CHANGE for its id. The context must be an Activity.
 */
public class FreeStyleWidget extends WidgetFrameLayout {
    private static final String ACTION_CHANGE = "com.kk.kkwidget.ACTION_FREE_STYLE_WIDGET_CHANGE";

    private final int widgetId;
    private final ShapeView shapeView;

    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("intent_widget_id", -1) == widgetId) {
                refresh();
            }
        }
    };

    public FreeStyleWidget(Context context, int widgetId) {
        super(context);
        this.widgetId = widgetId;
        shapeView = new ShapeView(context);
        addView(shapeView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refresh();
    }

    /** Reads the widget's settings and lays out its apps anew. */
    public void refresh() {
        Context context = getContext();
        ShapeView.ShapeStyle style = ShapeAdapterFactory.create(context,
                FreeStylePrefs.getStyle(context, widgetId) == 102 ? 1 : 0);
        style.setWidgetId(widgetId);
        style.setShowMode();
        style.setShowAppName(FreeStylePrefs.getShowAppName(context, widgetId));
        ArrayList<FreeStyleAppInfo> apps = FreeStylePrefs.loadAppInfos(context, widgetId, false);
        style.setAppInfos(apps != null ? apps : new ArrayList<FreeStyleAppInfo>());
        int count = FreeStylePrefs.getAppCount(context, widgetId);
        style.setCount(count >= style.getMinCount() && count <= style.getMaxCount() ? count : style.getMinCount());
        shapeView.setScale(FreeStylePrefs.getWidgetSize(context, widgetId) / 100f);
        shapeView.setShapeStyle(style);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppUtils.registerReceiver(getContext(), changeReceiver, new IntentFilter(ACTION_CHANGE));
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(changeReceiver);
        super.onDetachedFromWindow();
    }
}
