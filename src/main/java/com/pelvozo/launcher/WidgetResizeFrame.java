/*
 * onDragResize relies on the grabbed edges and start bounds that handleTouchAt stored, and
 * startResize resets the pixel base and posts an animated fit of the frame to the widget. Each
 * move clamps the pixel delta, stretches the frame through its DragLayer params, and lets
 * commitResize turn the delta into whole cells through CellLayout.createAreaForResize. Accepted
 * results go into the widget's temporary cell coordinates and spans. The anchor cells record what
 * is already applied, so later moves count only the remainder, and finishResize makes a last
 * finalize pass.
 */
package com.pelvozo.launcher;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvozo.launcher.setting.SettingsHelper;

/**
 * Resize overlay drawn over a LauncherWidgetView inside the DragLayer. Pixel drags on its four handles
 * become whole-cell span changes in the CellLayout.
 */
public class WidgetResizeFrame extends FrameLayout {
	/**
	 * Milliseconds for the fit animation in updateFrame.
	 */
	final int animDuration = 150;
	final int handleSizeDp = 24;
	final float minScale = 0;
	/**
	 * A drag must pass two thirds of a cell beyond the anchor before any span changes.
	 */
	final float scaleThreshold = 0.66f;

	/**
	 * Shared by every applyWidgetPadding call and overwritten each time.
	 */
	private static Rect tempRect = new Rect();

	private Launcher launcher;
	private DragLayer dragLayer;
	private CellLayout cellLayout;
	private LauncherWidgetView widgetView;

	/**
	 * Set by handleTouchAt. A corner touch sets one horizontal and one vertical flag, and when
	 * both left and right hold, the left branch wins everywhere.
	 */
	private boolean leftHandle;
	private boolean rightHandle;
	private boolean topHandle;
	private boolean bottomHandle;

	private int handleSizePx;
	private int handleTouchZone;

	/**
	 * Frame bounds captured by handleTouchAt; clampDrag and onDragResize measure each move from
	 * them.
	 */
	private int startLeft;
	private int startTop;
	private int measuredWidth;
	private int measuredHeight;

	/**
	 * The widget's default padding, subtracted when updateFrame fits the frame.
	 */
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;

	/**
	 * Pixel size of the anchor cells, set in startResize; commitResize adds the drag delta to it.
	 */
	private int baseWidth;
	private int baseHeight;

	/**
	 * Whole cells already committed, positive or negative. commitResize subtracts them so the same
	 * drag is not applied twice.
	 */
	private int anchorCellX;
	private int anchorCellY;
	/**
	 * Smallest spans from getMinSpanForWidget; no resize shrinks a span below them.
	 */
	private int minWidth;
	private int minHeight;

	/**
	 * Clamped pixel drag from the start bounds, reset to 0 in startResize.
	 */
	private int dragDeltaX;
	private int dragDeltaY;

	private ImageView leftHandleView;
	private ImageView rightHandleView;
	private ImageView topHandleView;
	private ImageView bottomHandleView;

	/**
	 * How far the frame spills past the drag layer's top (positive) or bottom (negative).
	 * handleTouchAt uses these to widen its touch zones.
	 */
	private int extraTopOffset = 0;
	private int extraBottomOffset = 0;
	/**
	 * Resize direction per axis (-1, 0 or 1) for createAreaForResize. previousSpan keeps the last
	 * mid-drag direction for the finalize pass.
	 */
	int[] currentSpan = new int[2];
	int[] previousSpan = new int[2];
	/**
	 * Scratch array for getLocationInDragLayer.
	 */
	int[] location = new int[2];

	public WidgetResizeFrame(Context context) {
		super(context);
	}

