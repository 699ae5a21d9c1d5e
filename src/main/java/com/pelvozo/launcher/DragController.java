package com.pelvozo.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Runs drag and drop inside the DragLayer. A source starts a drag with startDrag; from then on
 * the DragLayer hands its touch events here. The DragView follows the finger, the DropTarget under
 * the finger hears onDragEnter/onDragOver/onDragExit, and on release it gets onDrop if it accepts
 * the drop. A quick upward fling drops on the delete target. The source hears the outcome through
 * DragSource.onDropCompleted, and the DragListeners (the drop target bar and its buttons) hear
 * when a drag starts and when it has ended, after any drop animation.
 */
public class DragController {

    /** The only drag action: the source keeps its view and hides or shows it itself. */
    public static final int DRAG_ACTION_DEFAULT = 0;

    /** Told when a drag starts and when it has ended. */
    public interface DragListener {
        void onDragStart(DragSource source, Object info);

        void onDragEnd();
    }

    /** A fling to delete goes up at least this fast, in dp per second... */
    private static final int FLING_TO_DELETE_VELOCITY_DP = 1500;
    /** ...and at most this many degrees away from straight up. */
    private static final double FLING_TO_DELETE_MAX_ANGLE = 35;

    private final Context context;
    private final float flingToDeleteVelocity;
    private DragLayer dragLayer;
    private final ArrayList<DropTarget> dropTargets = new ArrayList<DropTarget>();
    private final ArrayList<DragListener> listeners = new ArrayList<DragListener>();
    private DropTarget deleteDropTarget;

    private boolean dragging;
    private DropTarget.DragObject dragObject;
    private DropTarget lastDropTarget;
    /** The drag view left up for a drop animation; its drag ends in onDeferredEndDrag. */
    private DragView deferredDragView;
    private int motionDownX;
    private int motionDownY;
    private VelocityTracker velocityTracker;
    private final int[] coordinates = new int[2];
    private final Rect tempRect = new Rect();

    public DragController(Context context) {
        this.context = context;
        flingToDeleteVelocity = FLING_TO_DELETE_VELOCITY_DP
                * context.getResources().getDisplayMetrics().density;
    }

    /** Called by DragLayer.setup. */
    void setDragLayer(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
    }

    /**
     * Starts a drag of the bitmap from view v, where the finger last went down. dragOffset
     * moves the picture right and down inside the view (null for none); initialScale is the
     * picture's starting scale.
     */
    public void startDrag(View v, Bitmap b, DragSource source, Object dragInfo, int dragAction,
            Point dragOffset, float initialScale) {
        int[] loc = coordinates;
        loc[0] = 0;
        loc[1] = 0;
        dragLayer.getLocationInDragLayer(v, loc);
        int left = loc[0] + v.getPaddingLeft() + (dragOffset != null ? dragOffset.x : 0)
                + (int) ((initialScale * b.getWidth() - b.getWidth()) / 2);
        int top = loc[1] + v.getPaddingTop() + (dragOffset != null ? dragOffset.y : 0)
                + (int) ((initialScale * b.getHeight() - b.getHeight()) / 2);

        for (DragListener listener : new ArrayList<DragListener>(listeners)) {
            listener.onDragStart(source, dragInfo);
        }

        dragging = true;
        lastDropTarget = null;
        dragObject = new DropTarget.DragObject();
        dragObject.offsetX = motionDownX - left;
        dragObject.offsetY = motionDownY - top;
        dragObject.dragSource = source;
        dragObject.dragInfo = dragInfo;
        dragObject.dragView = new DragView(context, dragLayer, b, motionDownX - left,
                motionDownY - top, initialScale);

        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        dragObject.dragView.show(motionDownX, motionDownY);
        handleMoveEvent(motionDownX, motionDownY);
    }

    public void addDragListener(DragListener listener) {
        listeners.add(listener);
    }

