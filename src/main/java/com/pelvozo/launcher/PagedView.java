package com.pelvozo.launcher;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A pager of full-size pages laid out side by side, with touch scrolling, flings that snap to a
 * page, and lazily loaded page content. A subclass that shows loaded content builds its pages in
 * syncPages and fills one page in loadPageContent; the pages around the current one (the prefetch
 * window) are filled and the others dropped as the user scrolls. Content loading starts once
 * prepareLayout has been called.
 * <p>
 * Page i is getPageView(i), the child at reversePageIndex(i); the pages are laid out in page
 * order whatever the child order.
 */
public abstract class PagedView extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {

    protected static final int INVALID_PAGE = -1;
    protected static final int INVALID_POINTER = -1;

    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;
    /** A vertical gesture (pull or swipe) that a subclass handles. */
    protected static final int TOUCH_STATE_GESTURE = 5;

    protected static final int PAGE_SNAP_ANIMATION_DURATION = 550;
    private static final int MIN_LENGTH_FOR_FLING = 25;
    private static final float SIGNIFICANT_MOVE_THRESHOLD = 0.4f;
    private static final float RETURN_TO_ORIGINAL_PAGE_THRESHOLD = 0.33f;
    private static final float OVERSCROLL_DAMP_FACTOR = 0.14f;
    // Velocities in dp per second.
    private static final int FLING_THRESHOLD_VELOCITY = 500;
    private static final int MIN_SNAP_VELOCITY = 1500;
    private static final int MIN_FLING_VELOCITY = 250;

    protected int currentPage;
    protected int nextPage = INVALID_PAGE;
    protected int touchState = TOUCH_STATE_REST;
    protected int touchSlop;
    /** The scroll position along the paging axis, before clamping to the pages. */
    protected int unboundedScrollX;
    protected int activePointerId = INVALID_POINTER;

    protected int cellCountX;
    protected int cellCountY;
    protected int contentPaddingLeft;
    protected int contentPaddingTop;
    protected int contentPaddingRight;
    protected int contentPaddingBottom;

    protected float smoothingTime;
    protected float touchX;
    protected float downMotionX;
    protected float downMotionY;

    /** Set by a subclass that moves the scroll itself in computeScroll while a finger drags. */
    protected boolean deferScrollUpdate;
    protected boolean usePagingTouchSlop = true;
    protected boolean allowLongPress = true;
    protected boolean pullAnimationEnabled;
    /** A page was asked for before the pages could be built; it is used by the next sync. */
    protected boolean hasPendingState;
    /** True once prepareLayout has been called: pages may be built and filled. */
    protected boolean isLoaded;
    protected boolean scrollFinished = true;
    /** False for pagers whose pages are not built by syncPages (their content is never dropped). */
    protected boolean contentIsRefreshable = true;

    protected Scroller scroller;
    /** One entry per page: true while the page's content has to be loaded. */
    protected ArrayList<Boolean> pageDirty;
    protected int[] visiblePageRange;

    private int pagingTouchSlop;
    private int maximumVelocity;
    private int flingThresholdVelocity;
    private int minSnapVelocity;
    private int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float lastMotion;
    private float lastMotionRemainder;
    private float totalMotion;
    private boolean firstLayout = true;
    private boolean pageMoving;
    private boolean loadPagesAfterScroll;
    private int pendingPage = INVALID_PAGE;
    private ViewGroup pageIndicator;

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Sets up the scroller, the touch thresholds and the page bookkeeping. Called from the
     * constructor, so an override runs before the subclass's own constructor body.
     */
    protected void init() {
        pageDirty = new ArrayList<Boolean>();
        visiblePageRange = new int[2];
        scroller = new Scroller(getContext(), new ScrollInterpolator());
        currentPage = 0;
        nextPage = INVALID_PAGE;

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        pagingTouchSlop = configuration.getScaledPagingTouchSlop();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        float density = getResources().getDisplayMetrics().density;
        flingThresholdVelocity = (int) (FLING_THRESHOLD_VELOCITY * density);
        minSnapVelocity = (int) (MIN_SNAP_VELOCITY * density);
        minFlingVelocity = (int) (MIN_FLING_VELOCITY * density);
        setOnHierarchyChangeListener(this);
    }