	public WidgetResizeFrame(Context context, LauncherWidgetView appWidgetView, CellLayout cellLayout,
			DragLayer dragLayer) {
		super(context);

		AppWidgetProviderInfo appWidgetInfo = appWidgetView.getAppWidgetInfo();

		launcher = (Launcher) context;
		this.cellLayout = cellLayout;
		this.widgetView = appWidgetView;
		this.dragLayer = dragLayer;

		int[] minSpanXY = Launcher.getMinSpanForWidget(launcher, appWidgetInfo);
		minWidth = minSpanXY[0];
		minHeight = minSpanXY[1];

		setBackgroundResource(R.drawable.widget_resize_frame_holo);
		setPadding(0, 0, 0, 0);

		leftHandleView = new ImageView(context);
		leftHandleView.setImageResource(R.drawable.widget_resize_handle_left);
		// Each handle wraps its image and sits centred on its own edge by its gravity value.
		LayoutParams lp = new LayoutParams(-2, -2, 19);
		addView(leftHandleView, lp);

		rightHandleView = new ImageView(context);
		rightHandleView.setImageResource(R.drawable.widget_resize_handle_right);
		lp = new LayoutParams(-2, -2, 21);
		addView(rightHandleView, lp);

		topHandleView = new ImageView(context);
		topHandleView.setImageResource(R.drawable.widget_resize_handle_top);
		lp = new LayoutParams(-2, -2, 49);
		addView(topHandleView, lp);

		bottomHandleView = new ImageView(context);
		bottomHandleView.setImageResource(R.drawable.widget_resize_handle_bottom);
		lp = new LayoutParams(-2, -2, 81);
		addView(bottomHandleView, lp);
		Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(context,
				appWidgetInfo.provider, null);
		paddingLeft = padding.left;
		paddingTop = padding.top;
		paddingRight = padding.right;
		paddingBottom = padding.bottom;

		// Handle size rounded up to whole pixels, e.g. density 1.5 gives 36 px, so the touch zone
		// reaches 72 px in from each edge.
		handleSizePx = (int) Math.ceil(launcher.getResources().getDisplayMetrics().density
				* handleSizeDp);
		handleTouchZone = (handleSizePx * 2);

		this.cellLayout.markCellsAsUnoccupiedForView(this.widgetView);
	}

	/**
	 * x and y are in the frame's own coordinates. Start bounds are recorded on every call, but
	 * handle alphas change only when some edge is hit, leaving just the grabbed handles visible.
	 */
	public boolean handleTouchAt(int x, int y) {
		leftHandle = (x < handleTouchZone);
		rightHandle = (x > getWidth() - handleTouchZone);
		// With extraTopOffset 30 and a 72 px zone, touches down to y=101 still count as the top
		// edge.
		topHandle = (y < handleTouchZone + extraTopOffset);
		bottomHandle = (y > getHeight() - handleTouchZone + extraBottomOffset);

		boolean touched = (leftHandle || rightHandle || topHandle || bottomHandle);

		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();

		startLeft = getLeft();
		startTop = getTop();

		if (touched) {
			leftHandleView.setAlpha(leftHandle ? 1.0f : 0.0f);
			rightHandleView.setAlpha(rightHandle ? 1.0f : 0.0f);
			topHandleView.setAlpha(topHandle ? 1.0f : 0.0f);
			bottomHandleView.setAlpha(bottomHandle ? 1.0f : 0.0f);
		}
		return touched;
	}

	/**
	 * Left and top deltas cannot move the edge past the layer's origin, and right and bottom
	 * deltas cannot push it past the far side. No delta shrinks the frame below two touch zones.
	 * Example: startLeft 40, width 400, zone 72: a left drag of -100 becomes -40, and one of 300
	 * becomes 256.
	 */
	public void clampDrag(int x, int y) {
		if (leftHandle) {
			dragDeltaX = Math.max(-startLeft, x);
			dragDeltaX = Math.min(measuredWidth - 2 * handleTouchZone, dragDeltaX);
		} else if (rightHandle) {
			dragDeltaX = Math.min(dragLayer.getWidth() - (startLeft + measuredWidth), x);
			dragDeltaX = Math.max(-measuredWidth + 2 * handleTouchZone, dragDeltaX);
		}

		if (topHandle) {
			dragDeltaY = Math.max(-startTop, y);
			dragDeltaY = Math.min(measuredHeight - 2 * handleTouchZone, dragDeltaY);
		} else if (bottomHandle) {
			dragDeltaY = Math.min(dragLayer.getHeight() - (startTop + measuredHeight), y);
			dragDeltaY = Math.max(-measuredHeight + 2 * handleTouchZone, dragDeltaY);
		}
	}

