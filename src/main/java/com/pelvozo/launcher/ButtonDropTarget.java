package com.pelvozo.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvozo.launcher.util.AppUtils;

/**
 * A button of the drop target bar that items are dropped on. Used as is (info_target_text) it is
 * the app info button: it shows for drags of apps and shortcuts and opens the system details of
 * the dropped app. EditDropTarget and DeleteDropTarget change what a drop does. A button takes
 * drops only while active, and each button sits in its own container, which is hidden while the
 * button is inactive.
 */
public class ButtonDropTarget extends TextView implements DropTarget, DragController.DragListener {

    protected Launcher launcher;
    /** Whether this button takes part in the current drag. */
    protected boolean active;
    /** The tint of the drag view, and of subclasses' text, while the drag hovers here. */
    protected int hoverColor;
    /** Duration of the hover transition of the button's drawable, in ms. */
    protected int transitionDuration = 150;
    /** The bar this button belongs to. */
    protected SearchDropTargetBar dropTargetBar;

    public ButtonDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public void setSearchDropTargetBar(SearchDropTargetBar bar) {
        dropTargetBar = bar;
    }

    /** The button's icon: its first compound drawable (a TransitionDrawable in the layout). */
    protected Drawable getCurrentDrawable() {
        for (Drawable d : getCompoundDrawables()) {
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Whether the drop is taken (then onDrop follows). This one opens the details of the
     * dropped app and takes nothing, so the item goes back; no drop animation runs here.
     */
    public boolean acceptDrop(DropTarget.DragObject d) {
        String packageName = packageOf(d.dragInfo);
        if (packageName != null) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils.startActivitySafely(getContext(), intent);
        }
        d.deferCleanup = false;
        return false;
    }

    /** The package of a dragged app or shortcut, or null for other items. */
    static String packageOf(Object info) {
        String packageName = null;
        if (info instanceof AppInfo && ((AppInfo) info).componentName != null) {
            packageName = ((AppInfo) info).componentName.getPackageName();
        } else if (info instanceof ComponentItemInfo) {
            packageName = ((ComponentItemInfo) info).getPackageName();
        }
        return packageName == null || packageName.isEmpty() ? null : packageName;
    }

    /** A drag started: the button decides whether it is active and shows or hides its container. */
    public void onDragSourceChanged(DragSource source, Object dragInfo) {
        active = packageOf(dragInfo) != null;
        if (getParent() != null) {
            ((ViewGroup) getParent()).setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDragStart(DragSource source, Object info) {
        onDragSourceChanged(source, info);
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public boolean isDropTarget() {
        return active;
    }

    @Override
    public boolean acceptsDrop(DropTarget.DragObject d) {
        return acceptDrop(d);
    }

    @Override
    public void onDragEnter(DropTarget.DragObject d) {
        d.dragView.setColor(hoverColor);
    }

    @Override
    public void onDragOver(DropTarget.DragObject d) {
    }

    @Override
    public void onDragExit(DropTarget.DragObject d) {
        d.dragView.setColor(0);
    }

    @Override
    public void onDrop(DropTarget.DragObject d) {
    }

    @Override
    public void onDragPosition(DropTarget.DragObject d, PointF center) {
    }

    @Override
    public void getDragRect(Rect outRect) {
        getHitRect(outRect);
    }

    @Override
    public void onDragStopped() {
    }
}
