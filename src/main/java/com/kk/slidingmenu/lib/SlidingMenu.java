package com.kk.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Holds the content view above the menu (the behind view). The menu slides in from the left
 * edge and pushes the content to the right, leaving a strip of the content (the behind offset)
 * in view. It opens by a rightward drag that starts at the left edge, or by showMenu/toggle; it
 * closes by a leftward drag, a tap on the visible strip of content, or showContent/toggle.
 */
public class SlidingMenu extends ViewGroup {

    /**
     * False while the menu is being dragged or animated, true otherwise. Sidebar tools ignore
     * clicks while it is false. Static because the tools have no reference to the menu; true by
     * default so that tools hosted outside a SlidingMenu keep working.
     */
    public static boolean a = true;

    /** Called once the menu has come fully open. */
    public interface OnOpenedListener {
        void onOpened();
    }

    /** Called once the menu has closed and the content fills the view again. */
    public interface OnClosedListener {
        void onClosed();
    }

    private static final int MAX_DURATION = 250;

    private View menu;
    private View content;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;

    /** Width in pixels of the content strip left in view while the menu is open. */
    private int behindOffset;
    /** Width of the left band, in pixels, from which a drag may open the menu. */
    private final int edgeWidth;
    private final int touchSlop;
    private final int minFlingVelocity;

    private boolean slidingEnabled = true;
    /** The state the menu is in or moving to. */
    private boolean menuShowing;
    /** The state last reported to the listeners. */
    private boolean notifiedShowing;
    /** How far the content is pushed right, from 0 (closed) to the menu width (open). */
    private float offset;

    private ValueAnimator animator;
    private VelocityTracker velocityTracker;
    private boolean dragging;
    /** The current touch may become a drag (it started at the edge, or the menu is open). */
    private boolean dragAllowed;
    private float downX;
    private float downY;
    private float dragStartOffset;

    public SlidingMenu(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        behindOffset = (int) (80 * density);
        edgeWidth = (int) (48 * density);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    /** Sets the menu (behind view). A null menu leaves the content alone and unmovable. */
    public void setMenu(View v) {
        if (menu != null) {
            removeView(menu);
        }
        menu = v;
        if (v != null) {
            detach(v);
            addView(v, 0);
        }
        if (v == null && menuShowing) {
            showContent(false);
        }
    }

    /** Sets the content (above view), which fills this view while the menu is closed. */
    public void setContent(View v) {
        if (content != null) {
            removeView(content);
        }
        content = v;
        if (v != null) {
            detach(v);
            addView(v);
        }
    }

    private static void detach(View v) {
        ViewParent parent = v.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(v);
        }
    }

    /** Sets the width in pixels of the content left in view while the menu is open. */
    public void setBehindOffset(int px) {
        behindOffset = px;
        requestLayout();
    }

    /** Turns dragging on or off; showMenu, showContent and toggle still work. */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    /** True while the menu is open or opening. */
    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        showMenu(true);
    }

    /** Opens the menu, sliding it in when animate is true. Does nothing without a menu. */
    public void showMenu(boolean animate) {
        if (menu != null) {
            moveTo(true, animate);
        }
    }

    public void showContent() {
        showContent(true);
    }

    /** Closes the menu, sliding it out when animate is true. */
    public void showContent(boolean animate) {
        moveTo(false, animate);
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (menuShowing) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    /**
     * Moves the content to the open or closed position. Before the first layout, or without
     * animation, it jumps there at once.
     */
    private void moveTo(boolean open, boolean animate) {
        menuShowing = open;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        float target = open ? getMenuWidth() : 0;
        if (!animate || getWidth() == 0 || offset == target) {
            setOffset(target);
            a = true;
            notifyState();
            return;
        }
        int duration = (int) (MAX_DURATION * Math.abs(target - offset) / Math.max(1, getMenuWidth()));
        a = false;
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(Math.max(1, Math.min(MAX_DURATION, duration)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    animator = null;
                    a = true;
                    notifyState();
                }
            }
        });
        animator.start();
    }

    private void notifyState() {
        if (notifiedShowing == menuShowing) {
            return;
        }
        notifiedShowing = menuShowing;
        if (menuShowing) {
            if (openedListener != null) {
                openedListener.onOpened();
            }
        } else if (closedListener != null) {
            closedListener.onClosed();
        }
    }

    /** Pushes the content right by the offset, with the menu's right edge following it. */
    private void setOffset(float value) {
        offset = value;
        if (content != null) {
            content.setTranslationX(value);
        }
        if (menu != null) {
            menu.setTranslationX(value - getMenuWidth());
            menu.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
        if (menu != null) {
            int menuWidth = Math.max(0, width - behindOffset);
            menu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        if (content != null) {
            content.layout(0, 0, r - l, height);
        }
        if (menu != null) {
            menu.layout(0, 0, getMenuWidth(), height);
        }
        // A new size (rotation, new offset) puts a resting menu back at its end position.
        if (animator == null && !dragging) {
            setOffset(menuShowing ? getMenuWidth() : 0);
        }
    }

    /**
     * Watches the touches meant for the children: takes over a horizontal drag that may open or
     * close the menu, and every touch on the content strip while the menu is open.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (menu == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // While open, the content strip only serves to close the menu.
                return menuShowing && ev.getX() >= offset;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (menu == null) {
            return false;
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return dragAllowed || (menuShowing && ev.getX() >= offset);
            case MotionEvent.ACTION_MOVE:
                if (checkDragStart(ev)) {
                    float target = dragStartOffset + ev.getX() - downX;
                    setOffset(Math.max(0, Math.min(getMenuWidth(), target)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    boolean open;
                    if (Math.abs(velocity) > minFlingVelocity) {
                        open = velocity > 0;
                    } else {
                        open = offset > getMenuWidth() / 2f;
                    }
                    endTouch();
                    moveTo(open, true);
                } else {
                    // A tap on the content strip closes the menu.
                    if (menuShowing && ev.getX() >= offset) {
                        showContent();
                    }
                    endTouch();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endTouch();
                    moveTo(menuShowing, true);
                } else {
                    endTouch();
                }
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent ev) {
        if (animator != null && slidingEnabled) {
            // A touch during the slide stops the menu where it is, ready to be dragged.
            animator.cancel();
            animator = null;
            a = true;
        }
        downX = ev.getX();
        downY = ev.getY();
        dragStartOffset = offset;
        dragging = false;
        dragAllowed = slidingEnabled && (offset > 0 || downX <= edgeWidth);
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.clear();
        velocityTracker.addMovement(ev);
    }

    /**
     * Starts a drag once the touch has moved past the slop, mostly sideways, in a direction
     * that can move the menu: right from the closed state, left from the open one.
     */
    private boolean checkDragStart(MotionEvent ev) {
        if (dragging) {
            return true;
        }
        if (!dragAllowed) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            boolean closed = dragStartOffset <= 0;
            if ((closed && dx > 0) || (!closed && (dx < 0 || dragStartOffset < getMenuWidth()))) {
                dragging = true;
                a = false;
                // The drag starts where the slop ends, so the content does not jump.
                downX += dx > 0 ? touchSlop : -touchSlop;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
            dragAllowed = false;
        }
        return false;
    }

    private void endTouch() {
        boolean wasDragging = dragging;
        if (dragging) {
            a = true;
        }
        dragging = false;
        dragAllowed = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        if (!wasDragging && animator == null && offset != (menuShowing ? getMenuWidth() : 0)) {
            // A touch that stopped the slide without dragging lets it run on to its end.
            moveTo(menuShowing, true);
        }
    }
}
