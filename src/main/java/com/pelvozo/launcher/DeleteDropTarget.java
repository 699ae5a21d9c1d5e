package com.pelvozo.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelvozo.launcher.util.AppUtils;

/**
 * The remove button of the drop target bar (delete_target_text). It takes every drop: an app
 * from the drawer starts its uninstall; a shortcut, folder or widget of the desktop, the dock or a
 * folder is removed with its view and its row. Pending items dragged from edit mode are simply
 * not added. The static isRemove* tests classify a drag the same way for the item menu.
 */
public class DeleteDropTarget extends ButtonDropTarget {

    /** The red tint of the drag view and text while the drag hovers here. */
    private static final int HOVER_COLOR = 0xdaff0000;

    private ColorStateList textColors;
    private TransitionDrawable transition;

    public DeleteDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textColors = getTextColors();
        hoverColor = HOVER_COLOR;
        Drawable drawable = getCurrentDrawable();
        if (drawable instanceof TransitionDrawable) {
            transition = (TransitionDrawable) drawable;
            transition.setCrossFadeEnabled(true);
        }
    }

    /** A shortcut on the desktop, in the dock or in a folder. */
    public static boolean isRemoveItem(DropTarget.DragObject d) {
        return d.dragInfo instanceof ComponentItemInfo;
    }

    public static boolean isRemoveFolder(DropTarget.DragObject d) {
        return d.dragInfo instanceof FolderInfo;
    }

    /** A placed widget, system or built-in. */
    public static boolean isRemoveWidget(DropTarget.DragObject d) {
        return d.dragInfo instanceof WorkspaceTask;
    }

    @Override
    public void onDragSourceChanged(DragSource source, Object dragInfo) {
        active = true;
        if (transition != null) {
            transition.resetTransition();
        }
        setTextColor(textColors);
        if (getParent() != null) {
            ((ViewGroup) getParent()).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDragEnter(DropTarget.DragObject d) {
        super.onDragEnter(d);
        if (transition != null) {
            transition.startTransition(transitionDuration);
        }
        setTextColor(hoverColor);
    }

    @Override
    public void onDragExit(DropTarget.DragObject d) {
        super.onDragExit(d);
        // A drop leaves the hover look until the bar hides.
        if (!d.dragComplete) {
            if (transition != null) {
                transition.resetTransition();
            }
            setTextColor(textColors);
        }
    }

    @Override
    public boolean acceptDrop(DropTarget.DragObject d) {
        return true;
    }

    /** No animation follows: the drag view goes at once. */
    @Override
    public void onDrop(DropTarget.DragObject d) {
        d.deferCleanup = false;
        if (d.dragInfo instanceof AppInfo) {
            String packageName = packageOf(d.dragInfo);
            if (packageName != null) {
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppUtils.startActivitySafely(getContext(), intent);
            }
            return;
        }
        if (!isRemoveItem(d) && !isRemoveFolder(d) && !isRemoveWidget(d)) {
            return;
        }
        ItemInfo item = (ItemInfo) d.dragInfo;
        View view = getRootView().findViewWithTag(item);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
            if (view instanceof DropTarget) {
                launcher.getDragController().removeDropTarget((DropTarget) view);
            }
        }
        if (isRemoveItem(d)) {
            LauncherModel.deleteItem(launcher, item);
            // An item of a folder also leaves the folder's contents (container is the folder id).
            FolderInfo folder = LauncherModel.folders.get(item.container);
            if (folder != null) {
                folder.removeItem((ComponentItemInfo) item);
            }
        } else if (isRemoveFolder(d)) {
            FolderInfo folderInfo = (FolderInfo) item;
            Launcher.clearFolder(folderInfo);
            LauncherModel.deleteFolder(launcher, folderInfo);
        } else {
            WorkspaceTask widget = (WorkspaceTask) item;
            launcher.removeWidget(widget);
            LauncherModel.deleteItem(launcher, widget);
            // Only a system widget holds an appWidgetId to give back.
            WidgetHost host = launcher.getWidgetHost();
            if (widget.itemType == ItemInfo.ITEM_TYPE_APPWIDGET && host != null) {
                new DeleteAppWidgetTask("deleteAppWidgetId", host, widget, launcher).start();
            }
        }
    }
}
