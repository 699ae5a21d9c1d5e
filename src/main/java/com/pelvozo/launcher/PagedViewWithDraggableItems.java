/*
 * Extends PagedView so that pages whose children can be long-pressed and dragged also support a
 * vertical pull on the app drawer. Child views report touches through onTouch and long presses
 * through onLongClick. handleTouchAction runs first in both onInterceptTouchEvent and onTouchEvent
 * and keeps the per-gesture flags touchDown, touchedView and longPressConsumed. A mostly vertical
 * move past the touch slop consumes the long press in checkDragStart, which blocks later long
 * presses and paging starts for that gesture. In touch state 5 a downward pull translates the
 * drawer container and search image by a damped offset, springs back on release and feeds the
 * fling detector.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.pelvozo.launcher.gesture.FlingDetector;
import com.pelvozo.launcher.setting.SettingsHelper;
import com.pelvozo.launcher.util.GestureConfig;
import com.pelvozo.launcher.util.LockPromptUtils;

/**
 * 可以在上面拖动图标的PagedView
 *
 */
public abstract class PagedViewWithDraggableItems extends PagedView implements View.OnLongClickListener,
        View.OnTouchListener, FlingDetector.OnFlingListener {

    /**
     * Gates both the drag-aware paging test in determineScrollingStart and the pull-down checks in
     * onInterceptTouchEvent; when false the base PagedView test is used.
     */
    protected boolean draggableItems = false;

    /**
     * Result of the topmost drawer page's canPullDown. It is refreshed only when the guarded check
     * in onInterceptTouchEvent runs, so otherwise it keeps the previous event's value.
     */
    boolean childAcceptsDrop;

    /**
     * True once this gesture has used its single long press or vertical drag start; cleared only
     * by resetDragState on ACTION_DOWN or detach.
     */
    private boolean longPressConsumed;

    private Launcher launcher;
    /**
     * Touch-down position recorded by onInterceptTouchEvent's ACTION_DOWN; onTouchEvent and
     * determineScrollingStartByAngle measure the pull from it.
     */
    private float downX;
    private float downY;

    /**
     * Ratio compared against the movement slope in determineScrollingStart and checkDragStart; it
     * stays 0 until setSlopeRatio is called.
     */
    private float dragSlope;

    /**
     * Static, so one switch affects every instance at once.
     */
    public static boolean dragEnabled = true;
    /**
     * Last damped pull distance applied to the drawer. It is reset to 0 on each ACTION_DOWN and is
     * the start point of the next translate animation.
     */
    private float dragOffset;
    private final FlingDetector gestureDetector;
    public PagedViewWithDraggableItems(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be a Launcher; any other context makes this cast throw
        // ClassCastException.
        launcher = (Launcher) context;
        gestureDetector = new FlingDetector();
        gestureDetector.setListener(this);
    }

    public PagedViewWithDraggableItems(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewWithDraggableItems(Context context) {
        this(context, null);
    }

    /**
     * Grants at most one long press per gesture: the first call after resetDragState returns true,
     * and every later call returns false until the next reset. The view argument is not used.
     */
    protected boolean tryStartLongPress(View v) {
        boolean rtnValue = !longPressConsumed;
        longPressConsumed = true;
        return rtnValue;
    }

    /**
     * Called on ACTION_DOWN and on detach so a new gesture never inherits the last one's consumed
     * long press or touched view.
     */
    private void resetDragState() {
        longPressConsumed = false;
        touchedView = null;
        touchDown = false;
    }

    private boolean touchDown;

    /**
     * Shared first step of both touch entry points. ACTION_DOWN starts a fresh gesture, and a move
     * outside touch state 1 checks for a vertical drag start until the long press is consumed.
     */
    private void handleTouchAction(MotionEvent ev) {
        final int action = ev.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;

        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                resetDragState();
                touchDown = true;
                break;

            case MotionEvent.ACTION_MOVE:
                switch (touchState) {
                    case 1:
                        break;

                    default:
                        if (!longPressConsumed && touchDown) {
                            checkDragStart(ev);
                        }
                        break;
                }

                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleTouchAction(ev);

        if (dragEnabled) {
            // The pull-down check runs only while this gesture is still down and unconsumed, items
            // are draggable and the drawer has children. It is skipped for the new-widgets content
            // of an AppsCustomizePagedView.
            if (!longPressConsumed && touchDown
                    && !(Launcher.newWidgetsEnabled && this instanceof AppsCustomizePagedView
                            && ((AppsCustomizePagedView) this).getContentType()
                                    == AppsCustomizePagedView.ContentType.NewWidgets)
                    && draggableItems && launcher.getDrawerContainer().getChildCount() > 0) {
                childAcceptsDrop = false;
                // The page examined is the last child below any overlay children: with 4 children
                // and 1 overlay child, getChildAt(4 - 1 - 1) reads index 2.
                int index = launcher.getDrawerContainer().getChildCount() - 1;
                View appsCustomizePaneView = launcher.getDrawerContainer().getChildAt(
                        index - launcher.getDrawerContainer().getOverlayChildCount());
                if (appsCustomizePaneView instanceof DrawerPrimaryPage) {
                    childAcceptsDrop = ((DrawerPrimaryPage) appsCustomizePaneView).canPullDown();
                } else if (appsCustomizePaneView instanceof DrawerSecondaryPage) {
                    childAcceptsDrop = ((DrawerSecondaryPage) appsCustomizePaneView).canPullDown();
                } else if (appsCustomizePaneView instanceof DrawerTertiaryPage) {
                    childAcceptsDrop = ((DrawerTertiaryPage) appsCustomizePaneView).canPullDown();
                } else {
                    // A top page of any other type leaves every decision to PagedView and skips
                    // the down-position recording below.
                    return super.onInterceptTouchEvent(ev);
                }

                // When the top page cannot be pulled down, the event is not intercepted here, so
                // the children keep receiving it.
                if (!childAcceptsDrop) {
                    return false;
                }
            }

            final int action = ev.getAction();
            final int actionCode = action & MotionEvent.ACTION_MASK;

            switch (actionCode) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    // A fresh gesture clears the previous pull offset and re-enables the live
                    // follow animation that onTouchEvent turns off on release.
                    dragOffset = 0;
                    pullAnimationEnabled = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!childAcceptsDrop) {
                        break;
                    }
                    // An upward move is not intercepted and stays with the children.
                    if ((ev.getY() - downY) < 0) {
                        return false;
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouchAction(ev);

        // Pull handling applies only in touch state 5; in any other state the event goes straight
        // to PagedView.
        if (dragEnabled && touchState == 5) {
            if (dragEnabled) {
                boolean result = false;
                final int action = ev.getAction();
                final int actionCode = action & MotionEvent.ACTION_MASK;
                switch (actionCode) {
                    case MotionEvent.ACTION_MOVE:
                        result = true;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        result = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release the container springs back from the current offset to 0 over
                        // 150 ms; a pull that showed the whole search image opens the app search.
                        if (searchImage != null && dragOffset >= searchImage.getHeight()) {
                            // This branch runs over 200 ms, and that duration is what makes
                            // animateOffset schedule the search image to be hidden.
                            animateOffset(dragOffset, 0, 200);
                            launcher.showAppSearch();
                        } else {
                            animateOffset(dragOffset, 0, 150);
                        }
                        // Turning off the follow animation here stops the result block below from
                        // starting another translate on top of the spring-back.
                        pullAnimationEnabled = false;
                        result = true;
                        break;
                    default:
                        break;
                }
                if (result) {
                    float y = ev.getY();

                    // Distance is measured from downY recorded at ACTION_DOWN; a pull above the
                    // start point is passed to PagedView.
                    float offset = y - downY;

                    if (offset < 0) {
                        return super.onTouchEvent(ev);
                    }

                    // Square-root damping makes the drawer lag behind the finger: a 100 px pull
                    // moves it 50 px and a 400 px pull moves it 100 px. Distances of 1 px or less
                    // are used unchanged.
                    if (offset > 1) {
                        offset = (float) Math.sqrt(offset) * 5;
                    }

                    if (pullAnimationEnabled) {
                        // Each move animates over 30 ms from the last offset to the new one, so
                        // the drawer follows the finger.
                        animateOffset(dragOffset, offset, 30);
                    }
                    dragOffset = offset;
                    // Only events that reach this point go to the fling detector, so flings are
                    // seen only during a downward pull in state 5.
                    gestureDetector.onTouchEvent(ev);
                    return true;

                }
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Translates the drawer container between two vertical offsets and keeps the end position
     * through fill-after. The search image is looked up once from the drawer root, cached, and
     * given the same animation. The 200 ms release-to-search call hides it afterwards, and every
     * other duration makes it visible.
     */
    private void animateOffset(float from, float to, int duration) {
        TranslateAnimation ta = new TranslateAnimation(0, 0, from, to);
        ta.setDuration(duration);
        ta.setFillAfter(true);
        launcher.getDrawerContainer().startAnimation(ta);
        if (searchImage == null) {
            searchImage = (ImageView) launcher.getDrawerRoot().findViewById(
                    R.id.down_search_image_id);
        }

        if (searchImage != null) {
            // Cleared on each call so the delayed fallback below can tell whether the end listener
            // has already hidden the image.
            hideRequested = false;
            searchImage.startAnimation(ta);

            if (duration == 200) {
                ta.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hideRequested = true;
                        searchImage.setVisibility(View.INVISIBLE);
                    }
                });
                // Fallback hide 150 ms later; it is skipped if onAnimationEnd already ran and set
                // hideRequested.
                Runnable hideSearch = new Runnable() {
                    @Override
                    public void run() {
                        if (!hideRequested) {
                            searchImage.setVisibility(View.INVISIBLE);
                        }
                    }
                };
                Handler handler = launcher.getWindow().getDecorView()
                        .getHandler();
                handler.removeCallbacks(hideSearch);
                handler.postDelayed(hideSearch, 150);
            } else {
                searchImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private ImageView searchImage;
    private View touchedView;
    private boolean hideRequested = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Recorded so checkDragStart has a view to start the drag on; returning false lets the
        // child handle the touch as usual.
        touchedView = v;
        touchDown = true;
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Long presses are refused outside touch mode and while a page change is pending, that is,
        // while nextPage is not -1.
        if (!v.isInTouchMode()) {
            return false;
        }

        if (nextPage != -1) {
            return false;
        }

        boolean handled = false;
        if (!Launcher.getInstance().isWorkspaceLocked()) {
            if (!launcher.isDraggingEnabled()) {
                return false;
            }

            boolean gfState = SettingsHelper.LauncherSettings.isLongPressLocked(launcher);

            boolean cbState = SettingsHelper.LauncherSettings.isLongPressUnlockGranted(launcher);
            // With long press locked in settings and no unlock granted, only the unlock prompt is
            // shown and the long press is reported as unhandled.
            if (gfState && !cbState) {
                LockPromptUtils.showUnlockPrompt(launcher, launcher.lockPromptTarget);
            } else {
                handled = tryStartLongPress(v);
            }
        }
        return handled;
    }

    @Override
    protected final void determineScrollingStart(MotionEvent ev) {
        if (longPressConsumed) {
            return;
        }

        // Without draggable items, or with at most one page, the plain PagedView test is used.
        if (!draggableItems || getChildCount() <= 1) {
            super.determineScrollingStart(ev);
            return;
        }

        final int pointerIndex = ev.findPointerIndex(activePointerId);
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        final int xDiff = (int) Math.abs(x - downMotionX);
        final int yDiff = (int) Math.abs(y - downMotionY);

        boolean xPaged = xDiff > PagedViewWithDraggableItems.this.touchSlop;
        boolean yPaged = yDiff > PagedViewWithDraggableItems.this.touchSlop;

        // Horizontal over vertical distance: xDiff 30 and yDiff 10 give 3. With yDiff 0 the float
        // division gives Infinity, or NaN when xDiff is also 0, and NaN fails every comparison.
        float slope = (float) xDiff / (float) yDiff;
        boolean xMovedEnough = xPaged && slope > PagedViewWithDraggableItems.this.dragSlope;

        // State 1 is set when the motion is steep enough horizontally past the touch slop, or when
        // only x has passed the touch slop.
        if (xMovedEnough || (xPaged && !yPaged)) {
            touchState = 1;
        }
    }

    /**
     * Starts a vertical drag when the move passes the touch slop vertically and its
     * vertical/horizontal slope beats dragSlope; for example yDiff 40 and xDiff 10 give slope 4.
     * The gesture's long press is then consumed, which stops further paging starts and long
     * presses. If allowLongPress was still set, any pending long press on the current page is
     * cancelled too.
     */
    protected void checkDragStart(MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        final int xDiff = (int) Math.abs(x - downMotionX);
        final int yDiff = (int) Math.abs(y - downMotionY);

        final int slopX = touchSlop;

        boolean yPaged = yDiff > slopX;

        float slope = (float) yDiff / (float) xDiff;

        boolean yMovedEnough = slope > dragSlope;
        // touchedView is set only by onTouch, so a drag never starts unless a child has reported
        // the touch.
        if (yMovedEnough && yPaged && touchedView != null) {
            tryStartLongPress(touchedView);
            if (allowLongPress) {
                allowLongPress = false;
                View v = getPageAt(currentPage);
                if (v != null) {
                    v.cancelLongPress();
                }
            }
        }
    }

    public final void setSlopeRatio(float ratio) {
        dragSlope = ratio;
    }

    @Override
    protected void onDetachedFromWindow() {
        resetDragState();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onFling(int dir) {
        if (dragEnabled) {
            if (touchState == 5) {
                switch (dir) {
                    // Only direction 4 has an action; other directions are ignored.
                    case 4:
                        GestureConfig.performSwipeDownAction(launcher);
                        break;
                }
            }
        }
    }

    @Override
    protected final void determineScrollingStartByAngle(MotionEvent ev) {
        if (!dragEnabled) {
            return;
        }
        final float x = ev.getX() - downX;
        final float y = ev.getY() - downY;
        final float xOffset = Math.abs(x);
        final float yOffset = Math.abs(y);
        if (Float.compare(yOffset, 0) == 0) {
            return;
        }
        // angle between the movement and the vertical axis
        final float tan = (float) Math.atan(xOffset / yOffset);
        // Moving past the touch slop on either axis cancels any pending long press on the current
        // page.
        if (xOffset > touchSlop || yOffset > touchSlop) {
            cancelCurrentPageLongPress();
        }

        boolean invalid = false;
        // movements more than 60 degrees off the vertical axis are ignored
        if (tan > ANGLE_60) {
            invalid = true;
        } else if (tan > ANGLE_30) {
            // between 30 and 60 degrees the touch slop is scaled up
            super.determineScrollingStart(ev, 1 + 4 * (float) Math.sqrt((tan - ANGLE_30) / ANGLE_30));
            return;
        }
        if (!invalid) {
            super.determineScrollingStartByAngle(ev);
        }
    }

    /**
     * Radian values of 30 and 60 degrees (pi/6 and pi/3), compared with the atan result.
     */
    private static final float ANGLE_30 = 0.5235988F;
    private static final float ANGLE_60 = 1.0471976F;
}
