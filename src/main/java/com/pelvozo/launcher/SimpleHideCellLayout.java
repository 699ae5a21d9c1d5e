/*
 * Shows one page of apps as a fixed grid of icon buttons for choosing apps to hide. The
 * constructor sets the cell size from resources. It picks a 3x3, 4x2, 4x4 or 4x3 grid from the
 * screen's physical diagonal and orientation, and works out the gaps between cells. populatePage
 * fills the grid from the app list of the owning SimpleHideAppsView and gives each button
 * LayoutParams holding its column and row. onMeasure turns those into pixel bounds through
 * LayoutParams.computeBounds, and onLayout places the children at those bounds, shifted so the
 * grid is centered horizontally.
 */
package com.pelvozo.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.pelvozo.launcher.database.FontDbSetup;

import java.util.ArrayList;

final class SimpleHideCellLayout extends ViewGroup implements Page {
	private int cellWidth;
	private int cellHeight;
	/**
	 * Grid size is chosen once in the constructor; populatePage shows columns*rows apps per page.
	 */
	private int columns;
	private int rows;
	/**
	 * Pixel gaps between cells: on phones they are derived from the shorter screen side, on large
	 * tablets they come from a resource.
	 */
	private int horizontalGap;
	private int verticalGap;
	private SimpleHideAppsView appsView;
	
	/**
	 * The context must be an Activity, because it is cast to one to read the display. The grid and
	 * gaps are fixed here from the orientation at construction time.
	 */
	public SimpleHideCellLayout(Context context, SimpleHideAppsView view) {
		super(context);
		appsView = view;
		Resources res = context.getResources();
		boolean isLargeTablet = res.getBoolean(R.bool.is_large_tablet);
		if (!isLargeTablet) {
			cellWidth = res.getDimensionPixelSize(R.dimen.apps_select_cell_width);
			cellHeight = res.getDimensionPixelSize(R.dimen.apps_select_cell_height);
		} else {
			cellWidth = res.getDimensionPixelSize(R.dimen.apps_select_cell_width_large);
			cellHeight = res.getDimensionPixelSize(R.dimen.apps_select_cell_height_large);
		}
		boolean landscapeMode = false;
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscapeMode = true;
		}
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int densityDpi = metrics.densityDpi;
		int bugsX = display.getWidth();
		int bugsY = display.getHeight();
		// Diagonal pixels divided by density approximate the diagonal in inches. For example,
		// 1080x1920 at 480 dpi gives about 2203 px, or 4.59 inches, which is not below 4.1, so the
		// grid is 4x4, or 4x3 in landscape.
		float diagonalPixels = (float)Math.sqrt((bugsX*bugsX)+(bugsY*bugsY));
		float screenSize = diagonalPixels/densityDpi; 
		boolean smallScreen = true;
		if (screenSize < 4.1f) {
			columns = 3;
			rows = 3;
			if (landscapeMode) {
				columns = 4;
				rows = 2;
				smallScreen = true;
			}
		} else {
			columns = 4;
			rows = 4;
			smallScreen = false;
			if (landscapeMode) {
				rows = 3;
				smallScreen = false;
			}
		}
		
