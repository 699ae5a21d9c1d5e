/*
 * Adds an alternate paging mode to PagedView. When smoothMode is 0, snapping uses its own duration
 * rule and an overshooting interpolator, and dragging eases the scroll toward the finger on each
 * frame. init sets smoothMode to 1, so in the code shown every override forwards to PagedView and
 * the custom scroller is never installed.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public abstract class SmoothPagedView extends PagedView {
	
	public SmoothPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public SmoothPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        usePagingTouchSlop = false;
        deferScrollUpdate = smoothMode != 1;
    }
	
	int smoothMode;
	
	@Override
    protected final void init() {
		super.init();
		smoothMode = 1;
		// Mode 0 replaces the scroller with one driven by ScrollInterpolator, and smoothScrollTo
		// depends on mInterpolator being that type.
		if (smoothMode == 0) {
			baseLineFlingVelocity = 2500.0f;
			flingVelocityInfluence = 0.4f;
			mInterpolator = new SmoothPagedView.ScrollInterpolator();
	        scroller = new Scroller(getContext(), mInterpolator);
		}
	}
	
	@Override
    protected final void snapToDestination() {
		if (smoothMode == 1) {
			super.snapToDestination();
		} else {
			// Mode 0 snaps to the page nearest the screen center through the fling path.
			snapToPageWithVelocity(getPageNearestToCenterOfScreen(), 0);
		}
    }
	
	@Override
    protected final void snapToPageWithVelocity(int x, int y) {
		if (smoothMode == 1) {
			super.snapToPageWithVelocity(x, y);
		} else {
			smoothScrollTo(x, true);
		}
    }
	
	@Override
    protected final void snapToPage(int whichPage) {
		if (smoothMode == 1) {
			super.snapToPage(whichPage);
		} else {
			smoothScrollTo(whichPage, false);
		}
    }
	
	@Override
	public void computeScroll() {
		if (smoothMode == 1) {
			super.computeScroll();
		} else {
			// When no scroll animation is running and touchState is 1, the scroll eases toward
			// touchX with t = exp(elapsed/DECAY_CONSTANT). DECAY_CONSTANT is negative, so 16 ms
			// gives t = 0.75, placing the scroll three quarters of the remaining gap from
			// unboundedScrollX. Redraws continue while the gap exceeds one pixel.
			if (!computeScrollHelper() && touchState == 1) {
		        float currentNS = System.nanoTime()/1000000000f;
		        float t = (float) Math.exp((currentNS - smoothingTime) / DECAY_CONSTANT);
		        float deltaX = touchX - unboundedScrollX;
		        scrollTo(Math.round(unboundedScrollX + deltaX * t), getScrollY());
		        smoothingTime = currentNS;
		        if (deltaX > 1 || deltaX < -1) {
		            invalidate();
		        }
		    }
		}
	}
	
	//custom scrolling

    private float baseLineFlingVelocity;
    private float flingVelocityInfluence;

    private Interpolator mInterpolator;
    
    // Time constant of the smoothed scroll toward the touch position
    private static final float DECAY_CONSTANT = (float) (0.016 / Math.log(0.75));

	private void smoothScrollTo(int whichPage, boolean immediate) {
        // The target is clamped to the existing pages, and at least one page is counted, so the
        // base duration is (pages+1)*100 ms.
        int mNextPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
        int pageDelta = Math.max(1, Math.abs(mNextPage - currentPage));
        int delta = getScrollForPage(mNextPage) - unboundedScrollX;
        int duration = (pageDelta + 1) * 100;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // An immediate snap gets tension 1.3 divided by the number of pages moved, so longer jumps
        // overshoot less; a plain snap uses tension 0, which gives a pure ease-out.
        if (immediate) {
            ((ScrollInterpolator) mInterpolator).setDistance(pageDelta);
        } else {
            ((ScrollInterpolator) mInterpolator).resetTension();
        }
        // Velocity is fixed at 0, so the else branch always adds 100 ms; for example, moving two
        // pages takes 300+100 = 400 ms.
        final int velocity = Math.abs(0);
        if (velocity > 0) {
            duration += (duration / (((float) velocity) / baseLineFlingVelocity)) * flingVelocityInfluence;
        } else {
            duration += 100;
        }
        snapToPage(mNextPage, delta, duration);
    }

    public static final class ScrollInterpolator implements Interpolator {
        private float mTension = 1.3f;

        public final void setDistance(int distance) {
            mTension = distance > 0 ? 1.3f / distance : 1.3f;
        }

        public final void resetTension() {
            mTension = 0f;
        }

        @Override
        public final float getInterpolation(float t) {
            // With s = t-1 the curve is s*s*((T+1)*s+T)+1, which is 0 at t=0 and 1 at t=1. For T
            // above 0 it passes 1 before settling; for example, T=1.3 at t=0.8 gives 1.0336.
            t -= 1.0f;
            return t * t * ((mTension + 1) * t + mTension) + 1.0f;
        }
    }

}
