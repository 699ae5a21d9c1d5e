package com.pelvozo.launcher;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * A view that can take dropped items: the workspace, an open folder and the buttons of the drop
 * target bar. The DragController asks the registered targets, newest first, which one lies under
 * the finger, and tells that one about the drag.
 */
public interface DropTarget {

    /**
     * The state of a running drag, handed to the targets and at the end to the source. x and y
     * are the finger in the target's coordinates; offsetX and offsetY are where the finger holds
     * the drag view, from its top left corner.
     */
    class DragObject {
        public int x = -1;
        public int y = -1;
        public int offsetX = -1;
        public int offsetY = -1;
        /** The view that follows the finger. */
        public DragView dragView;
        /** The dragged item, usually an ItemInfo; a target may swap it (Folder does). */
        public Object dragInfo;
        public DragSource dragSource;
        /** True once the drag has ended over this target, in the last onDragExit and after. */
        public boolean dragComplete;
        /** Folder's name for dragComplete: the controller sets both together. */
        public boolean success;
        /** True when the drag was cancelled instead of dropped. */
        public boolean cancelled;
        /**
         * True while the drag view may stay up after the drop for an animation into place.
         * A target that runs no animation clears it so that the drag view goes at once.
         */
        public boolean deferCleanup = true;
        /**
         * Folder's name for deferCleanup: it clears it when it shows the source view again
         * without an animation. The drag view stays only while both are true.
         */
        public boolean hideSource = true;
        /** Whether the dragged item is kept; a source clears it after a failed drop. */
        public boolean keepItem = true;
        /** Run by the drop animation when it ends, if a target set it. */
        public Runnable postAnimationRunnable;
    }

    /** Whether this target takes part in the current drag; false targets are skipped. */
    boolean isDropTarget();

    /** Asked on release over this target; only an accepting target gets onDrop. */
    boolean acceptsDrop(DragObject d);

    void onDragEnter(DragObject d);

    void onDragOver(DragObject d);

    void onDragExit(DragObject d);

    void onDrop(DragObject d);

    /** Told with every move over this target: the centre of the drag view in its coordinates. */
    void onDragPosition(DragObject d, PointF center);

    /** The area that catches the drag, in the coordinates of the target's parent (a hit rect). */
    void getDragRect(Rect outRect);

    /** Told when a drag has ended, dropped or cancelled, whichever target it ended over. */
    void onDragStopped();
}
