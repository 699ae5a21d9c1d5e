/*
 * A paged dock whose pages are CellLayouts, each tagged with hotseatScreenId = 1000 + page * 100.
 * Items may store their screen encoded as 1000 + page * 100 + slot. setupScreens builds the pages
 * and gives each grid one row or one column, as decided by isTransposed from static flags the
 * constructor sets. With dock gestures on, a touch starts page scrolling only within certain
 * angles. Flings go through FlingDetector to onFling, which either opens a folder or runs the
 * swipe action configured for the item. Gesture actions come from settings as a flat list with
 * five fields per entry.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelvozo.launcher.gesture.FlingDetector;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.util.GestureConfig;

import java.util.ArrayList;
import java.util.List;

public class Hotseat extends PagedView2 implements FlingDetector.OnFlingListener {
	/**
	 * Static and set by every constructor, so isTransposed and toScreenIndex reflect the most
	 * recently built Hotseat.
	 */
	private static boolean landscape;
	Launcher launcher;
	private static boolean transposeWithOrientation;

	private int cellCount;
	private CellLayout currentLayout;

	/**
	 * Pointer position at ACTION_DOWN, recorded in onInterceptTouchEvent and used by
	 * determineScrollingStart.
	 */
	private float downX;
	private float downY;
	private final FlingDetector gestureDetector;
	public Hotseat(Context context) {
		this(context, null);
	}
	public Hotseat(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Hotseat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		transposeWithOrientation = context.getResources().getBoolean(R.bool.hotseat_transpose_layout_with_orientation);
		landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// A transposed dock lays its pages out vertically.
		vertical = isTransposed();
		contentIsRefreshable = false;

		setWillNotDraw(false);
		fadeInAdjacentScreens = false;

		initPagedView();
		gestureDetector = new FlingDetector();
		gestureDetector.setListener(this);
	}
	public final void setLauncher(Launcher launcher) {
		this.launcher = launcher;
		setOnKeyListener(new HotseatKeyListener());
	}
	final CellLayout getCurrentLayout() {
		return findCurrentLayout();
	}
	/**
	 * Rebuilds the child order that setupScreens creates: odd page numbers descending first, then
	 * even ones ascending. Example: with three children the list is [1, 0, 2], so page index 0
	 * maps to the layout tagged for page 1. Needs at least one child and a current page below the
	 * child count.
	 */
	private CellLayout findCurrentLayout() {
		int screenId = getCurrentPageIndex();
		int layoutCounts = getChildCount();
		List<Integer> list = new ArrayList<Integer>(); 
		for (int i = 0; i < layoutCounts; i++)
			list.add(((i % 2) == 1 ? 0 : i), Integer.valueOf(i));
		return (CellLayout) getLayoutById(list.get(screenId));
	}

	final CellLayout getLayoutById(int screenId) {
		int layoutCounts = getChildCount();
		CellLayout layout;
		CellLayout result = null;
		for (int i = 0; i < layoutCounts; i++) {
			layout = (CellLayout) getChildAt(i);
			// Example: hotseatScreenId 1200 gives (1200 - 1000) / 100 = 2. The method returns null
			// when no layout matches.
			if ((layout.hotseatScreenId - 1000) / 100 == screenId) {
				result = layout;
				break;
			}
		}
		return result;
	}
	final CellLayout getLayoutAt(int index) {
		return (CellLayout) getChildAt(index);
	}
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		CellLayout group = findCurrentLayout();
		group.setOnLongClickListener(l);
	}
	@Override
	public void onChildViewAdded(View parent, View child) {
	}

	static boolean isTransposed() {
		// True only in landscape, and only when the resource asks for transposition.
		return transposeWithOrientation ? landscape : false;
	}
	final int mapScreenIndex(int screenId, int index) {
		currentLayout = findCurrentLayout();
		// Example: in a transposed dock with a 5-row layout, index 0 maps to 4. Otherwise screenId
		// is returned unchanged.
		return isTransposed() ? currentLayout.getCountY() - index - 1 : screenId;
	} 
	static int toScreenIndex(int screenId) {
		// Keeps only the last digit of an encoded screen, so 1203 becomes 3; when transposed the
		// result is always 0.
		if (screenId >= 1000)
			screenId = screenId % 1000 % 100 % 10;
		return isTransposed() ? 0 : screenId;
	}		
	final int mapReverseIndex(int screenId) {
		if (screenId >= 1000)
			screenId = screenId % 1000 % 100 % 10;
		currentLayout = findCurrentLayout();
		// Example: 1203 gives slot 3, and a 5-row layout gives 5 - (3 + 1) = 1. When not
		// transposed the result is 0.
		return isTransposed() ? currentLayout.getCountY() - (screenId + 1) : 0;
	}
	public static boolean isHotseatEnabled() {
		return false;
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	public final void setupScreens(int screenCount) {
		removeAllViews();

		PagedView.LayoutParams params = new PagedView.LayoutParams(-1, -1);
		DeviceProfile lp = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
		cellCount = lp.hotseatCellCount;
		int xCount;
		int yCount;
		// A vertical dock gets one column of numHotseatIcons rows, otherwise one row of
		// numHotseatIcons columns. Padding goes on the long axis, with hotseatTopOffset added at
		// the top.
		if (vertical) {
			xCount = 1;
			yCount = (int) lp.numHotseatIcons;
		} else {
			xCount = (int) lp.numHotseatIcons;
			yCount = 1;
		}
		if (screenCount > 0) {
			for (int i = 0; i < screenCount; i++) {
				CellLayout layout = new CellLayout(launcher);
				// Odd pages are inserted at index 0 and even pages appended, so three pages end up
				// as [1, 0, 2], the order findCurrentLayout expects.
				int screenId = (i % 2) == 1 ? 0 : i;
				layout.markAsHotseat();
				if (vertical) {
					layout.setPadding(0, (int) (lp.hotseatEdgeMargin * 2 * lp.hotseatMarginScale + lp.hotseatTopOffset), 0, (int) (lp.hotseatEdgeMargin * 2 * lp.hotseatMarginScale));
				} else 	{
					layout.setPadding((int) (lp.hotseatEdgeMargin * 2 * lp.hotseatMarginScale), 0, (int) (lp.hotseatEdgeMargin * 2 * lp.hotseatMarginScale), 0);
				}
				// Tag read back by getLayoutById; for example, page 2 becomes 1200.
				layout.hotseatScreenId = i * 100 + 1000;
				layout.setGridSize(xCount, yCount);
				addView(layout, screenId, params);
				String box = "add celllayout mHotseatScreenId=" + layout.hotseatScreenId;
			}
			requestLayout();
		}
		// Clamps the current page to the last one when there are now fewer screens.
		if (currentPage >= screenCount) {
			currentPage = screenCount - 1;
			setCurrentPage(currentPage);
		}
	}

	final void removeScreenChildren(int screenId) {
		// Uses the value directly as a child index, not as a decoded screen id.
		CellLayout layout = (CellLayout)getChildAt(screenId);
		layout.removeAllViewsInLayout();
	}
	@Override
	protected final void onPageBeginMoving() {
		super.onPageBeginMoving();
		// Child layers and long-press are off while a page moves and are restored in
		// onPageEndMoving.
		setChildrenLayersEnabled(false);
		setLongClickable(false);
	}
	@Override
	protected final void onPageEndMoving() {
		super.onPageEndMoving();
		setChildrenLayersEnabled(true);
		setLongClickable(true);
	}
	@Override
	public final void removePageItems(int screenId) {
		removeScreenChildren(screenId);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down point is recorded only when a dock gesture or swipe-to-folder is enabled.
		if (Launcher.sDockGestureEnabled || Launcher.sDockSwipeFolderEnabled) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				break;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While touchState is 5, every event goes to the fling detector and is consumed, so paging
		// does not react.
		if (touchState == 5) {
			gestureDetector.onTouchEvent(ev);
			return true;
		}
		return super.onTouchEvent(ev);
	}
	@Override
	protected final void determineScrollingStart(MotionEvent ev) {
		// With both dock options off, or with a gesture handler that forbids gestures, scrolling
		// never starts here.
		if ((Launcher.sDockGestureEnabled || Launcher.sDockSwipeFolderEnabled) && (Launcher.sGestureHandler == null || Launcher.sGestureHandler.isGestureAllowed())) {
			final float relativeX = ev.getX() - downX;
			final float relativeY = ev.getY() - downY;
        	final float absRelativeX = Math.abs(relativeX);
	        final float absRelativeY = Math.abs(relativeY);
	        
	        // A move with no vertical change does not start scrolling.
	        if (Float.compare(absRelativeY, 0.0f) != 0) {
	        	// Angle of the move from the vertical. Over 60 degrees it returns without
	        	// starting; from 30 to 60 degrees the passed value grows from 0.1 to 0.5; below 30
	        	// it is 0.1. Example: 45 degrees gives sqrt(0.5) * 4 + 1 ≈ 3.83, so 0.383 is
	        	// passed.
	        	final float rad = (float) Math.atan(absRelativeX / absRelativeY);
	        	// Any move past touch slop cancels a pending long-press on the current page.
	        	if (absRelativeX > touchSlop || absRelativeY > touchSlop) {
	        		cancelCurrentPageLongPress();
	        	}
				if (rad > (float) (Math.PI / 3.0f)) {
	        		return;
				} else if (rad > (float) (Math.PI / 6.0f)) { 
	        		float densityF = ((float) Math.sqrt(((rad - (float) (Math.PI / 6.0f) ) / (float) (Math.PI / 6.0f)))) * 4.0f + 1.0f;
	        		super.determineScrollingStart(ev, densityF * 0.1f);
	        	} else
		        	super.determineScrollingStart(ev, 0.1f);
	        }
		}
	}
	@Override
	public final void onFling(int dir) {
		// Acts only in touch state 5; any exception during handling is caught and ignored.
		final int state = touchState;
		try {
			if (state == 5) {
				final CellLayout currentHotseatScreen = findCurrentLayout();
				if (currentHotseatScreen != null) {
					final CellLayout.CellInfo cellInfo = currentHotseatScreen.getCellInfo();
					if (cellInfo != null && cellInfo instanceof CellLayout.CellInfo) {
						View view;
						view = cellInfo.cell;
						// A closed folder opens when swipe-to-folder is on. Otherwise the item's
						// id is looked up and its configured action runs.
						if (view instanceof FolderIcon && Launcher.sDockSwipeFolderEnabled && !((FolderIcon)view).folder.folderInfo.opened) {
							launcher.openFolder((FolderIcon)view, true);
						} else {
							getContext();
							final long id = getItemId(cellInfo);
							if (id != -1) {
								launchGestureAction(dir, cellInfo, launcher, id, null);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
	public static boolean launchGestureAction(int dir, CellLayout.CellInfo cellInfo, Launcher launcher, long id, Bundle item) {
		// Entries come in groups of five: item id, direction, action type and two action
		// arguments. Id and direction are compared as strings.
		String actions[] = GestureConfig.splitActions(LauncherSettings.getDockGestureActions(launcher));
		if (actions != null) {
			for (int index = 0; index < actions.length; index += 5) {
				if (actions[index].equals(new StringBuilder().append(id).toString()) && actions[index + 1].equals(new StringBuilder().append(dir).toString())) {
					// An entry with action type "0" is skipped, and the search goes on.
					if (!actions[index + 2].equals("0")) {
						if (cellInfo != null) {
							Animation in = null;
							// Directions 3 and 4 play the up and down dock animations, which are
							// cleared 130 ms later through the decor view's handler.
							switch (dir) {
							case 3:
								in = AnimationUtils.loadAnimation(launcher, R.anim.guestures_dock_up);
								break;
							case 4:
								in = AnimationUtils.loadAnimation(launcher, R.anim.guestures_dock_down);
								break;
							}
							if (in != null && cellInfo.cell != null) {
								final CellLayout.CellInfo cti = cellInfo;
								Runnable clearAnimation = new Runnable() {
									@Override
									public void run() {
										cti.cell.clearAnimation();
									};
								};
								cti.cell.startAnimation(in);
								launcher.getWindow().getDecorView().getHandler().removeCallbacks(clearAnimation);
								launcher.getWindow().getDecorView().getHandler().postDelayed(clearAnimation, 130);
							}
						}
						GestureConfig.performAction(9, launcher, GestureConfig.parseActionType(actions[index + 2]), actions[index + 3], actions[index + 4], item);
						// Returns after the first matching action, so the click fallback below
						// runs only when none matched.
						return true;
					}
				}
			}
		}
		// When no action matched, a dock that is not transposed clicks the cell instead.
		if (!isTransposed() && cellInfo != null && cellInfo.cell != null)
			cellInfo.cell.performClick();
		return false;
	}
	/**
	 * Returns -1 when there is no cell or its tag is not an ItemInfo, since the failed cast is
	 * caught.
	 */
	private static long getItemId(CellLayout.CellInfo cellInfo) {
		long id = -1;
		try {
			View view;
			view = cellInfo.cell; 
			if (view != null) {
				id = ((ItemInfo)view.getTag()).id;
			}
		} catch (Exception e) {
		}
		return id;
	}
	
	/**
	 * Rebinds and relayouts every FolderIcon found inside an ItemContainer on any page.
	 */
	final void refreshFolderIcons() {
		final int screenCounts = getChildCount();
		for (int screenIndex = 0; screenIndex < screenCounts; screenIndex++) {
			final CellLayout itemGroup = (CellLayout) getChildAt(screenIndex);
			final int layoutCounts = itemGroup.getChildCount();
			for (int layoutIndex = 0; layoutIndex < layoutCounts; layoutIndex++) {
				final View child = itemGroup.getChildAt(layoutIndex);
				if (child instanceof ItemContainer) {
					final int childCounts = ((ItemContainer)child).getChildCount();
					for (int childIndex = 0; childIndex < childCounts; childIndex++) {
						final View childView = ((ItemContainer)child).getChildAt(childIndex);
						if (childView instanceof FolderIcon) {
							((FolderIcon)childView).bindItem(((FolderIcon)childView).getInfo());
							((FolderIcon)childView).requestLayout();
						}
					}
				}
			}
		}
	}
	// screen 不小于1000时，拆分出页内位置和所在页号
	public static void normalizeItemScreen(ItemInfo item) {
		// Example: screen 1203 becomes screen 3 with hotseatPage 2. Values below 1000 are left
		// unchanged.
		if (item.screen >= 1000) {
			final int screen = (int)item.screen;
			item.screen = (screen % 1000) % 100 % 10;
			item.hotseatPage = (screen % 1000) / 100;
		}
	}
	/**
	 * Returns the item's id only when some gesture entry names it, otherwise -1.
	 */
	public static long getHotseatItemId(Launcher launcher, CellLayout.CellInfo cellInfo) {
		long id = getItemId(cellInfo);
		if (id != -1) {
			String actions[] = GestureConfig.splitActions(LauncherSettings.getDockGestureActions(launcher));
			if (actions != null)
				for (int index = 0; index < actions.length; index += 5) {
					if (actions[index].equals(new StringBuilder().append(id).toString())) {
						return id;
					}
				}
		}
		return -1;
	}
}
