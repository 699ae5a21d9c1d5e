/*
 * Shows one photo frame's saved photo on its frame colour and redraws whenever a broadcast names
 * its widget id. The constructor builds a padded image view and binds once. Attaching to the
 * window registers for ACTION_WIDGET_UPDATED and detaching unregisters, so refreshes reach the
 * widget only while it is on screen. A tap reopens the setting screen in update mode, whose OK
 * saves and sends the update broadcast that leads back to bind.
 */
package com.kk.kkwidget.rahmen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;

import com.kk.kkwidget.rahmen.util.ImageFileUtils;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.WidgetFrameLayout;
import com.pelvozo.launcher.util.AppUtils;

/**
 * The photo frame widget (8087): the photo picked in SelectRahmenActivity inside a coloured
 * border. A tap opens SelectRahmenActivity again to change photo or frame; a frame without a
 * photo shows the add icon.
 */
public final class FrameWidget extends WidgetFrameLayout {

    private final int widgetId;
    private final ImageView photoView;

    /**
     * Every frame widget on screen receives the same update broadcast, so each one checks the id;
     * an intent without the extra gives INVALID_WIDGET_ID (-1) and is ignored unless this widget's
     * id is also -1.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(FrameWidgetHelper.EXTRA_WIDGET_ID,
                    FrameWidgetHelper.INVALID_WIDGET_ID) == widgetId) {
                bind();
            }
        }
    };

    public FrameWidget(Context context, int widgetId) {
        super(context);
        this.widgetId = widgetId;
        photoView = new ImageView(context);
        // The padding is 8 dp in pixels, so at density 2.0 it is 16 px; the background colour
        // showing through the padding is the visible border.
        int border = Math.round(8 * getResources().getDisplayMetrics().density);
        photoView.setPadding(border, border, border, border);
        photoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDropWidget false and isUpdateWidget true make the setting screen preload this
                // frame's style and send ACTION_WIDGET_UPDATED on OK instead of
                // ACTION_WIDGET_CREATED.
                SelectRahmenActivity.launch(getContext(), FrameWidget.this.widgetId, false, true);
            }
        });
        addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bind();
    }

    /** Shows the saved photo and frame colour of this widget. */
    void bind() {
        Context context = getContext();
        String photo = FrameWidgetHelper.getPhoto(context, widgetId);
        // The colour is set before the image, so the border changes even when no photo is saved;
        // getStyle then gives 0, which is white.
        photoView.setBackgroundColor(FrameWidgetHelper.FRAME_COLORS[FrameWidgetHelper.getStyle(context, widgetId)]);
        if (photo != null) {
            // CENTER_CROP fills the padded area with the photo, while CENTER keeps the add icon at
            // its own size in the middle; loadBitmap gives null for a missing or unreadable file,
            // leaving the view empty.
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoView.setImageBitmap(ImageFileUtils.loadBitmap(context, photo));
        } else {
            photoView.setScaleType(ImageView.ScaleType.CENTER);
            photoView.setImageResource(R.drawable.contact_photo_add);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver's lifetime follows the view's time in the window: registered here,
        // unregistered in onDetachedFromWindow.
        IntentFilter filter = new IntentFilter(FrameWidgetHelper.ACTION_WIDGET_UPDATED);
        AppUtils.registerReceiver(getContext(), updateReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(updateReceiver);
        super.onDetachedFromWindow();
    }
}
