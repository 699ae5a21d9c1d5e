package com.pelvozo.launcher;

import android.view.View;

/**
 * Where a drag starts: the workspace, a folder, the edit-mode pages or the app drawer. It hears
 * how its drag ended. The completion exists under two names (Folder overrides onDropCompleted,
 * EditModePagedView onDrop); the DragController calls onDropCompleted, which by default passes
 * the call on to onDrop.
 */
public interface DragSource {

    default boolean isDragSource() {
        return true;
    }

    /**
     * The drag ended. target is the view it was dropped on (null when cancelled or dropped
     * nowhere); isFlingToDelete is true when it was flung onto the delete target; success says
     * whether the target took the drop.
     */
    default void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete,
            boolean success) {
        onDrop(target, d, isFlingToDelete, success);
    }

    /** The same as onDropCompleted, under EditModePagedView's name. */
    default void onDrop(View target, DropTarget.DragObject d, boolean isFlingToDelete,
            boolean success) {
    }
}
