package com.pelvozo.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A cell of the edit-mode widget and wallpaper tabs: the preview (widget_preview) over the name
 * (widget_name). A press held for the tap timeout tells the listener to get the widget ready to be
 * added (bound ahead of a drag); letting go before a drag starts tells it to drop that again. Only
 * one cell at a time is pressed so (the selection).
 */
public class PagedViewWidget extends LinearLayout {

    /** The edit-mode view that adds the pressed widget. */
    public interface Listener {
        void beginAddingWidget(View widget);

        void cancelPendingWidget();
    }

    /** The cell whose press began an add, or null. */
    private static PagedViewWidget selected;

    private ImageView preview;
    private TextView name;
    private Listener listener;
    private boolean pressArmed;
    private final Runnable pressCheck = new Runnable() {
        @Override
        public void run() {
            if (selected != null) {
                return;
            }
            selected = PagedViewWidget.this;
            if (listener != null) {
                listener.beginAddingWidget(PagedViewWidget.this);
            }
        }
    };

    public PagedViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        preview = (ImageView) findViewById(R.id.widget_preview);
        name = (TextView) findViewById(R.id.widget_name);
    }

    /** No cell is pressed any more. */
    static void resetSelection() {
        selected = null;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Named by the provider's receiver label (the system may leave the label field empty). */
    void bindWidget(AppWidgetProviderInfo info, int[] span, WidgetPreviewRenderer renderer) {
        setName(info.providerInfo != null ? info.loadLabel(getContext().getPackageManager()) : info.label);
    }

    void bindShortcut(PackageManager pm, ResolveInfo info, WidgetPreviewRenderer renderer) {
        setName(info.loadLabel(pm));
    }

    void bindModule(WidgetInfo info, WidgetPreviewRenderer renderer) {
        setName(getContext().getString(WidgetDefaults.resolveWidgetName(info)));
    }

    private void setName(CharSequence label) {
        if (name != null) {
            name.setText(label);
            name.setContentDescription(label);
        }
    }

    /** Shows the preview once loaded; scale fits it into the cell instead of centring it. */
    void setPreview(Drawable drawable, boolean scale) {
        preview.setScaleType(scale ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_INSIDE);
        preview.setImageDrawable(drawable);
    }

    void setTextColor(int color) {
        if (name != null) {
            name.setTextColor(color);
        }
    }

    /** The room for the preview: the image view's size less its padding. */
    int[] getPreviewSize() {
        return new int[] { preview.getWidth() - preview.getPaddingLeft() - preview.getPaddingRight(),
                preview.getHeight() - preview.getPaddingTop() - preview.getPaddingBottom() };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!pressArmed) {
                    pressArmed = true;
                    postDelayed(pressCheck, ViewConfiguration.getTapTimeout());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endPress();
                break;
            default:
                break;
        }
        return true;
    }

    private void endPress() {
        if (pressArmed) {
            pressArmed = false;
            removeCallbacks(pressCheck);
        }
        if (selected == this) {
            // A drag that began holds on to the add; the listener ignores the cancel then.
            if (listener != null) {
                listener.cancelPendingWidget();
            }
            selected = null;
        }
    }
}