    /** Pages are stacked top to bottom instead of left to right. */
    protected boolean isVerticalPaging() {
        return false;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    // ---------------------------------------------------------------------------------------
    // Pages

    public int getCurrentPage() {
        return currentPage;
    }

    /** Jumps to the page without animation. */
    public void setCurrentPage(int page) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (getChildCount() == 0) {
            return;
        }
        currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        if (nextPage != INVALID_PAGE) {
            nextPage = currentPage;
        }
        updateCurrentPageScroll();
        updatePageIndicator();
        invalidate();
    }

    /**
     * Rebuilds the pages (syncPages), goes to the page (when it is not negative) and loads the
     * content around it; immediateAndOnly loads only that page, at once. Before prepareLayout the
     * page is kept for the first build.
     */
    public void setCurrentPage(int page, boolean immediateAndOnly) {
        if (!isLayoutReady()) {
            if (page > INVALID_PAGE) {
                pendingPage = page;
                hasPendingState = true;
            }
            return;
        }
        if (!contentIsRefreshable) {
            return;
        }
        if (page < 0 && hasPendingState) {
            page = pendingPage;
        }
        scroller.forceFinished(true);
        nextPage = INVALID_PAGE;

        syncPages();
        // The pages were replaced, so the scroll range has to be measured again.
        measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        setCurrentPage(Math.min(getChildCount() - 1, page > INVALID_PAGE ? page : currentPage));
        pageDirty.clear();
        for (int i = 0; i < getChildCount(); i++) {
            pageDirty.add(true);
        }
        clearPendingState();
        loadAssociatedPages(currentPage, immediateAndOnly);
        requestLayout();
    }

    /** Rebuilds the pages and reloads their content, staying on the current page. */
    protected void invalidatePageData() {
        setCurrentPage(INVALID_PAGE, false);
    }

    /** Forgets a page asked for before the pages could be built. */
    protected void clearPendingState() {
        hasPendingState = false;
        pendingPage = INVALID_PAGE;
    }

    /** True once the pages may be built (prepareLayout was called). */
    protected boolean isLayoutReady() {
        return isLoaded;
    }

    /** Allows the pages to be built and filled; the subclass calls it once its data is there. */
    protected void prepareLayout() {
        isLoaded = true;
    }

    /** Called before syncPages removes the pages: marks every page to load again. */
    protected void clearPages() {
        Collections.fill(pageDirty, true);
    }

    /** Builds the (empty) pages. */
    public void syncPages() {
    }

    /** Called by syncPages once the pages are in place. */
    protected void onPagesSynced() {
        while (pageDirty.size() < getChildCount()) {
            pageDirty.add(true);
        }
        updatePageIndicator();
    }

    /** Fills one page; immediateAndOnly asks for everything to be done before returning. */
    public void loadPageContent(int page, boolean immediateAndOnly) {
    }

    /** Drops the content of a page that left the prefetch window. */
    protected void onPageDetach(int page) {
        View view = getPageView(page);
        if (view instanceof PageContainer) {
            ((PageContainer) view).removeAllViewsOnPage();
        } else if (view instanceof CellLayout) {
            ((CellLayout) view).removeAllViewsInLayout();
        }
    }

    /** First page of the prefetch window around page. */
    protected int getPrefetchStart(int page) {
        return Math.max(0, page - 1);
    }

    /** Last page of the prefetch window around page. */
    protected int getPrefetchEnd(int page) {
        return Math.min(page + 1, getChildCount() - 1);
    }