		if (!isLargeTablet) {
			Point size = new Point();
			Display display2 = ((Activity) context).getWindowManager().getDefaultDisplay();
			try {
				// getRealSize includes system decoration areas; if the call throws an Error,
				// getSize supplies the usable size instead.
				display2.getRealSize(size);
			} catch(java.lang.Error e) {
				display2.getSize(size);
			}
			DisplayMetrics metrics2 = new DisplayMetrics();
			display2.getMetrics(metrics2);
			// Gaps use the shorter side, so the same value results whichever side is currently the
			// width.
			int minHorScreenSize = Math.min(size.x, size.y);
			int bugsBottom = 0;
			if (landscapeMode && !smallScreen) {
				bugsBottom = res.getDimensionPixelSize(R.dimen.hide_app_title_height) * 2;
			}
			// Width left after the cells is split into columns+3 slots. For example, a 1080 px
			// short side with 4 columns of 200 px gives (1080-800)/7 = 40 px per gap. Integer
			// division drops the remainder, and the result goes negative if the cells exceed the
			// short side.
			horizontalGap = (minHorScreenSize - (columns*cellWidth))/(columns + 3);
			// Same formula, less twice the title height when in landscape on a screen of 4.1
			// inches or more.
			verticalGap = (minHorScreenSize - bugsBottom - (columns*cellWidth))/(columns + 3);
		} else {
			// Large tablets use the resource gap vertically and twice that gap horizontally.
			horizontalGap = res.getDimensionPixelSize(R.dimen.hide_apps_select_icon_gap);
			verticalGap = horizontalGap;
			horizontalGap = horizontalGap * 2;
		}
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Measuring needs a bound in both directions, so an UNSPECIFIED spec, such as one from a
        // scrolling parent, throws at once.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("SimpleCellLayout cannot have UNSPECIFIED dimensions");
        }
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();
        final int paddingTop = getPaddingTop();

        // Only when width is AT_MOST does the layout shrink to fit its grid, and then height is
        // replaced as well, whatever its own mode. For example, 4 columns of 200 px with 40 px
        // gaps and no padding measure 4*200+3*40 = 920 px wide. Under EXACTLY the parent's sizes
        // are kept.
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = paddingLeft + paddingRight + (columns * cellWidth) + ((columns - 1) * horizontalGap);
            heightSize =
                    paddingTop + paddingBottom + (rows * cellHeight) + ((rows - 1) * verticalGap);
        }
        int count = getChildCount();
        // Child bounds are computed here, before layout, so onLayout can read lp.x, lp.y, width
        // and height. The cast relies on the generateLayoutParams overrides having converted any
        // foreign params.
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.computeBounds(cellWidth, cellHeight, horizontalGap, verticalGap, paddingLeft, paddingTop);
            int childWidthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            int childheightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childheightMeasureSpec);
        }

        setMeasuredDimension(widthSize, heightSize);
	}
	
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // Grid width including padding: columns cells plus columns-1 gaps. Half the leftover
        // measured width is added to every x; for example, a measured width of 1000 and a grid of
        // 920 give left = 40. Vertically, children sit at lp.y with no centering.
        int width = getPaddingLeft() + getPaddingRight() + columns * (cellWidth + horizontalGap) -
                horizontalGap;
        int left = (getMeasuredWidth() - width) / 2;
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            // GONE children are not laid out, but their cell stays empty because positions come
            // from column and row.
            if (child.getVisibility() == GONE) continue;

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            int childLeft = lp.x + left;
            int childTop = lp.y;
            child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
        }
    }
    
    @Override
    public final void removeAllViewsOnPage() {
    	removeAllViewsInLayout();
    }
    
    /**
     * Ensure the newly focused view is visible on screen.
     */
    @Override
    public final void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (child != null) {
            Rect r = new Rect();
            child.getDrawingRect(r);
            requestRectangleOnScreen(r);
        }
    }
    
    @Override
    public final ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Together with the conversion below, this makes addView replace foreign params with this
        // class's LayoutParams, which onMeasure and onLayout cast to.
        return p instanceof LayoutParams;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Populate the page to this layout
     */
    public final void populatePage(int page) {
    	// Old buttons are dropped first, so each page is rebuilt from scratch.
    	removeAllViewsInLayout();
    	int countX = columns;
		int countY = rows;
		// Page p covers indices p*count up to the next page's start, clipped to the list size. For
		// example, a 4x4 grid on page 2 shows apps 32 to 47, and a page past the end of the list
		// adds nothing.
		int count = countX*countY;
		int start = page*count;
		int end = start + count;
		ArrayList<AppInfo> apps = appsView.appList;
		// If the list is not loaded yet, the hosting HideAppsShowActivity is asked to refresh, and
		// the list is read again.
		if (apps == null) {
			String lol = "apps: "+apps;
			((HideAppsShowActivity)appsView.host).refresh();
			apps = appsView.appList;
		}
		end = Math.min(end, apps.size());
		for (int i = start; i < end; i++) {
			AppInfo app = apps.get(i);
			AppIconView appButton = new AppIconView(getContext());
			Bitmap appIcon = app.iconBitmap;
			AppIconDrawable drawable = new AppIconDrawable(appIcon);
			appButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			// Large tablets show icons without titles. Elsewhere the title is white and, when a
			// stored font exists, uses that typeface and style.
			if (!getResources().getBoolean(R.bool.is_large_tablet)) {
				CharSequence appTitle = app.title;
				appButton.setText(appTitle);
				if (appTitle!=null) {
					appButton.setTextColor(getResources().getColor(android.R.color.white));
					Typeface appFont = FontDbSetup.getTypeface(getContext());
					if (appFont != null) {
						appButton.setTypeface(appFont, FontDbSetup.getTypefaceStyle(getContext()));
					}
				}
			}
			appButton.setOnClickListener(appsView);
			appButton.setOnTouchListener(appsView);
			// The click and touch listeners are shared by every button, so the AppInfo tag is what
			// identifies the pressed app.
			appButton.setTag(app);
			// Items fill rows left to right; for example, with 4 columns the app at page index 6
			// goes to column 2, row 1.
			int aPage = i - start;
			int col = aPage % countX;
			int row = aPage / countX;
			LayoutParams lp = new LayoutParams(col, row);
			if (lp.column < 0 || lp.column > countX-1 || lp.row < 0 || lp.row > countY-1) {
				continue;
			} else {
				addView(appButton, lp);
			}
		}
		invalidate();
    }
    
    @Override
    public final int getPageChildCount() {
    	return 0;
    }
    
    /**
     * LayoutParams for SimpleHideCellLayout.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * Horizontal location of the item in the grid.
         */
        public int column;

        /**
         * Vertical location of the item in the grid.
         */
        public int row;

        // Pixel position of the item, set by computeBounds.
        int x;
        int y;

        /**
         * Generates the LayoutParams that match the whole panel
         */
        public LayoutParams() {
            super(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        /**
         * {@inheritDoc}
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        /**
         * {@inheritDoc}
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * Constructs new LayoutParams for the given cell.
         *
         * @param column The column the view appears in
         * @param row The row the view appears in
         */
        public LayoutParams(int column, int row) {
            // Width and height start as MATCH_PARENT and are replaced by computeBounds when the
            // layout is measured.
            super(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.column = column;
            this.row = row;
        }

        /**
         * Computes the size and pixel position of this item from its cell and the grid
         * dimensions.
         */
        public final void computeBounds(int cellWidth, int cellHeight, int horizontalGap,
                                  int verticalGap, int paddingLeft, int paddingTop) {
            int myColumn = column;
            int myRow = row;
            // Margins shrink the item inside its cell without moving its neighbours; x and y
            // include padding plus the left and top margins. For example, column 2 with 200 px
            // cells, 40 px gaps and no padding or margins gives x = 2*240 = 480.
            width = cellWidth - leftMargin - rightMargin;
            height = cellHeight - topMargin - bottomMargin;
            x = myColumn * (cellWidth + horizontalGap) + paddingLeft + leftMargin;
            y = myRow * (cellHeight + verticalGap)  + paddingTop + topMargin;
        }

        @Override
        public String toString() {
            return "(" + this.column + ", " + this.row + ")";
        }
    }
}
