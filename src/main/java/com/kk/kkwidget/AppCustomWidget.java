/*
 * Shows a preview tile for one app widget, chosen by the numeric id passed in; when tapped, it
 * asks the Launcher to add that app widget at the cell, span and screen stored in the view's tag.
 * Only id 8086 has a preview and a target, so for any other id the tile shows the layout's default
 * image and ignores taps.
 */
package com.kk.kkwidget;

import android.content.ComponentName;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.WorkspaceTask;
import com.pelvozo.launcher.WidgetFrameLayout;

public final class AppCustomWidget extends WidgetFrameLayout {
    
    /**
     * Stays null when the id has no match, and the click handler then does nothing.
     */
    private ComponentName componentName = null;
    
    public AppCustomWidget(final Context context, final int widgetid) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.appcustom_widget, this);
        
        View widget = this.findViewById(R.id.app_custom);
        ImageView img = (ImageView) widget.findViewById(R.id.app_custom_img);
        // pick preview image and target widget by id
        switch (widgetid) {
        case 8086:
            img.setImageResource(R.drawable.widget_preview_super_widget);
            componentName = new ComponentName("com.kk.superwidget",
                    "com.kk.superwidget.receiver.AppWidget_4X1");
            break;
        default:
            componentName = null;
            break;
        }
        // register
        widget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is read at click time, not at construction, so the widget is added
                // wherever the tile sits when tapped; it must be a WorkspaceTask by then.
                WorkspaceTask task = (WorkspaceTask) getTag();
                if (componentName != null) {
                    // The span array is passed as {spanX, spanY}, so the added widget takes the
                    // tile's footprint on the same screen.
                    Launcher.addAppWidget(context, componentName, new int[] {task.cellX, task.cellY}, new int[] {task.spanX,
                            task.spanY}, task.screenId);
                }
            }
        });
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