    /**
     * Loads the dirty pages of the prefetch window around page and drops the pages outside it.
     */
    protected void loadAssociatedPages(int page, boolean immediateAndOnly) {
        if (!contentIsRefreshable || !isLayoutReady()) {
            return;
        }
        int count = getChildCount();
        if (page >= count) {
            return;
        }
        while (pageDirty.size() < count) {
            pageDirty.add(true);
        }
        int lower = getPrefetchStart(page);
        int upper = getPrefetchEnd(page);
        for (int i = 0; i < count; i++) {
            if (i != page && immediateAndOnly) {
                continue;
            }
            if (lower <= i && i <= upper) {
                if (pageDirty.get(i)) {
                    loadPageContent(i, i == page && immediateAndOnly);
                    pageDirty.set(i, false);
                }
            } else {
                onPageDetach(i);
                pageDirty.set(i, true);
            }
        }
    }

    /** The view of page index (the child at reversePageIndex(index)). */
    public View getPageView(int index) {
        return getChildAt(reversePageIndex(index));
    }

    /** The child index of a page. */
    protected int reversePageIndex(int index) {
        return index;
    }

    public View getPageAt(int index) {
        return getPageView(index);
    }

    private int indexOfPage(View page) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getPageView(i) == page) {
                return i;
            }
        }
        return -1;
    }

    /** Writes the first and last page that are at least partly on screen, or -1, -1. */
    protected void getVisiblePages(int[] range) {
        int count = getChildCount();
        int size = getPageSize();
        if (count == 0 || size <= 0) {
            range[0] = -1;
            range[1] = -1;
            return;
        }
        int scroll = getPrimaryScroll();
        int first = Math.max(0, Math.min(count - 1, scroll / size));
        int last = Math.max(0, Math.min(count - 1, (scroll + size - 1) / size));
        range[0] = first;
        range[1] = last;
    }

    /** True when a page is drawn at all (it is visible and not fully transparent). */
    protected boolean needsLayer(View page) {
        return page.getVisibility() == VISIBLE && page.getAlpha() > 0f;
    }

    /** True while a page scroll (drag or snap) is going on. */
    protected boolean isScrollingInProgress() {
        return !scrollFinished;
    }

    /** The indicator of the pages (one dot per page), or null when none was given. */
    public ViewGroup getPageIndicator() {
        return pageIndicator;
    }

    /** Gives the pager a view to show one dot per page in, the current one highlighted. */
    public void setPageIndicator(ViewGroup indicator) {
        pageIndicator = indicator;
        updatePageIndicator();
    }

    private void updatePageIndicator() {
        if (pageIndicator == null) {
            return;
        }
        int count = getChildCount();
        while (pageIndicator.getChildCount() > count) {
            pageIndicator.removeViewAt(pageIndicator.getChildCount() - 1);
        }
        int dotSize = (int) (6 * getResources().getDisplayMetrics().density);
        while (pageIndicator.getChildCount() < count) {
            ImageView dot = new ImageView(getContext());
            ShapeDrawable shape = new ShapeDrawable(new OvalShape());
            shape.getPaint().setColor(0xFFFFFFFF);
            shape.setIntrinsicWidth(dotSize);
            shape.setIntrinsicHeight(dotSize);
            dot.setImageDrawable(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
            lp.leftMargin = dotSize / 2;
            lp.rightMargin = dotSize / 2;
            pageIndicator.addView(dot, lp);
        }
        int page = nextPage != INVALID_PAGE ? nextPage : currentPage;
        for (int i = 0; i < count; i++) {
            pageIndicator.getChildAt(i).setAlpha(i == page ? 1f : 0.4f);
        }
        pageIndicator.setContentDescription(getPageIndicatorText());
    }

    /** A description of the page shown, for the indicator and accessibility. */
    protected String getPageIndicatorText() {
        int page = nextPage != INVALID_PAGE ? nextPage : currentPage;
        return (page + 1) + "/" + getChildCount();
    }

    /** Called when a snap to newPage starts; dir is +1 towards later pages, -1 towards earlier. */
    protected void onPageScrollUpdate(int dir, int oldPage, int newPage) {
    }

    /** Called when pages start moving (drag or snap). */
    protected void updateCacheOnScrollStart() {
    }

    /** Called when the pages have settled. */
    protected void resetCacheState() {
        scrollFinished = true;
    }

    private void pageBeginMoving() {
        if (!pageMoving) {
            pageMoving = true;
            scrollFinished = false;
            updateCacheOnScrollStart();
        }
    }

    private void pageEndMoving() {
        if (pageMoving) {
            pageMoving = false;
            resetCacheState();
        }
    }

    /**
     * Whether the first and last page may be dragged a little past their edge; when false the
     * scroll stops at the edge pages.
     */
    public boolean allowsPageDrag() {
        return true;
    }

    /** Called when a touch on the pages is cancelled. */
    public void onTouchCancel() {
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        onChildAttached(child);
    }

    /** A page was added: it needs drawing, and the indicator gets its dot. */
    protected void onChildAttached(View child) {
        updatePageIndicator();
        invalidate();
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        updatePageIndicator();
        invalidate();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int page = indexOfPage(child);
        if (page >= 0 && page != currentPage && !isInTouchMode()) {
            snapToPage(page);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Measure and layout

    /** Width of a page (height when paging vertically): the pager's own size. */
    private int getPageSize() {
        return isVerticalPaging() ? getMeasuredHeight() : getMeasuredWidth();
    }

    private int getPrimaryScroll() {
        return isVerticalPaging() ? getScrollY() : getScrollX();
    }

    private int getMaxScroll() {
        return Math.max(0, (getChildCount() - 1) * getPageSize());
    }

    /** The scroll position that shows page. */
    protected int getScrollForPage(int page) {
        return page * getPageSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int pageWidth = Math.max(0, widthSize - getPaddingLeft() - getPaddingRight());
        int pageHeight = Math.max(0, heightSize - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int widthMode = lp != null && lp.width == ViewGroup.LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY;
            int heightMode = lp != null && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY;
            child.measure(MeasureSpec.makeMeasureSpec(pageWidth, widthMode),
                    MeasureSpec.makeMeasureSpec(pageHeight, heightMode));
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean vertical = isVerticalPaging();
        int size = getPageSize();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getPageView(i);
            if (child == null || child.getVisibility() == GONE) {
                continue;
            }
            int childLeft = getPaddingLeft() + (vertical ? 0 : i * size);
            int childTop = getPaddingTop() + (vertical ? i * size : 0);
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
        }
        // On the first layout and whenever the pager's size changes, the current page is put in
        // view again, unless the pages are moving.
        if ((firstLayout || changed) && getChildCount() > 0 && scroller.isFinished()
                && touchState == TOUCH_STATE_REST) {
            currentPage = Math.max(0, Math.min(currentPage, getChildCount() - 1));
            updateCurrentPageScroll();
            firstLayout = false;
        }
    }

    private void updateCurrentPageScroll() {
        int position = getScrollForPage(currentPage);
        scrollToPosition(position);
        scroller.forceFinished(true);
    }

    // ---------------------------------------------------------------------------------------
    // Scrolling

    private void scrollToPosition(int position) {
        if (isVerticalPaging()) {
            scrollTo(0, position);
        } else {
            scrollTo(position, 0);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        boolean vertical = isVerticalPaging();
        int position = vertical ? y : x;
        unboundedScrollX = position;
        int bounded = boundScroll(position);
        if (vertical) {
            super.scrollTo(x, bounded);
        } else {
            super.scrollTo(bounded, y);
        }
    }

    /** Clamps a scroll to the pages, letting it go a little (damped) past the edge pages. */
    private int boundScroll(int position) {
        int max = getMaxScroll();
        if (position >= 0 && position <= max) {
            return position;
        }
        int edge = position < 0 ? 0 : max;
        int size = getPageSize();
        if (!allowsPageDrag() || size <= 0) {
            return edge;
        }
        float f = Math.min(1f, Math.abs(position - edge) / (float) size);
        f -= 1f;
        float influence = f * f * f + 1f;
        int over = Math.round(OVERSCROLL_DAMP_FACTOR * influence * size);
        return position < 0 ? -over : max + over;
    }

    @Override
    public void computeScroll() {
        computeScrollHelper();
    }

    /**
     * Moves the scroll one step of a running snap. When the snap has ended, makes its page the
     * current one and loads the pages around it. Returns false when there was nothing to do.
     */
    protected boolean computeScrollHelper() {
        if (scroller.computeScrollOffset()) {
            int position = isVerticalPaging() ? scroller.getCurrY() : scroller.getCurrX();
            if (getPrimaryScroll() != position || unboundedScrollX != position) {
                scrollToPosition(position);
            }
            invalidate();
            return true;
        } else if (nextPage != INVALID_PAGE) {
            currentPage = Math.max(0, Math.min(nextPage, getChildCount() - 1));
            nextPage = INVALID_PAGE;
            updatePageIndicator();
            if (loadPagesAfterScroll) {
                loadPagesAfterScroll = false;
                loadAssociatedPages(currentPage, false);
            }
            // Pages end moving only once the finger is off as well.
            if (touchState == TOUCH_STATE_REST) {
                pageEndMoving();
            }
            AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(
                    Context.ACCESSIBILITY_SERVICE);
            if (am != null && am.isEnabled()) {
                announceForAccessibility(getPageIndicatorText());
            }
            return true;
        }
        return false;
    }

    /** The page whose middle is nearest to the middle of the pager. */
    protected int getPageNearestToCenterOfScreen() {
        int size = getPageSize();
        if (size <= 0 || getChildCount() == 0) {
            return currentPage;
        }
        int center = unboundedScrollX + size / 2;
        return Math.max(0, Math.min(getChildCount() - 1, center / size));
    }

    protected void snapToDestination() {
        snapToPage(getPageNearestToCenterOfScreen());
    }

    /** Snaps to the page at a duration that matches the fling velocity (pixels per second). */
    protected void snapToPageWithVelocity(int page, int velocity) {
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        int halfScreenSize = getPageSize() / 2;
        int delta = getScrollForPage(page) - unboundedScrollX;
        if (Math.abs(velocity) < minFlingVelocity || halfScreenSize <= 0) {
            snapToPage(page);
            return;
        }
        // The duration follows the distance left, eased so short distances do not snap too fast.
        float distanceRatio = Math.min(1f, Math.abs(delta) / (2f * halfScreenSize));
        float distance = halfScreenSize + halfScreenSize
                * (float) Math.sin((distanceRatio - 0.5f) * 0.3f * Math.PI / 2.0f);
        velocity = Math.max(minSnapVelocity, Math.abs(velocity));
        int duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        snapToPage(page, delta, duration);
    }

    protected void snapToPage(int page) {
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        int delta = getScrollForPage(page) - unboundedScrollX;
        snapToPage(page, delta, PAGE_SNAP_ANIMATION_DURATION);
    }

    /** Scrolls by delta over duration ms (0: one ms per pixel), ending on page. */
    protected void snapToPage(int page, int delta, int duration) {
        int oldPage = currentPage;
        nextPage = page;
        View focused = getFocusedChild();
        if (focused != null && page != currentPage && focused == getPageView(currentPage)) {
            focused.clearFocus();
        }
        pageBeginMoving();
        if (duration == 0) {
            duration = Math.abs(delta);
        }
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (isVerticalPaging()) {
            scroller.startScroll(0, unboundedScrollX, 0, delta, duration);
        } else {
            scroller.startScroll(unboundedScrollX, 0, delta, 0, duration);
        }
        // A subclass that moves the scroll itself loads at once; otherwise the load waits for
        // the scroll to settle.
        if (deferScrollUpdate) {
            loadAssociatedPages(nextPage, false);
        } else {
            loadPagesAfterScroll = true;
        }
        onPageScrollUpdate(Integer.signum(page - oldPage), oldPage, page);
        updatePageIndicator();
        invalidate();
    }

    // ---------------------------------------------------------------------------------------
    // Touch

    private float primary(MotionEvent ev, int index) {
        return isVerticalPaging() ? ev.getY(index) : ev.getX(index);
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void onTouchDown(MotionEvent ev) {
        downMotionX = ev.getX();
        downMotionY = ev.getY();
        lastMotion = primary(ev, 0);
        lastMotionRemainder = 0;
        totalMotion = 0;
        activePointerId = ev.getPointerId(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        if (getChildCount() <= 0) {
            return super.onInterceptTouchEvent(ev);
        }
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_MOVE && touchState == TOUCH_STATE_SCROLLING) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (activePointerId != INVALID_POINTER) {
                    determineScrollingStart(ev);
                    if (touchState == TOUCH_STATE_REST) {
                        determineScrollingStartByAngle(ev);
                    }
                    break;
                }
                // A missed down: this move starts the gesture.
                onTouchDown(ev);
                break;
            case MotionEvent.ACTION_DOWN: {
                onTouchDown(ev);
                allowLongPress = true;
                // A touch during a snap that is nearly done stops it; otherwise it catches the
                // pages and goes on scrolling.
                int distance = isVerticalPaging()
                        ? Math.abs(scroller.getFinalY() - scroller.getCurrY())
                        : Math.abs(scroller.getFinalX() - scroller.getCurrX());
                if (scroller.isFinished() || distance < touchSlop) {
                    touchState = TOUCH_STATE_REST;
                    scroller.abortAnimation();
                } else {
                    touchState = TOUCH_STATE_SCROLLING;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                allowLongPress = false;
                activePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                releaseVelocityTracker();
                break;
        }
        return touchState != TOUCH_STATE_REST;
    }

    protected void determineScrollingStart(MotionEvent ev) {
        determineScrollingStart(ev, 1.0f);
    }

    /**
     * Starts scrolling once the finger has moved along the paging axis past the touch slop scaled
     * by ratio. Any move past it cancels the long press of the current page.
     */
    protected void determineScrollingStart(MotionEvent ev, float ratio) {
        int pointerIndex = ev.findPointerIndex(activePointerId);
        if (pointerIndex == -1) {
            return;
        }
        float x = ev.getX(pointerIndex);
        float y = ev.getY(pointerIndex);
        boolean vertical = isVerticalPaging();
        float along = vertical ? y : x;
        int alongDiff = (int) Math.abs(along - lastMotion);
        int acrossDiff = (int) Math.abs(vertical ? x - downMotionX : y - downMotionY);
        int slop = Math.round(ratio * touchSlop);
        boolean paged = alongDiff > pagingTouchSlop;
        boolean moved = alongDiff > slop;
        if (moved || paged || acrossDiff > slop) {
            if (usePagingTouchSlop ? paged : moved) {
                touchState = TOUCH_STATE_SCROLLING;
                totalMotion += Math.abs(lastMotion - along);
                lastMotion = along;
                lastMotionRemainder = 0;
                touchX = getPrimaryScroll();
                smoothingTime = System.nanoTime() / 1000000000f;
                pageBeginMoving();
            }
            cancelCurrentPageLongPress();
        }
    }

    /**
     * Starts the vertical gesture state (5) once the finger has moved more across the paging axis
     * than along it, past the touch slop.
     */
    protected void determineScrollingStartByAngle(MotionEvent ev) {
        int pointerIndex = ev.findPointerIndex(activePointerId);
        if (pointerIndex == -1) {
            return;
        }
        boolean vertical = isVerticalPaging();
        float xDiff = Math.abs(ev.getX(pointerIndex) - downMotionX);
        float yDiff = Math.abs(ev.getY(pointerIndex) - downMotionY);
        float across = vertical ? xDiff : yDiff;
        float along = vertical ? yDiff : xDiff;
        if (across > touchSlop && across > along) {
            touchState = TOUCH_STATE_GESTURE;
            cancelCurrentPageLongPress();
        }
    }

    protected void cancelCurrentPageLongPress() {
        if (allowLongPress) {
            allowLongPress = false;
            View page = getPageView(currentPage);
            if (page != null) {
                page.cancelLongPress();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() <= 0) {
            return super.onTouchEvent(ev);
        }
        trackVelocity(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                onTouchDown(ev);
                if (touchState == TOUCH_STATE_SCROLLING) {
                    pageBeginMoving();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    int pointerIndex = ev.findPointerIndex(activePointerId);
                    if (pointerIndex == -1) {
                        break;
                    }
                    pageBeginMoving();
                    float along = primary(ev, pointerIndex);
                    float delta = lastMotion + lastMotionRemainder - along;
                    totalMotion += Math.abs(delta);
                    if (Math.abs(delta) >= 1.0f) {
                        touchX += delta;
                        smoothingTime = System.nanoTime() / 1000000000f;
                        if (!deferScrollUpdate) {
                            scrollToPosition(unboundedScrollX + (int) delta);
                        } else {
                            invalidate();
                        }
                        lastMotion = along;
                        lastMotionRemainder = delta - (int) delta;
                    }
                } else if (touchState == TOUCH_STATE_REST) {
                    determineScrollingStart(ev);
                    if (touchState == TOUCH_STATE_REST) {
                        determineScrollingStartByAngle(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    snapAfterDrag(ev);
                }
                touchState = TOUCH_STATE_REST;
                activePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                if (scroller.isFinished() && nextPage == INVALID_PAGE) {
                    pageEndMoving();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    snapToDestination();
                }
                touchState = TOUCH_STATE_REST;
                activePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                onTouchCancel();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        return true;
    }

    /**
     * Picks the page to settle on when the finger lifts: a fling or a move of more than 40% of
     * a page goes to the neighbouring page, a fling back against the move stays.
     */
    private void snapAfterDrag(MotionEvent ev) {
        int pointerIndex = ev.findPointerIndex(activePointerId);
        if (pointerIndex == -1) {
            snapToDestination();
            return;
        }
        boolean vertical = isVerticalPaging();
        float along = primary(ev, pointerIndex);
        velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
        int velocity = (int) (vertical ? velocityTracker.getYVelocity(activePointerId)
                : velocityTracker.getXVelocity(activePointerId));
        int delta = (int) (along - (vertical ? downMotionY : downMotionX));
        int size = getPageSize();
        boolean significantMove = Math.abs(delta) > size * SIGNIFICANT_MOVE_THRESHOLD;
        totalMotion += Math.abs(lastMotion + lastMotionRemainder - along);
        boolean fling = totalMotion > MIN_LENGTH_FOR_FLING && Math.abs(velocity) > flingThresholdVelocity;
        boolean returnToOriginalPage = Math.abs(delta) > size * RETURN_TO_ORIGINAL_PAGE_THRESHOLD
                && Math.signum(velocity) != Math.signum(delta) && fling;
        if (((significantMove && delta > 0 && !fling) || (fling && velocity > 0)) && currentPage > 0) {
            snapToPageWithVelocity(returnToOriginalPage ? currentPage : currentPage - 1, velocity);
        } else if (((significantMove && delta < 0 && !fling) || (fling && velocity < 0))
                && currentPage < getChildCount() - 1) {
            snapToPageWithVelocity(returnToOriginalPage ? currentPage : currentPage + 1, velocity);
        } else {
            snapToDestination();
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if (ev.getPointerId(pointerIndex) == activePointerId) {
            // The finger that moved the pages went up: another one takes over.
            int newIndex = pointerIndex == 0 ? 1 : 0;
            lastMotion = primary(ev, newIndex);
            downMotionX = ev.getX(newIndex);
            downMotionY = ev.getY(newIndex);
            lastMotionRemainder = 0;
            activePointerId = ev.getPointerId(newIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /** Quintic ease-out, for snapping pages. */
    private static final class ScrollInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }
    }
}