	public void onDragResize(int x, int y) {
		clampDrag(x, y);

		DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();

		// The left edge moves through lp.x while the width shrinks by the same delta, so the right
		// edge stays put.
		if (leftHandle) {
			lp.x = startLeft + dragDeltaX;
			lp.width = measuredWidth - dragDeltaX;
		} else if (rightHandle) {
			lp.width = measuredWidth + dragDeltaX;
		}

		if (topHandle) {
			lp.y = startTop + dragDeltaY;
			lp.height = measuredHeight - dragDeltaY;
		} else if (bottomHandle) {
			lp.height = measuredHeight + dragDeltaY;
		}

		// Called with finalize false on every move, so spans can change mid-drag.
		commitResize(false);
		requestLayout();
	}

	/**
	 * Scale is how many cells past the anchor the dragged edge now lies, and only beyond ±0.66 is
	 * it rounded to a span change. Example: cell 90 + gap 10 = 100 px, base 0, anchor 0, drag +70
	 * gives 0.7 and spanX 1. With the right handle, a widget at column 1 spanning 2 of 4 columns
	 * gains min(4-3, 1) = 1, reaching span 3 with anchor 1. A later +120 drag gives 0.2 and
	 * changes nothing.
	 */
	private void commitResize(boolean finalize) {
		int cellWidth = cellLayout.getCellWidth() + cellLayout.getWidthGap();
		int cellHeight = cellLayout.getCellHeight() + cellLayout.getHeightGap();

		int width = baseWidth + dragDeltaX;
		int height = baseHeight + dragDeltaY;

		float scaleX = ((width * 1.0f) / cellWidth) - anchorCellX;
		float scaleY = ((height * 1.0f) / cellHeight) - anchorCellY;

		int spanX = 0;
		int spanY = 0;
		int maxSpanX = cellLayout.getCountX();
		int maxSpanY = cellLayout.getCountY();

		if (Math.abs(scaleX) > scaleThreshold) {
			spanX = Math.round(scaleX);
		}

		if (Math.abs(scaleY) > scaleThreshold) {
			spanY = Math.round(scaleY);
		}

		// With no whole-cell change, the grid is left alone unless finalizing.
		if ((finalize) || (spanX != 0) || (spanY != 0)) {
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) widgetView.getLayoutParams();

			int hCellDelta = 0;
			int vCellDelta = 0;
			int hSpanDelta = 0;
			int vSpanDelta = 0;
			int hReorderDelta = 0;
			int vReorderDelta = 0;
			// spanLeft holds the horizontal span and spanRight the vertical one. Positions prefer
			// temporary coordinates written by an earlier step.
			int spanLeft = lp.cellHSpan;
			int spanRight = lp.cellVSpan;
			int cellHPos = lp.useTmpCoords ? lp.tmpCellX : lp.cellX;
			int cellVPos = lp.useTmpCoords ? lp.tmpCellY : lp.cellY;

			// A positive spanX moves the cell right and shrinks the span by as much, while a
			// negative one grows it leftwards. Both are limited by column 0 and minWidth. The
			// reorder delta carries the anchor change: pos 2, spanX -1 gives cell -1, span +1,
			// anchor -1.
			if (leftHandle) {
				int maxGain = Math.max(-cellHPos, spanX);
				hCellDelta = Math.min(lp.cellHSpan - minWidth, maxGain);

				int maxReorderGain = Math.min(cellHPos, spanX * -1);
				hSpanDelta = Math.max(-(lp.cellHSpan - minWidth), maxReorderGain);
				hReorderDelta = -hSpanDelta;
			} else if (rightHandle) {
				// Growth is limited by the columns free to the widget's right, and shrinking by
				// minWidth.
				int maxGain = Math.min(maxSpanX - (cellHPos + spanLeft), spanX);
				hSpanDelta = Math.max(-(lp.cellHSpan - minWidth), maxGain);
				hReorderDelta = hSpanDelta;
			}

			if (topHandle) {
				int maxGain = Math.max(-cellVPos, spanY);
				vCellDelta = Math.min(lp.cellVSpan - minHeight, maxGain);

				int maxReorderGain = Math.min(cellVPos, spanY * -1);
				vSpanDelta = Math.max(-(lp.cellVSpan - minHeight), maxReorderGain);
				vReorderDelta = -vSpanDelta;
			} else if (bottomHandle) {
				int maxGain = Math.min(maxSpanY - (cellVPos + spanRight), spanY);
				vSpanDelta = Math.max(-(lp.cellVSpan - minHeight), maxGain);
				vReorderDelta = vSpanDelta;
			}

			// direction in which the widget grows, used to reorder neighbouring items
			currentSpan[0] = (currentSpan[1] = 0);

			if (leftHandle || rightHandle) {
				spanLeft += hSpanDelta;
				cellHPos += hCellDelta;

				if (hReorderDelta != 0) {
					currentSpan[0] = (leftHandle ? -1 : 1);
				}

			}

			if (topHandle || bottomHandle) {
				spanRight += vSpanDelta;

				cellVPos += vCellDelta;

				if (vReorderDelta != 0) {
					currentSpan[1] = (topHandle ? -1 : 1);
				}
			}

			// The grid is consulted only when a span really changes or on finalize. The finalize
			// pass reuses the last mid-drag direction, since it may have no delta of its own.
			if ((finalize) || (vReorderDelta != 0) || (hReorderDelta != 0)) {
				if (finalize) {
					currentSpan[0] = previousSpan[0];
					currentSpan[1] = previousSpan[1];
				} else {
					previousSpan[0] = currentSpan[0];
					previousSpan[1] = currentSpan[1];
				}

				// If the area is refused, the params and anchors stay as they were, but the widget
				// is still relaid out.
				if (cellLayout.createAreaForResize(cellHPos, cellVPos, spanLeft, spanRight, widgetView,
						currentSpan, finalize)) {
					lp.tmpCellX = cellHPos;
					lp.tmpCellY = cellVPos;
					lp.cellHSpan = spanLeft;
					lp.cellVSpan = spanRight;

					anchorCellY += vReorderDelta;
					anchorCellX += hReorderDelta;
					// Padding and reported size follow each accepted mid-drag change; the finalize
					// pass skips this.
					if (!finalize) {
						applyWidgetPadding(widgetView, launcher, spanLeft, spanRight);
					}
				}
				widgetView.requestLayout();
			}
		}
	}

	/**
	 * Mode 1 clears left and right padding, 2 clears top and bottom, 3 clears all four, and any
	 * other value keeps it. updateAppWidgetSize exists from API 16, and exceptions from it are
	 * dropped so resizing continues.
	 */
	static void applyWidgetPadding(AppWidgetHostView appWidgetView, Launcher launcher,
			int hSpan, int vSpan) {
		switch (SettingsHelper.LauncherSettings.getWidgetPaddingMode(launcher)) {
			case 1:
				appWidgetView
						.setPadding(0, appWidgetView.getPaddingTop(), 0, appWidgetView.getPaddingBottom());
				break;
			case 2:
				appWidgetView.setPadding(appWidgetView.getPaddingLeft(), 0,
						appWidgetView.getPaddingRight(), 0);
				break;
			case 3:
				appWidgetView.setPadding(0, 0, 0, 0);
				break;
			default:
				break;
		}
		Rect widgetSize = computeWidgetSize(launcher, hSpan, vSpan, tempRect);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			try {
				appWidgetView.updateAppWidgetSize(null, widgetSize.left, widgetSize.top,
						widgetSize.right, widgetSize.bottom);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Each span covers its cells plus the gaps between them, converted from pixels to dp. Example:
	 * cellWidth 160, widthGap 16, hSpan 2, density 2 gives (320 + 16) / 2 = 168. A null rect gets
	 * a new one; otherwise the caller's rect is overwritten and returned.
	 */
	static Rect computeWidgetSize(Launcher launcher, int hSpan, int vSpan, Rect rect) {
		if (rect == null) {
			rect = new Rect();
		}

		Rect cell1 = Workspace.getCellLayoutMetrics(launcher, 0);
		Rect cell2 = Workspace.getCellLayoutMetrics(launcher, 1);
		DisplayMetrics displayMetrics = launcher.getResources().getDisplayMetrics();
		float density = displayMetrics.density;
		int cellWidth = cell1.left;
		int cellHeight = cell1.top;
		int widthGap = cell1.right;
		int heightGap = cell1.bottom;
		int left = cell2.left;
		int top = cell2.top;
		int right = cell2.right;
		int bottom = cell2.bottom;
		int width = (int) (((cellWidth * hSpan) + (widthGap * (hSpan - 1))) / density);
		int height = (int) (((cellHeight * vSpan) + (heightGap * (vSpan - 1))) / density);
		int x = (int) (((left * hSpan) + (right * (hSpan - 1))) / density);
		int y = (int) (((top * vSpan) + (bottom * (vSpan - 1))) / density);
		rect.set(x, height, width, y);
		return rect;
	}

	/**
	 * Calls createAreaForResize once more with finalize true, even when no span changed on this
	 * step.
	 */
	public void finishResize() {
		commitResize(true);
		requestLayout();
	}

	/**
	 * updateFrame is posted rather than called, so it runs on a later turn of the UI loop and
	 * reads the widget's bounds after layout already requested.
	 */
	public void startResize() {
		int cellWidth = cellLayout.getCellWidth() + cellLayout.getWidthGap();
		int cellHeight = cellLayout.getCellHeight() + cellLayout.getHeightGap();

		baseWidth = (cellWidth * anchorCellX);
		baseHeight = (cellHeight * anchorCellY);

		dragDeltaX = 0;
		dragDeltaY = 0;

		post(new Runnable() {
			@Override
			public final void run() {
				updateFrame(true);
			}
		});
	}

	/**
	 * The frame is the widget grown by one handle on each side and shrunk by its default padding,
	 * placed in drag-layer coordinates. Example: widget 300 px wide, handle 36, padding 8 per side
	 * gives 300 + 72 - 16 = 356.
	 */
	public void updateFrame(boolean animate) {
		DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();

		int left = widgetView.getLeft();
		int top = widgetView.getTop();

		int newWidth = widgetView.getWidth() + (2 * handleSizePx) - paddingLeft - paddingRight;
		int newHeight = widgetView.getHeight() + (2 * handleSizePx) - paddingTop - paddingBottom;

		location[0] = left;
		location[1] = top;
		dragLayer.getLocationInDragLayer(cellLayout.getItemContainer(), location);

		int x = location[0] - handleSizePx + paddingLeft;
		int y = location[1] - handleSizePx + paddingTop;

		// A frame starting at y = -20 sets extraTopOffset to 20. One overflowing the bottom by 15
		// sets extraBottomOffset to -15, and both widen the touch zones.
		if (y < 0) {
			extraTopOffset = -y;
		} else {
			extraTopOffset = 0;
		}

		if (y + newHeight > dragLayer.getHeight()) {
			extraBottomOffset = -(y + newHeight - dragLayer.getHeight());
		} else {
			extraBottomOffset = 0;
		}

		if (!animate) {
			lp.width = newWidth;
			lp.height = newHeight;

			lp.x = x;
			lp.y = y;
			leftHandleView.setAlpha(1.0f);
			rightHandleView.setAlpha(1.0f);
			topHandleView.setAlpha(1.0f);
			bottomHandleView.setAlpha(1.0f);

			requestLayout();
		} else {
			// The layout params themselves are animated, so each update must request a layout for
			// the new values to show.
			ObjectAnimator xAnimator = AnimatorHelper.ofPropertyValuesHolder(lp, this,
					new PropertyValuesHolder[] { PropertyValuesHolder.ofInt("width",
					lp.width, newWidth), PropertyValuesHolder.ofInt("height", lp.height,
					newHeight), PropertyValuesHolder.ofInt("x", lp.x, x), PropertyValuesHolder.ofInt(
					"y", lp.y, y) });
			ObjectAnimator leftHandleAnimator = AnimatorHelper.ofFloat(leftHandleView, "alpha",
					new float[] { 1.0f });
			ObjectAnimator rightHandleAnimator = AnimatorHelper.ofFloat(rightHandleView, "alpha",
					new float[] { 1.0f });
			ObjectAnimator topHandleAnimator = AnimatorHelper.ofFloat(topHandleView, "alpha",
					new float[] { 1.0f });
			ObjectAnimator bottomHandleAnimator = AnimatorHelper.ofFloat(bottomHandleView, "alpha",
					new float[] { 1.0f });
			xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public final void onAnimationUpdate(ValueAnimator animator) {
					requestLayout();
				}
			});
			AnimatorSet animSet = AnimatorHelper.createAnimatorSet();
			animSet.playTogether(xAnimator, leftHandleAnimator,
					rightHandleAnimator, topHandleAnimator, bottomHandleAnimator);

			animSet.setDuration(animDuration);
			animSet.start();
		}
	}
}
