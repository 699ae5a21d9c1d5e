package com.pelvozo.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.MotionEvent;

/**
 * The view of a system app widget on the home screen, made by WidgetHost. Its tag is the
 * widget's WorkspaceTask. A long press on it goes to the launcher as a long click (item menu,
 * drag); WidgetResizeFrame resizes it through its CellLayout.LayoutParams and
 * updateAppWidgetSize.
 */
public class LauncherWidgetView extends AppWidgetHostView {

    private final WidgetFrameLayout.LongPressHelper longPressHelper =
            new WidgetFrameLayout.LongPressHelper(this);

    public LauncherWidgetView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return longPressHelper.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return longPressHelper.onTouchEvent(ev);
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        longPressHelper.cancel();
    }
}
