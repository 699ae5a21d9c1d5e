/*
 * Lays the adapter's children out on pages of 16 cells placed side by side in one scrolling strip,
 * and runs three touch modes from shared fields: page swipes with fling, item drags after a long
 * press, and taps. onDown records the start and posts longPressRunnable. Moving past touchSlop
 * turns the gesture into a page drag; if the runnable fires first, an item drag starts instead.
 * During an item drag, dropIndex follows the finger and cellOf shifts the other cells, while
 * pausing near a side posts edgeRunnable to change page. Any adapter change rebuilds every child.
 */
package com.kk.draggablegridviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * The adapter's views in a grid of COLUMNS x ROWS cells per page, the pages side by side and
 * swiped a page at a time. Long-pressing a cell picks its view up; it follows the finger while the
 * other cells make room, and holding it at the left or right edge turns the page. Dropping it on
 * another cell calls the OnRearrangeListener with the old and the new position; the listener
 * moves the item in the adapter's data and notifies the adapter, which rebuilds the grid.
 */
public class DraggableGridViewPager extends ViewGroup {

    public static final int COLUMNS = 4;
    public static final int ROWS = 4;

    /**
     * Milliseconds the dragged item must stay in an edge zone before the page turns, and again
     * between further turns while it stays there.
     */
    private static final int EDGE_DELAY = 600;
    private static final int SCROLL_DURATION = 300;

    /** Calls on page changes; every method does nothing unless overridden. */
    public interface OnPageChangeListener {
        default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        default void onPageSelected(int position) {
        }

        default void onPageScrollStateChanged(int state) {
        }
    }

