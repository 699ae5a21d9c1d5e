package com.pelvozo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The root of the launcher screen (id drag_layer), holding the workspace, the dock and the drop
 * target bar, and on top of them the views placed at a position: open folders, the DragView of a
 * drag and widget resize frames. It hands its touch events to the DragController and to a
 * touched resize frame, animates drag views into place, and converts rects between its
 * descendants and itself.
 */
public class DragLayer extends FrameLayout {

    /** animateView end style: the drag view goes when the animation ends. */
    public static final int ANIMATION_END_DISAPPEAR = 0;
    /** animateView end style: the drag view stays where the animation left it. */
    public static final int ANIMATION_END_REMAIN_VISIBLE = 2;

    /** Drop animations with no duration given take 100 to 500 ms, longer for longer ways. */
    private static final int DROP_ANIM_MIN_DURATION = 100;
    private static final int DROP_ANIM_MAX_DURATION = 500;
    private static final float DROP_ANIM_MAX_DISTANCE = 1440f;

    private final TimeInterpolator cubicEaseOut = new DecelerateInterpolator(1.5f);
    private DragController dragController;
    private ValueAnimator dropAnim;
    private DragView dropView;

    private final ArrayList<WidgetResizeFrame> resizeFrames = new ArrayList<WidgetResizeFrame>();
    private WidgetResizeFrame currentResizeFrame;
    private int resizeDownX;
    private int resizeDownY;
    private final int[] tmpXY = new int[2];

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touches that reach a child go to that child only.
        setMotionEventSplittingEnabled(false);
    }

    /** Links the layer and the launcher's DragController; called once by the Launcher. */
    public void setup(DragController controller) {
        dragController = controller;
        controller.setDragLayer(this);
    }

    /**
     * Children placed at a position: with customPosition the child is laid out at (x, y) with its
     * measured size. The getters and setters let an animator move and size it.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int x;
        public int y;
        public boolean customPosition;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getX() {
            return x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getY() {
            return y;
        }
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp.customPosition) {
                    child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(),
                            lp.y + child.getMeasuredHeight());
                }
            }
        }
    }

    // ---- Touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && handleResizeTouchDown(ev)) {
            return true;
        }
        clearAllResizeFrames();
        return dragController != null && dragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && handleResizeTouchDown(ev)) {
            return true;
        }
        if (currentResizeFrame != null) {
            int dx = (int) ev.getX() - resizeDownX;
            int dy = (int) ev.getY() - resizeDownY;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    currentResizeFrame.onDragResize(dx, dy);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    currentResizeFrame.onDragResize(dx, dy);
                    currentResizeFrame.startResize();
                    currentResizeFrame = null;
                    break;
                default:
                    break;
            }
            return true;
        }
        return dragController != null && dragController.onTouchEvent(ev);
    }

    /** A touch on a handle of a resize frame starts resizing with it. */
    private boolean handleResizeTouchDown(MotionEvent ev) {
        Rect hitRect = new Rect();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        for (WidgetResizeFrame frame : resizeFrames) {
            frame.getHitRect(hitRect);
            if (hitRect.contains(x, y)
                    && frame.handleTouchAt(x - frame.getLeft(), y - frame.getTop())) {
                currentResizeFrame = frame;
                resizeDownX = x;
                resizeDownY = y;
                requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return false;
    }

    // ---- Widget resizing ----

    /**
     * Puts a resize frame over the widget. padding is not used: the frame takes the widget's
     * own default padding.
     */
    public void resizeWidget(LauncherWidgetView widget, Rect padding) {
        CellLayout cellLayout = (CellLayout) widget.getParent().getParent();
        addResizeFrame(new WidgetResizeFrame(getContext(), widget, cellLayout, this));
    }

    /**
     * Puts a resize frame over a built-in widget, which has no provider info: it resizes in whole
     * cells down to 1x1. padding is the space the workspace leaves inside a widget's cells.
     */
    public void resizeWidget(WidgetFrameLayout widget, Rect padding) {
        CellLayout cellLayout = (CellLayout) widget.getParent().getParent();
        addResizeFrame(new FrameResizeFrame(widget, cellLayout, padding));
    }

    private void addResizeFrame(WidgetResizeFrame frame) {
        clearAllResizeFrames();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.customPosition = true;
        addView(frame, lp);
        resizeFrames.add(frame);
        frame.updateFrame(false);
    }

    /** Commits and removes the resize frames; any touch outside their handles does this. */
    public void clearAllResizeFrames() {
        for (WidgetResizeFrame frame : resizeFrames) {
            frame.finishResize();
            removeView(frame);
        }
        resizeFrames.clear();
        currentResizeFrame = null;
    }

    /**
     * The resize frame of a WidgetFrameLayout: the handles of WidgetResizeFrame; each gesture
     * moves the dragged edges of the frame, and on release the frame, rounded to whole cells,
     * becomes the widget's cells (saved with its item) and the frame snaps back onto it.
     */
    private final class FrameResizeFrame extends WidgetResizeFrame {
        private static final int HANDLE_SIZE_DP = 24;

        private final WidgetFrameLayout widget;
        private final CellLayout cellLayout;
        private final Rect padding;
        private final int handleSize;
        private boolean leftHandle;
        private boolean rightHandle;
        private boolean topHandle;
        private boolean bottomHandle;
        private int startX;
        private int startY;
        private int startWidth;
        private int startHeight;

        FrameResizeFrame(WidgetFrameLayout widget, CellLayout cellLayout, Rect padding) {
            super(DragLayer.this.getContext());
            this.widget = widget;
            this.cellLayout = cellLayout;
            this.padding = padding != null ? padding : new Rect();
            handleSize = (int) Math.ceil(getResources().getDisplayMetrics().density * HANDLE_SIZE_DP);
            setBackgroundResource(R.drawable.widget_resize_frame_holo);
            addHandle(R.drawable.widget_resize_handle_left, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addHandle(R.drawable.widget_resize_handle_right, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            addHandle(R.drawable.widget_resize_handle_top, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            addHandle(R.drawable.widget_resize_handle_bottom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // The widget's own cells stay free while it is resized.
            cellLayout.markCellsAsUnoccupiedForView(widget);
        }

        private void addHandle(int resId, int gravity) {
            ImageView handle = new ImageView(getContext());
            handle.setImageResource(resId);
            addView(handle, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
        }

        @Override
        public boolean handleTouchAt(int x, int y) {
            int zone = 2 * handleSize;
            leftHandle = x < zone;
            rightHandle = x > getWidth() - zone;
            topHandle = y < zone;
            bottomHandle = y > getHeight() - zone;
            DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
            startX = lp.x;
            startY = lp.y;
            startWidth = lp.width;
            startHeight = lp.height;
            return leftHandle || rightHandle || topHandle || bottomHandle;
        }

        /** Moves the grabbed edges; the frame keeps room for its handles and stays on screen. */
        @Override
        public void onDragResize(int dx, int dy) {
            DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
            int min = 4 * handleSize;
            if (leftHandle) {
                dx = Math.max(-startX, Math.min(dx, startWidth - min));
                lp.x = startX + dx;
                lp.width = startWidth - dx;
            } else if (rightHandle) {
                lp.width = Math.max(min, Math.min(startWidth + dx, DragLayer.this.getWidth() - startX));
            }
            if (topHandle) {
                dy = Math.max(-startY, Math.min(dy, startHeight - min));
                lp.y = startY + dy;
                lp.height = startHeight - dy;
            } else if (bottomHandle) {
                lp.height = Math.max(min, Math.min(startHeight + dy, DragLayer.this.getHeight() - startY));
            }
            requestLayout();
        }

        /** The end of a gesture: the widget takes the frame's cells. */
        @Override
        public void startResize() {
            commit();
            post(new Runnable() {
                @Override
                public void run() {
                    updateFrame(false);
                }
            });
        }

        @Override
        public void finishResize() {
            commit();
        }

        /**
         * Rounds the frame to whole cells (at least one, inside the grid), keeping the edges that
         * were not dragged, and moves the widget there if the CellLayout can make room.
         */
        private void commit() {
            CellLayout.LayoutParams clp = (CellLayout.LayoutParams) widget.getLayoutParams();
            DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
            int stepX = cellLayout.getCellWidth() + cellLayout.getWidthGap();
            int stepY = cellLayout.getCellHeight() + cellLayout.getHeightGap();
            // A span of n cells is n steps less one gap wide.
            int contentWidth = lp.width - 2 * handleSize + padding.left + padding.right
                    + cellLayout.getWidthGap();
            int contentHeight = lp.height - 2 * handleSize + padding.top + padding.bottom
                    + cellLayout.getHeightGap();
            int countX = cellLayout.getCountX();
            int countY = cellLayout.getCountY();
            int spanX = Math.max(1, Math.round(contentWidth / (float) stepX));
            int spanY = Math.max(1, Math.round(contentHeight / (float) stepY));
            int cellX = clp.cellX;
            int cellY = clp.cellY;
            if (leftHandle) {
                spanX = Math.min(spanX, clp.cellX + clp.cellHSpan);
                cellX = clp.cellX + clp.cellHSpan - spanX;
            } else {
                spanX = Math.min(spanX, countX - cellX);
            }
            if (topHandle) {
                spanY = Math.min(spanY, clp.cellY + clp.cellVSpan);
                cellY = clp.cellY + clp.cellVSpan - spanY;
            } else {
                spanY = Math.min(spanY, countY - cellY);
            }
            int[] direction = {
                    leftHandle ? -1 : (rightHandle ? 1 : 0), topHandle ? -1 : (bottomHandle ? 1 : 0) };
            if (cellLayout.createAreaForResize(cellX, cellY, spanX, spanY, widget, direction, true)) {
                clp.cellX = cellX;
                clp.cellY = cellY;
                clp.cellHSpan = spanX;
                clp.cellVSpan = spanY;
                if (widget.getTag() instanceof ItemInfo) {
                    ItemInfo info = (ItemInfo) widget.getTag();
                    info.spanX = spanX;
                    info.spanY = spanY;
                    LauncherModel.saveItemPosition(getContext(), info, info.container, info.screen,
                            cellX, cellY);
                }
                widget.requestLayout();
            }
        }

        /** Puts the frame around the widget, less the padding, one handle size outside it. */
        @Override
        public void updateFrame(boolean animate) {
            DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
            int[] loc = { widget.getLeft(), widget.getTop() };
            getLocationInDragLayer((View) widget.getParent(), loc);
            lp.x = loc[0] - handleSize + padding.left;
            lp.y = loc[1] - handleSize + padding.top;
            lp.width = widget.getWidth() + 2 * handleSize - padding.left - padding.right;
            lp.height = widget.getHeight() + 2 * handleSize - padding.top - padding.bottom;
            requestLayout();
        }
    }

    // ---- Drop animations ----

    /**
     * Animates the drag view from the rect from to the rect to (both its top left corner, in this
     * layer's coordinates), to the final alpha and scale. A negative duration is chosen by the
     * distance. motion and alpha interpolate the way and the fading; without both, all of it eases
     * out. onComplete runs at the end; then endStyle ANIMATION_END_DISAPPEAR removes the view and
     * ends a drag waiting for this animation. anchorView, if given, is followed while it scrolls.
     */
    public void animateView(final DragView view, final Rect from, final Rect to,
            final float finalAlpha, final float finalScaleX, final float finalScaleY, int duration,
            final TimeInterpolator motionInterpolator, final TimeInterpolator alphaInterpolator,
            final Runnable onComplete, final int animationEndStyle, final View anchorView) {
        if (duration < 0) {
            float dist = (float) Math.hypot(to.left - from.left, to.top - from.top);
            duration = DROP_ANIM_MAX_DURATION;
            if (dist < DROP_ANIM_MAX_DISTANCE) {
                duration = (int) (duration * cubicEaseOut.getInterpolation(dist / DROP_ANIM_MAX_DISTANCE));
            }
            duration = Math.max(duration, DROP_ANIM_MIN_DURATION);
        }
        if (dropAnim != null) {
            dropAnim.cancel();
        }
        view.cancelAnimation();
        dropView = view;

        final float initAlpha = view.getAlpha();
        final float initScaleX = view.getScaleX();
        final float initScaleY = view.getScaleY();
        final int width = view.getMeasuredWidth();
        final int height = view.getMeasuredHeight();
        // from is where the scaled view shows; its translation lies half the scaled-away size off.
        final float fromLeft = from.left + (initScaleX - 1f) * width / 2;
        final float fromTop = from.top + (initScaleY - 1f) * height / 2;
        final int anchorScrollX = anchorView != null ? anchorView.getScrollX() : 0;

        final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(duration);
        anim.setInterpolator(motionInterpolator == null || alphaInterpolator == null
                ? cubicEaseOut : null);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (Float) animation.getAnimatedValue();
                float motion = motionInterpolator == null ? percent
                        : motionInterpolator.getInterpolation(percent);
                float fade = alphaInterpolator == null ? percent
                        : alphaInterpolator.getInterpolation(percent);
                int anchorDelta = anchorView != null ? anchorScrollX - anchorView.getScrollX() : 0;
                view.setTranslationX(fromLeft + (to.left - fromLeft) * motion + anchorDelta);
                view.setTranslationY(fromTop + (to.top - fromTop) * motion);
                view.setScaleX(initScaleX + (finalScaleX - initScaleX) * percent);
                view.setScaleY(initScaleY + (finalScaleY - initScaleY) * percent);
                view.setAlpha(initAlpha + (finalAlpha - initAlpha) * fade);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (dropAnim == anim) {
                    dropAnim = null;
                    dropView = null;
                }
                if (onComplete != null) {
                    onComplete.run();
                }
                if (animationEndStyle == ANIMATION_END_DISAPPEAR) {
                    if (dragController != null) {
                        dragController.onDeferredEndDrag(view);
                    } else {
                        view.remove();
                    }
                }
            }
        });
        dropAnim = anim;
        anim.start();
    }

    /** Whether a drop animation is running on the view. */
    boolean isAnimating(DragView view) {
        return view != null && view == dropView && dropAnim != null && dropAnim.isStarted();
    }

    // ---- Coordinates ----

    /**
     * Maps a point in the descendant's coordinates (coord, in place) into this layer's, through
     * every transform on the way; returns the product of their scales.
     */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        float scale = 1.0f;
        float[] pt = { coord[0], coord[1] };
        descendant.getMatrix().mapPoints(pt);
        scale *= descendant.getScaleX();
        pt[0] += descendant.getLeft();
        pt[1] += descendant.getTop();
        ViewParent parent = descendant.getParent();
        while (parent instanceof View && parent != this) {
            View view = (View) parent;
            view.getMatrix().mapPoints(pt);
            scale *= view.getScaleX();
            pt[0] += view.getLeft() - view.getScrollX();
            pt[1] += view.getTop() - view.getScrollY();
            parent = view.getParent();
        }
        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }

    /** The same as getDescendantCoordRelativeToSelf: loc is a point in the view's coordinates. */
    public float getLocationInDragLayer(View view, int[] loc) {
        return getDescendantCoordRelativeToSelf(view, loc);
    }

    /**
     * The descendant's rect in this layer's coordinates: its top left corner mapped here, with its
     * unscaled size. Returns its scale on screen.
     */
    public float getDescendantRectRelativeToSelf(View descendant, Rect r) {
        tmpXY[0] = 0;
        tmpXY[1] = 0;
        float scale = getDescendantCoordRelativeToSelf(descendant, tmpXY);
        r.set(tmpXY[0], tmpXY[1], tmpXY[0] + descendant.getWidth(), tmpXY[1] + descendant.getHeight());
        return scale;
    }

    /** The same as getDescendantRectRelativeToSelf. */
    public float getDescendantRectScale(View descendant, Rect r) {
        return getDescendantRectRelativeToSelf(descendant, r);
    }

    /** The same as getDescendantRectRelativeToSelf. */
    public float getChildRect(View descendant, Rect r) {
        return getDescendantRectRelativeToSelf(descendant, r);
    }

    /** Where the view shows inside this layer, from the window positions of both, at its measured size. */
    public void getViewRectRelativeToSelf(View v, Rect r) {
        int[] loc = new int[2];
        getLocationInWindow(loc);
        int x = loc[0];
        int y = loc[1];
        v.getLocationInWindow(loc);
        int left = loc[0] - x;
        int top = loc[1] - y;
        r.set(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
    }
}