    /** Targets added later are asked first, so an open folder comes before the workspace. */
    public void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }

    public void removeDropTarget(DropTarget target) {
        dropTargets.remove(target);
    }

    /** The target that an upward fling drops on (the delete button of the drop target bar). */
    public void setDeleteDropTarget(View target) {
        deleteDropTarget = (DropTarget) target;
    }

    public boolean isDragInProgress() {
        return dragging;
    }

    /**
     * Ends the drag at once. A drag still running is cancelled: the target under the finger
     * hears onDragExit and the source hears onDropCompleted(null, d, false, false).
     */
    public void endDrag() {
        if (dragging) {
            if (lastDropTarget != null) {
                lastDropTarget.onDragExit(dragObject);
            }
            dragObject.deferCleanup = false;
            dragObject.cancelled = true;
            dragObject.dragComplete = true;
            dragObject.success = true;
            dragObject.dragSource.onDropCompleted(null, dragObject, false, false);
        }
        finishDrag();
    }

    /**
     * Flies the drag view from where it is onto the view, which is hidden meanwhile and shown
     * when the drag view lands; the drag ends then.
     */
    public void animateDropFromView(DragView dragView, final View target) {
        Rect from = new Rect();
        dragLayer.getViewRectRelativeToSelf(dragView, from);
        Rect to = new Rect();
        float scale = dragLayer.getDescendantRectRelativeToSelf(target, to);
        int dragWidth = dragView.getMeasuredWidth();
        int dragHeight = dragView.getMeasuredHeight();
        // Centred on the view; an icon with its label below (a TextView) is matched at its top.
        int toX = to.left + (Math.round(to.width() * scale) - dragWidth) / 2;
        int toY;
        if (target instanceof TextView) {
            toY = to.top + Math.round(scale * target.getPaddingTop())
                    - Math.round(dragHeight * (1 - scale) / 2);
        } else {
            toY = to.top + (Math.round(to.height() * scale) - dragHeight) / 2;
        }
        to.set(toX, toY, toX + dragWidth, toY + dragHeight);

        target.setVisibility(View.INVISIBLE);
        Runnable onComplete = new Runnable() {
            @Override
            public void run() {
                target.setVisibility(View.VISIBLE);
            }
        };
        dragLayer.animateView(dragView, from, to, 1f, scale, scale, -1, null, null, onComplete,
                DragLayer.ANIMATION_END_DISAPPEAR, null);
    }

    /**
     * Sees every touch event of the DragLayer first: it remembers where the finger went down,
     * and while a drag runs it takes the events (true) and ends the drag on release.
     */
    boolean onInterceptTouchEvent(MotionEvent ev) {
        addMovement(ev);
        int x = clampX(ev.getX());
        int y = clampY(ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                motionDownX = x;
                motionDownY = y;
                lastDropTarget = null;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    handleMoveEvent(x, y);
                    drop();
                }
                finishDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return dragging;
    }

    /** The DragLayer's touch events while a drag runs: moves the drag and drops it on release. */
    boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        addMovement(ev);
        int x = clampX(ev.getX());
        int y = clampY(ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                motionDownX = x;
                motionDownY = y;
                handleMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_UP:
                handleMoveEvent(x, y);
                drop();
                finishDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private int clampX(float x) {
        return (int) Math.max(0, Math.min(x, dragLayer.getWidth() - 1));
    }

    private int clampY(float y) {
        return (int) Math.max(0, Math.min(y, dragLayer.getHeight() - 1));
    }

    private void addMovement(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /** Moves the drag view and tells the targets that the finger left, entered or moves over them. */
    private void handleMoveEvent(int x, int y) {
        dragObject.dragView.move(x, y);
        DropTarget target = findDropTarget(x, y, coordinates);
        dragObject.x = coordinates[0];
        dragObject.y = coordinates[1];
        if (target != lastDropTarget) {
            if (lastDropTarget != null) {
                lastDropTarget.onDragExit(dragObject);
            }
            if (target != null) {
                target.onDragEnter(dragObject);
            }
            lastDropTarget = target;
        }
        if (target != null) {
            target.onDragOver(dragObject);
            Rect bounds = dragObject.dragView.getBounds();
            target.onDragPosition(dragObject,
                    new PointF(dragObject.x - dragObject.offsetX + bounds.width() / 2f,
                            dragObject.y - dragObject.offsetY + bounds.height() / 2f));
        }
    }

    /**
     * The newest shown target whose drag rect holds the point. out receives the point in that
     * target's coordinates, or the point itself when there is none.
     */
    private DropTarget findDropTarget(int x, int y, int[] out) {
        Rect r = tempRect;
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            View view = (View) target;
            if (!target.isDropTarget() || !view.isShown()) {
                continue;
            }
            target.getDragRect(r);
            out[0] = 0;
            out[1] = 0;
            dragLayer.getLocationInDragLayer(view, out);
            r.offset(out[0] - view.getLeft(), out[1] - view.getTop());
            if (r.contains(x, y)) {
                out[0] = x - out[0];
                out[1] = y - out[1];
                return target;
            }
        }
        out[0] = x;
        out[1] = y;
        return null;
    }

    /** Drops on the target under the finger, or on the delete target after an upward fling. */
    private void drop() {
        DropTarget target = lastDropTarget;
        boolean fling = isFlingToDelete();
        if (fling) {
            if (lastDropTarget != deleteDropTarget) {
                if (lastDropTarget != null) {
                    lastDropTarget.onDragExit(dragObject);
                }
                deleteDropTarget.onDragEnter(dragObject);
            }
            target = deleteDropTarget;
        }
        boolean accepted = false;
        if (target != null) {
            dragObject.dragComplete = true;
            dragObject.success = true;
            target.onDragExit(dragObject);
            if (target.acceptsDrop(dragObject)) {
                target.onDrop(dragObject);
                accepted = true;
            }
        }
        dragObject.dragSource.onDropCompleted((View) target, dragObject, fling, accepted);
    }

    private boolean isFlingToDelete() {
        if (deleteDropTarget == null || !deleteDropTarget.isDropTarget() || velocityTracker == null) {
            return false;
        }
        velocityTracker.computeCurrentVelocity(1000);
        float vx = velocityTracker.getXVelocity();
        float vy = velocityTracker.getYVelocity();
        if (vy > -flingToDeleteVelocity) {
            return false;
        }
        return Math.toDegrees(Math.atan2(Math.abs(vx), -vy)) <= FLING_TO_DELETE_MAX_ANGLE;
    }

    /**
     * Cleans up after a drop or a cancel. The drag view stays for a drop animation only while one
     * runs on it (DragLayer.animateView) and neither deferCleanup nor hideSource was cleared; the
     * listeners then hear onDragEnd when it lands.
     */
    private void finishDrag() {
        if (dragging) {
            dragging = false;
            lastDropTarget = null;
            DragView dragView = dragObject.dragView;
            boolean deferred = dragObject.deferCleanup && dragObject.hideSource
                    && dragLayer.isAnimating(dragView);
            dragObject.dragView = null;
            for (DropTarget target : new ArrayList<DropTarget>(dropTargets)) {
                target.onDragStopped();
            }
            if (deferred) {
                deferredDragView = dragView;
            } else {
                dragView.remove();
                notifyDragEnd();
            }
        }
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Called by the DragLayer when a drop animation that ends by removing the view is over. */
    void onDeferredEndDrag(DragView dragView) {
        dragView.remove();
        if (dragView == deferredDragView) {
            deferredDragView = null;
            notifyDragEnd();
        }
    }

    private void notifyDragEnd() {
        for (DragListener listener : new ArrayList<DragListener>(listeners)) {
            listener.onDragEnd();
        }
    }
}