    public interface OnRearrangeListener {
        void onRearrange(int oldIndex, int newIndex);
    }

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter adapter;
    /**
     * Both callbacks rebuild the whole grid, so the adapter notification that follows a rearrange
     * is what shows the new order.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    private OnPageChangeListener pageChangeListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    private OnRearrangeListener rearrangeListener;

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;

    private int cellWidth;
    private int cellHeight;
    private int currentPage;
    private int scrollState = SCROLL_STATE_IDLE;

    /**
     * Down time of the last handled ACTION_DOWN. The same down can reach both
     * onInterceptTouchEvent and onTouchEvent, and this field lets onDown run once per gesture.
     */
    private long lastDownTime = -1;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean pageDragging;
    /**
     * Child under the initial touch, or -1. It is cleared once the finger moves past touchSlop, so
     * the UP is not taken as a tap.
     */
    private int touchedIndex = -1;
    /** The picked-up position and the cell it would be dropped on, or -1. */
    private int dragIndex = -1;
    private int dropIndex = -1;
    /**
     * Touch point minus the picked view's left and top, in content coordinates, so the view keeps
     * the same spot under the finger.
     */
    private float dragOffsetX;
    private float dragOffsetY;
    /**
     * -1 for the left zone, 1 for the right, 0 for neither; the edge timer is only reset when this
     * changes.
     */
    private int edgeDirection;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // touchedIndex still names the item under the ACTION_DOWN, because any move past
            // touchSlop removes this callback first.
            startDrag(touchedIndex);
        }
    };

    private final Runnable edgeRunnable = new Runnable() {
        @Override
        public void run() {
            if (dragIndex >= 0 && edgeDirection != 0) {
                // setCurrentItem clamps, so on the first or last page the page stays where it is.
                // The runnable re-posts itself every EDGE_DELAY until the finger leaves the zone
                // or the drag ends.
                setCurrentItem(currentPage + edgeDirection, true);
                postDelayed(this, EDGE_DELAY);
            }
        }
    };

    public DraggableGridViewPager(Context context) {
        this(context, null);
    }

    public DraggableGridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        // Required for getChildDrawingOrder to be used, which is what puts the dragged view on
        // top.
        setChildrenDrawingOrderEnabled(true);
    }

    /** Shows the adapter's views and follows its changes. */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            // Unregistering the previous adapter stops its changes from rebuilding this grid.
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        rebuild();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** Called on a tap on a cell; the parent argument is null. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Called when a cell is picked up, before it is dragged; the parent argument is null. */
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        rearrangeListener = listener;
    }

    public int getPageCount() {
        int count = getChildCount();
        // Ceiling of the child count over 16, and at least 1: 0 children give 1 page, 16 give 1,
        // 17 give 2.
        return Math.max(1, (count + COLUMNS * ROWS - 1) / (COLUMNS * ROWS));
    }

    public int getCurrentItem() {
        return currentPage;
    }

    /** Shows the page (clamped to the pages there are), scrolling to it when smooth. */
    public void setCurrentItem(int page, boolean smooth) {
        // Clamped to 0 through pages minus 1, so 5 with 3 pages becomes 2. dx is measured from the
        // current scroll, so a scroll already under way is retargeted.
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        int dx = page * getWidth() - getScrollX();
        if (smooth && dx != 0) {
            setScrollState(SCROLL_STATE_SETTLING);
            scroller.startScroll(getScrollX(), 0, dx, 0, SCROLL_DURATION);
            invalidate();
        } else {
            scroller.abortAnimation();
            scrollTo(page * getWidth(), 0);
            setScrollState(SCROLL_STATE_IDLE);
        }
        // onPageSelected fires as soon as the target changes, before a smooth scroll ends, and not
        // at all when the page stays the same.
        if (page != currentPage) {
            currentPage = page;
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(page);
            }
        }
    }

    private void rebuild() {
        // The old children are kept so the adapter can reuse the view at the same position as its
        // convertView.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < old.length ? old[i] : null, this);
            child.setTranslationX(0);
            child.setTranslationY(0);
            addView(child);
        }
        // When removals leave the current page beyond the end, jump to the last page without
        // animation.
        if (currentPage >= getPageCount()) {
            setCurrentItem(getPageCount() - 1, false);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Cells split the padded area evenly and drop any remainder: 1085 px wide with no padding
        // gives 271 px cells.
        cellWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        cellHeight = (height - getPaddingTop() - getPaddingBottom()) / ROWS;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int cell = cellOf(i);
            int page = cell / (COLUMNS * ROWS);
            int inPage = cell % (COLUMNS * ROWS);
            // Page p starts at p * getWidth(), and padding is applied inside each page.
            int left = page * getWidth() + getPaddingLeft() + (inPage % COLUMNS) * cellWidth;
            int top = getPaddingTop() + (inPage / COLUMNS) * cellHeight;
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
        if (changed && scroller.isFinished()) {
            scrollTo(currentPage * getWidth(), 0);
        }
    }

    /** The cell where child i is shown: its own, or moved by one to make room for the dragged one. */
    private int cellOf(int i) {
        // With no drag, or for the dragged item itself, a child keeps its own cell; the dragged
        // view is shown elsewhere through its translation.
        if (dragIndex < 0 || dropIndex < 0 || i == dragIndex) {
            return i;
        }
        // When dragging forward, the items up to the target shift back one: dragging 2 to 5 puts
        // items 3, 4 and 5 in cells 2, 3 and 4, which frees cell 5.
        if (dragIndex < dropIndex && i > dragIndex && i <= dropIndex) {
            return i - 1;
        }
        // When dragging backward, the items shift forward: dragging 5 to 2 puts items 2, 3 and 4
        // in cells 3, 4 and 5, which frees cell 2.
        if (dropIndex < dragIndex && i >= dropIndex && i < dragIndex) {
            return i + 1;
        }
        return i;
    }

    /** The position of the cell under (x, y) in view coordinates, clamped to the last item; -1 if none. */
    private int cellAt(float x, float y) {
        if (cellWidth <= 0 || cellHeight <= 0 || getChildCount() == 0 || x < 0) {
            return -1;
        }
        float contentX = x + getScrollX();
        // With width 1080, scrollX 1080 and x 100, contentX is 1180, which gives page 1 and pageX
        // 100 minus the left padding.
        int page = (int) (contentX / getWidth());
        float pageX = contentX - page * getWidth() - getPaddingLeft();
        float pageY = y - getPaddingTop();
        int column = (int) (pageX / cellWidth);
        int row = (int) (pageY / cellHeight);
        if (pageX < 0 || pageY < 0 || column >= COLUMNS || row >= ROWS) {
            return -1;
        }
        int position = page * COLUMNS * ROWS + row * COLUMNS + column;
        // Positions past the last item map to the last one, so dropping on empty trailing cells
        // moves the item to the end.
        return Math.min(position, getChildCount() - 1);
    }

    /** The item whose view is under (x, y), or -1. */
    private int itemAt(float x, float y) {
        float contentX = x + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The dragged view is drawn last, above the others.
        if (dragIndex < 0 || dragIndex >= childCount) {
            return i;
        }
        // The last drawing slot gets the dragged child, and later slots shift up by one to fill
        // its gap: with 4 children and item 1 dragged, the order is 0, 2, 3, 1.
        if (i == childCount - 1) {
            return dragIndex;
        }
        return i >= dragIndex ? i + 1 : i;
    }

    private void startDrag(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        View child = getChildAt(index);
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(null, child, index, adapter.getItemId(index));
        }
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        getParent().requestDisallowInterceptTouchEvent(true);
        dragIndex = index;
        dropIndex = index;
        // downX and downY come from the ACTION_DOWN that began the long press; adding getScrollX
        // converts them to content coordinates, matching child.getLeft().
        dragOffsetX = downX + getScrollX() - child.getLeft();
        dragOffsetY = downY - child.getTop();
        child.setScaleX(1.2f);
        child.setScaleY(1.2f);
        child.setAlpha(0.8f);
        invalidate();
    }

    private void moveDrag(float x, float y) {
        View child = getChildAt(dragIndex);
        // Translation is the wanted position minus the laid-out one. cellOf keeps the dragged
        // child in its own cell, so its left stays fixed while the other cells shift.
        child.setTranslationX(x + getScrollX() - dragOffsetX - child.getLeft());
        child.setTranslationY(y - dragOffsetY - child.getTop());
        int target = cellAt(x, y);
        if (target >= 0 && target != dropIndex) {
            dropIndex = target;
            requestLayout();
        }
        // The edge zone is a quarter cell when that exceeds touchSlop: 270 px cells give 67 px
        // zones at each side.
        int edge = Math.max(touchSlop, cellWidth / 4);
        int direction = x < edge ? -1 : x > getWidth() - edge ? 1 : 0;
        // Restarting the timer only when the zone changes means staying in one zone turns pages
        // every EDGE_DELAY rather than on every move.
        if (direction != edgeDirection) {
            edgeDirection = direction;
            removeCallbacks(edgeRunnable);
            if (direction != 0) {
                postDelayed(edgeRunnable, EDGE_DELAY);
            }
        }
    }

    private void endDrag(boolean drop) {
        removeCallbacks(edgeRunnable);
        edgeDirection = 0;
        int from = dragIndex;
        int to = dropIndex;
        View child = getChildAt(from);
        child.setScaleX(1f);
        child.setScaleY(1f);
        child.setAlpha(1f);
        child.setTranslationX(0);
        child.setTranslationY(0);
        dragIndex = -1;
        dropIndex = -1;
        requestLayout();
        // A cancelled drag, or one dropped on its start cell, reports nothing.
        if (drop && to >= 0 && to != from && rearrangeListener != null) {
            rearrangeListener.onRearrange(from, to);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taps and long presses on the cells reach the cells' own listeners only through here.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pageDragging && dragIndex < 0 && Math.abs(ev.getX() - downX) > touchSlop) {
                    startPageDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                break;
        }
        // Once this returns true, the child under the finger gets ACTION_CANCEL and the later
        // events go to onTouchEvent.
        return pageDragging || dragIndex >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragIndex >= 0) {
                    moveDrag(ev.getX(), ev.getY());
                } else {
                    // Movement beyond touchSlop in either direction cancels the pending long press
                    // and the tap, but only horizontal movement also starts a page drag.
                    if (!pageDragging && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                        removeCallbacks(longPressRunnable);
                        touchedIndex = -1;
                        if (Math.abs(ev.getX() - downX) > touchSlop) {
                            startPageDrag();
                        }
                    }
                    if (pageDragging) {
                        int max = (getPageCount() - 1) * getWidth();
                        // lastX minus the current x reverses the finger's motion, so moving 30 px
                        // left scrolls 30 px right; the result is clamped between the first and
                        // last pages.
                        int x = (int) (getScrollX() + lastX - ev.getX());
                        scrollTo(Math.max(0, Math.min(x, max)), 0);
                    }
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPressRunnable);
                if (dragIndex >= 0) {
                    endDrag(true);
                } else if (pageDragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    // Without a fling, the scroll settles on the nearest page: scrollX 700 with
                    // width 1080 rounds to page 1.
                    int page = Math.round((float) getScrollX() / Math.max(1, getWidth()));
                    // A fast enough fling turns one page from currentPage in its direction however
                    // far the strip was dragged; setCurrentItem clamps at the ends.
                    if (Math.abs(velocity) > minFlingVelocity && Math.abs(ev.getX() - downX) > touchSlop) {
                        page = velocity < 0 ? currentPage + 1 : currentPage - 1;
                    }
                    pageDragging = false;
                    setCurrentItem(page, true);
                } else if (touchedIndex >= 0 && itemClickListener != null) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    itemClickListener.onItemClick(null, getChildAt(touchedIndex), touchedIndex, adapter.getItemId(touchedIndex));
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                if (dragIndex >= 0) {
                    endDrag(false);
                }
                if (pageDragging) {
                    pageDragging = false;
                    setCurrentItem(currentPage, true);
                }
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    private void onDown(MotionEvent ev) {
        if (ev.getDownTime() == lastDownTime) {
            // Already handled in onInterceptTouchEvent.
            return;
        }
        lastDownTime = ev.getDownTime();
        downX = lastX = ev.getX();
        downY = lastY = ev.getY();
        // A touch during a settling scroll stops the animation where it is and makes the gesture a
        // page drag at once, with no long press posted.
        pageDragging = !scroller.isFinished();
        if (pageDragging) {
            scroller.abortAnimation();
            setScrollState(SCROLL_STATE_DRAGGING);
        }
        touchedIndex = itemAt(downX, downY);
        removeCallbacks(longPressRunnable);
        if (touchedIndex >= 0 && !pageDragging) {
            postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
        }
    }

    private void startPageDrag() {
        removeCallbacks(longPressRunnable);
        touchedIndex = -1;
        pageDragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // During an item drag, a page scroll moves the content under a still finger, so the
            // view position and drop target are recomputed from the last finger position.
            if (dragIndex >= 0) {
                moveDrag(lastX, lastY);
            }
            postInvalidateOnAnimation();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (pageChangeListener != null && getWidth() > 0) {
            // page is the leftmost visible page and offset is the number of pixels into it:
            // scrollX 1620 with width 1080 gives page 1, offset 540 and fraction 0.5.
            int page = l / getWidth();
            int offset = l - page * getWidth();
            pageChangeListener.onPageScrolled(page, (float) offset / getWidth(), offset);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, a pending callback could start a drag or turn a page after the view is
        // detached.
        removeCallbacks(longPressRunnable);
        removeCallbacks(edgeRunnable);
        super.onDetachedFromWindow();
    }
}
