/*
 * Draws a folder icon's preview of its items in one of seven layouts and animates items into that
 * preview. Each layout follows the same cycle. measure() turns the first item's drawable width and
 * the icon's measured width into cached sizes and offsets. computePlacement() maps an item index
 * to an offset, a scale and a tint alpha, and drawPlacement() paints one drawable through a
 * translated, scaled canvas. animateAdd() moves a shared animPlacement while the animating flag
 * makes draw() paint only that drawable. animateToFolder() uses the same slot math to aim a
 * dragged view at the slot the new item will take.
 */
package com.pelvozo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.pelvozo.launcher.FolderIcon.FolderRingAnimator;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;

import java.util.ArrayList;

/**
 * Base type for the preview layouts. It holds the owning icon and defines the measure, draw and
 * animate calls each layout implements; getType() returns a different integer in each subclass.
 */
public abstract class FolderPreview {

	public abstract int getType();

	/**
	 * Owning folder icon. Subclasses read its padding, info, folder and measured width from it,
	 * and invalidate it on each animation frame.
	 */
	protected FolderIcon icon;
	/**
	 * Mutable drawing slot: top-left offset before offsetX/offsetY are added, a uniform scale
	 * applied to a previewSize square, the alpha of the tint in layouts that set a color filter,
	 * and the drawable to paint.
	 */
	protected final static class Placement {
		float x;
		float y;
		float scale;
		int alpha;
		Drawable drawable;
		Placement(float x, float y, float scale, int alpha) {
			this.x = x;
			this.y = y;
			this.scale = scale;
			this.alpha = alpha;
		}

	}
	protected FolderPreview(FolderIcon icon) {
		this.icon = icon;
	}
	/**
	 * Every draw() and animateAdd() calls this first, so cached sizes always follow the current
	 * item drawable's intrinsic width and the icon's measured width.
	 */
	protected final void measureDrawable(Drawable drawable) {
		measure(drawable.getIntrinsicWidth(), icon.getMeasuredWidth());
	}
	/**
	 * Implementations recompute their cached sizes only when the scaled layout size or iconSize
	 * changes; iconSize is remembered in lastCount for that check.
	 */
	public abstract void measure(int intrinsicWidth, int iconSize);
	
	/**
	 * Paints the preview onto the icon's canvas; each layout returns early when the icon info is
	 * busy, there is no folder, or the folder is empty and nothing is animating.
	 */
	public abstract void draw(Canvas c);
	/**
	 * Animates the addition of a new item into the preview (at position 0).
	 */
	public abstract void animateAdd(Drawable drawable, int time, AnimatorListenerAdapter listener);
	
	/**
	 * Animates a drag view to a position that fits in the current preview.  Takes into account
	 * its position in the current layout.
	 */
	public abstract void animateToFolder(DragLayer dragLayer, DragView dragObject,
			Rect from, Rect to, float finalScale, int curNumItems, Runnable onCompleteRunnable);


	/**
	 * Three-item stack. The centre item is at full size and the side items are shrunk to about 88%
	 * and darkened with a low-alpha black tint.
	 */
	final static class StackPreview extends FolderPreview {

		/**
		 * Set only by the animateAdd listener between animation start and end; while true, draw()
		 * paints animPlacement alone.
		 */
		boolean animating = false;
		/**
		 * Overwritten by each computePlacement call in draw() and animateToFolder(), so its values
		 * hold only until the next call.
		 */
		private Placement tempPlacement = new Placement(0, 0, 0, 0);
		/**
		 * Frame-by-frame position of the item being added. Its alpha is never set, so it keeps 0
		 * and the added item is drawn untinted.
		 */
		private Placement animPlacement = new Placement(0, 0, 0, 0);
		private int previewSize;
		/**
		 * Starts at -1 so the first measure() always computes the cached sizes.
		 */
		private int lastCount = -1;
		private float iconScale = 1f;
		private float settingScale = 1f;
		private int itemSize;
		private float scale;
		private int gridSize;
		private float stepOffset;
		private int offsetX;
		private int offsetY;
		/**
		 * Turns on anti-aliasing and bitmap filtering for the scaled drawables without clearing
		 * any paint flags.
		 */
		private final static DrawFilter DRAW_FILTER = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		StackPreview(FolderIcon icon) {
			super(icon);
		}


		/**
		 * Caches the layout sizes. Example: gridSize 100 and previewSize 120 give previewItemSize
		 * 80, scale about 0.667, itemSize 80 and stepOffset 19.2.
		 */
		@Override
		public final void measure(int intrinsicWidth, int iconSize) {
			iconScale = FolderIcon.getItemScale(icon.getContext(), icon.getInfo());
			settingScale = LauncherSettings.getSettingScale(icon.getContext());
			// The 0.88 factor shrinks both the drawable size and the grid by the same ratio, so
			// their proportions stay fixed.
			int layoutSize = (int) (intrinsicWidth * (iconScale * 0.88f));
			if (previewSize != layoutSize || lastCount != iconSize) {
				previewSize = layoutSize;
				lastCount = iconSize;
				// Square area inside the ring padding that the stack is laid out in.
				gridSize = (int) ((FolderRingAnimator.previewSize - 2 * FolderRingAnimator.paddingPx) * (iconScale * 0.88f));
				int previewItemSize = (int) (gridSize * 0.8f);

				// A previewSize square drawn at this scale covers 80% of gridSize.
				scale = (1f * previewItemSize) / previewSize;

				itemSize = (int) (previewSize * scale);
				// Extra sideways push for the side items, scaled by how far each one is from the
				// centre.
				stepOffset = itemSize * 0.24f;

				// Centres the grid horizontally in the icon; drawPlacement adds this offset and
				// offsetY to every slot.
				offsetX = (iconSize - gridSize) / 2;
				offsetY = (int) (iconScale * 0.88f * FolderRingAnimator.paddingPx);
			}
		}

		/**
		 * Returns a new Placement when p is null; otherwise it overwrites p and returns it. Index
		 * 3 and above fall back to the centre slot, which animateToFolder relies on.
		 */
		private Placement computePlacement(int position, Placement p) {
			// the front item (0) takes the centre slot, items 1 and 2 go to the sides
			position = position == 0 ? 1
					: position <= 1 ? position - 1
							: position >= 3 ? 1 : position;
			// frac is 0 for the centre and -1/3 or +1/3 for the left and right slots.
			float frac = (position - 1) * 1f / 3;
			// Side items shrink to 1 - 0.35/3, about 0.883 of itemSize.
			float itemPercent = 1 - 0.35f * Math.abs(frac);
			float center = gridSize / 2;
			// With itemSize 80 and stepOffset 19.2, a side item gets hiddenOffset 6.4,
			// hiddenHeightSpace (its drawn width) 70.67 and availableHeightSpace 9.33.
			float hiddenOffset = Math.abs(frac) * stepOffset;
			float hiddenHeightSpace = itemPercent * itemSize;
			float availableHeightSpace = (1f - itemPercent) * itemSize;
			float itemOffsetY = (gridSize - hiddenHeightSpace) / 2f;
			// Centres the scaled item vertically in the grid, then shifts it by the icon's top
			// padding less a padding share that shrinks as iconScale and settingScale grow.
			float outY = itemOffsetY + icon.getPaddingTop() - FolderRingAnimator.paddingPx * (1.5f - 0.85f * iconScale * settingScale);

			// Side slots are mirrored around the centre. With gridSize 100 the left item spans
			// -5.73 to 64.93 and the right item 35.07 to 105.73, while the centre item spans 10 to
			// 90.
			float outX;
			if (frac < 0) {
				outX = center - (itemSize / 2 + hiddenOffset + availableHeightSpace);
			} else {
				if (frac > 0) {
					outX = center + (itemSize / 2 + hiddenOffset + availableHeightSpace) - hiddenHeightSpace;
				} else {
					outX = center - itemSize / 2;
				}
			}
			float outScale = itemPercent * scale;
			// Tint alpha is 0 at the centre and int(80/3) = 26 on the sides, so only the side
			// items are darkened.
			int outA = (int) (Math.abs(frac) * 80);
			if (p == null) {
				return new Placement(outX, outY, outScale, outA);
			} else {
				p.x = outX;
				p.y = outY;
				p.scale = outScale;
				p.alpha = outA;
				return p;
			}
		}

		/**
		 * Slides the new drawable from the middle of the grid at full size into slot 0. The
		 * listener must not be null, because both callbacks are forwarded to it after the flag
		 * changes.
		 */
		@Override
		public final void animateAdd(Drawable drawable, int time, AnimatorListenerAdapter listener) {
			measureDrawable(drawable);
			final Placement p = computePlacement(0, null);
			// Start point centres the unscaled drawable in the grid, lowered by half the icon's
			// top padding.
			final float startX = (gridSize - drawable.getIntrinsicWidth()) / 2;
			final float startY = (gridSize - drawable.getIntrinsicHeight()) / 2
					+ icon.getPaddingTop() / 2;
			// The drawable is set before start so draw() has something to paint once animating
			// turns true.
			animPlacement.drawable = drawable;
			final ValueAnimator va = ValueAnimator.ofFloat(0, 1);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float percent = (Float) animation.getAnimatedValue();
					// Linear blend from the start values to slot 0: at percent 0.5 the scale is
					// halfway between 1 and the slot scale.
					animPlacement.x = startX + percent * (p.x - startX);
					animPlacement.y = startY + percent * (p.y - startY);
					animPlacement.scale = 1 + percent * (p.scale - 1);
					icon.invalidate();
				}
			});
			va.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					// Set in onAnimationStart rather than before start(), so draw() keeps painting
					// the normal stack until the animation actually begins.
					animating = true;
					listener.onAnimationStart(animation);
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					animating = false;
					listener.onAnimationEnd(animation);
				}
			});
			va.setDuration(time);
			va.start();
		}
		/**
		 * Sends the dragged view to the slot at index numItems, which is where the new item will
		 * sit. The to rectangle is offset in place, so the caller's Rect ends up holding the
		 * target.
		 */
		@Override
		public final void animateToFolder(DragLayer dragLayer, DragView dragObject, Rect from,
				Rect to, float finalScale, int numItems, Runnable onCompleteRunnable) {
			final int centerDiffWithScale[] = new int[2];
			// Reuses tempPlacement, so a draw() running later overwrites these values.
			tempPlacement = computePlacement(numItems, tempPlacement);
			tempPlacement.x += offsetX;
			tempPlacement.y += offsetY;

			// Centre of the slot in icon pixels. Example: x 10 + offsetX 20 = 30 and scale 0.667
			// with previewSize 120 give sX 70.
			float sX = tempPlacement.x + tempPlacement.scale * previewSize / 2;
			float sY = tempPlacement.y + tempPlacement.scale * previewSize / 2;
			centerDiffWithScale[0] = Math.round(sX);
			centerDiffWithScale[1] = Math.round(sY);
			float scaleRel = tempPlacement.scale;
			// Converts icon pixels to drag-layer pixels. With finalScale 1.5, 70 becomes 105, and
			// a drag view 60 wide shifts `to` by 105 - 30 = 75.
			centerDiffWithScale[0] = Math.round(centerDiffWithScale[0] * finalScale);
			centerDiffWithScale[1] = Math.round(centerDiffWithScale[1] * finalScale);

			to.offset(centerDiffWithScale[0] - dragObject.getMeasuredWidth() / 2, centerDiffWithScale[1]
					- dragObject.getMeasuredHeight() / 2);

			// A fourth item or later lands on the centre slot fully faded, since only three items
			// show; with fewer than three it stays half visible.
			float finalAlpha = numItems < 3 ? 0.5f : 0f;
			float scale = finalScale * scaleRel;

			// 400 ms move, decelerating motion and accelerating alpha, scaled so the drag view
			// matches the slot size.
			dragLayer.animateView(dragObject, from, to, finalAlpha, scale, scale, 400,
					new DecelerateInterpolator(2), new AccelerateInterpolator(2), onCompleteRunnable,
					0, null);

		}
		/**
		 * Slot positions depend on sizes measured from the front item's drawable, or from the
		 * animating drawable during an add.
		 */
		@Override
		public final void draw(Canvas c) {
			// A busy info draws nothing at all, not even an animation in progress.
			if (!icon.getInfo().busy) {
				Folder folder = icon.getFolder();
				if (folder == null)
					return;
				// An empty folder still draws while an add animation runs, so the first item can
				// animate in.
				if (folder.getItemCount() == 0 && !animating)
					return;
				ArrayList<View> items = folder.getItemViews();
				Drawable d;

				// Measuring happens before any placement is computed, because computePlacement
				// reads the cached sizes.
				if (animating) {
					d = animPlacement.drawable;
					measureDrawable(d);
				} else {
					TextView v = (TextView) items.get(0);
					d = v.getCompoundDrawables()[1];
					measureDrawable(d);
				}
				if (!animating) {
					// At most three items are shown. halfNumItems is 1 for three items and 0 for
					// one or two.
					int nItemsInPreview = Math.min(items.size(), 3);
					int halfNumItems = (nItemsInPreview - 1) / 2;
					// Draws the left slot first. It runs only when there are three items.
					for (int i = 1; i < halfNumItems + 1; i++) {
						TextView v = (TextView) items.get(i);
						d = v.getCompoundDrawables()[1];
						tempPlacement = computePlacement(i, tempPlacement);
						tempPlacement.drawable = d;
						drawPlacement(c, tempPlacement);
					}
					// Draws the right slot next. With two items this paints index 1 and with one
					// item it paints nothing.
					for (int i = nItemsInPreview - 1; i >= halfNumItems + 1; i--) {
						TextView v = (TextView) items.get(i);
						d = v.getCompoundDrawables()[1];
						tempPlacement = computePlacement(i, tempPlacement);
						tempPlacement.drawable = d;
						drawPlacement(c, tempPlacement);
					}
					// Item 0 is painted last so the centre item covers the side items.
					if (nItemsInPreview > 0) {
						TextView v = (TextView) items.get(0);
						d = v.getCompoundDrawables()[1];
						tempPlacement = computePlacement(0, tempPlacement);
						tempPlacement.drawable = d;
						drawPlacement(c, tempPlacement);
					}
				} else {
					drawPlacement(c, animPlacement);
				}
			}
		}
		/**
		 * Draws one placement with the canvas state saved and restored, so the translate and scale
		 * do not leak into later drawing.
		 */
		private void drawPlacement(Canvas canvas, final FolderPreview.Placement p) {
			canvas.save();
			// Slot offsets are grid-relative, so the icon offsets are added here.
			canvas.translate(p.x + offsetX, p.y + offsetY);
			canvas.scale(p.scale, p.scale);
			Drawable d = p.drawable;
			canvas.setDrawFilter(DRAW_FILTER);
			if (d != null) {
				// The drawable also belongs to the item's TextView, so its bounds are saved and
				// put back after drawing.
				Rect oldBounds = new Rect(d.getBounds());
				d.setBounds(0, 0, previewSize, previewSize);
				d.setFilterBitmap(true);
				// SRC_ATOP black at p.alpha darkens only the drawable's opaque pixels; an alpha of
				// 0 leaves it unchanged.
				d.setColorFilter(Color.argb(p.alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
				d.draw(canvas);
				d.clearColorFilter();
				d.setFilterBitmap(false);
				// Restoring the bounds and clearing the filter lets the item view draw its icon
				// normally afterwards.
				d.setBounds(oldBounds);
			}
			canvas.restore();
		}
		/**
		 * Returns 1 for this layout.
		 */
		@Override
		public final int getType() {
			return 1;
		}
	}

	/**
	 * Two-by-two grid of up to four items at full opacity and with no tint.
	 */
	final static class GridPreview extends FolderPreview {

		boolean animating = false;
		private Placement tempPlacement = new Placement(0, 0, 0, 0);
		private Placement animPlacement = new Placement(0, 0, 0, 0);
		private int previewSize;
		private int lastCount = -1;
		private float iconScale = 1f;
		private float settingScale = 1f;
		private int innerSize;
		private int offsetX;
		private int offsetY;
		private final static DrawFilter DRAW_FILTER = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		GridPreview(FolderIcon icon) {
			super(icon);
		}


		/**
		 * Same cache rule as the stack layout, with no item-size step: the whole 2x2 grid fills
		 * innerSize.
		 */
		@Override
		public final void measure(int intrinsicWidth, int iconSize) {
			iconScale = FolderIcon.getItemScale(icon.getContext(), icon.getInfo());
			settingScale = LauncherSettings.getSettingScale(icon.getContext());
			int layoutSize = (int) (intrinsicWidth * (iconScale * 0.88f));
			if (previewSize != layoutSize || lastCount != iconSize) {
				previewSize = layoutSize;
				lastCount = iconSize;
				// Square area inside the ring padding that the four cells share.
				innerSize = (int) ((FolderRingAnimator.previewSize - 2 * FolderRingAnimator.paddingPx) * (iconScale * 0.88f));
				// Centres innerSize horizontally; offsetY moves the grid below the ring padding.
				offsetX = (iconSize - innerSize) / 2;
				offsetY = (int) (iconScale * 0.88f * FolderRingAnimator.paddingPx);
			}
		}

		/**
		 * Rows and columns come from the index: index 3 gives column 1 and row 1. Index 4 and
		 * above is centred, which is where animateToFolder sends a fifth item.
		 */
		private Placement computePlacement(int position, Placement p) {
			// Each drawable spans half of innerSize. Example: innerSize 100 and previewSize 120
			// give scale about 0.417 and cells 50 wide.
			float scale = innerSize * 1f / (previewSize * 2);
			float x = 0, y = 0;
			// position / 2 is integer division before the widening to float, so the row is 0 or 1.
			if (position < 4) {
				float j = position % 2;
				float i = position / 2;
				x = previewSize * scale * j;
				y = i * (previewSize * scale) + icon.getPaddingTop();
				y -= FolderRingAnimator.paddingPx * (1.5f - 0.85f * iconScale * settingScale);
			} else {
				x = (innerSize - previewSize * scale) / 2f;
				y = (innerSize - previewSize * scale) / 2f + icon.getPaddingTop() / 2;
			}
			if (p == null) {
				return new Placement(x, y, scale, 255);
			} else {
				p.x = x;
				p.y = y;
				p.scale = scale;
				p.alpha = 255;
				return p;
			}
		}

		/**
		 * Same slide-in as the stack layout, ending in cell 0 at the top left.
		 */
		@Override
		public final void animateAdd(Drawable drawable, int time, AnimatorListenerAdapter listener) {
			measureDrawable(drawable);
			final Placement p = computePlacement(0, null);
			final float startX = (innerSize - drawable.getIntrinsicWidth()) / 2;
			final float startY = (innerSize - drawable.getIntrinsicHeight()) / 2
					+ icon.getPaddingTop() / 2;
			animPlacement.drawable = drawable;
			final ValueAnimator va = ValueAnimator.ofFloat(0, 1);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float percent = (Float) animation.getAnimatedValue();
					animPlacement.x = startX + percent * (p.x - startX);
					animPlacement.y = startY + percent * (p.y - startY);
					animPlacement.scale = 1 + percent * (p.scale - 1);
					icon.invalidate();
				}
			});
			va.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					animating = true;
					listener.onAnimationStart(animation);
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					animating = false;
					listener.onAnimationEnd(animation);
				}
			});
			va.setDuration(time);
			va.start();
		}
		/**
		 * Same targeting math as the stack layout, with the grid's cell for index numItems.
		 */
		@Override
		public final void animateToFolder(DragLayer dragLayer, DragView dragObject, Rect from,
				Rect to, float finalScale, int numItems, Runnable onCompleteRunnable) {
			final int centerDiffWithScale[] = new int[2];
			tempPlacement = computePlacement(numItems, tempPlacement);
			tempPlacement.x += offsetX;
			tempPlacement.y += offsetY;

			float sX = tempPlacement.x + tempPlacement.scale * previewSize / 2;
			float sY = tempPlacement.y + tempPlacement.scale * previewSize / 2;
			centerDiffWithScale[0] = Math.round(sX);
			centerDiffWithScale[1] = Math.round(sY);
			float scaleRel = tempPlacement.scale;
			centerDiffWithScale[0] = Math.round(centerDiffWithScale[0] * finalScale);
			centerDiffWithScale[1] = Math.round(centerDiffWithScale[1] * finalScale);

			to.offset(centerDiffWithScale[0] - dragObject.getMeasuredWidth() / 2, centerDiffWithScale[1]
					- dragObject.getMeasuredHeight() / 2);

			// The dropped view always ends half transparent, even when it lands on the centred
			// overflow slot.
			final float finalAlpha = 0.5f;
			float scale = finalScale * scaleRel;
			dragLayer.animateView(dragObject, from, to, finalAlpha, scale, scale, 400,
					new DecelerateInterpolator(2), new AccelerateInterpolator(2), onCompleteRunnable,
					0, null);

		}
		/**
		 * Draws up to four items in index order; cells do not overlap, so the order only matters
		 * for sub-pixel edges.
		 */
		@Override
		public final void draw(Canvas c) {
			if (!icon.getInfo().busy) {
				Folder folder = icon.getFolder();
				if (folder == null)
					return;
				if (folder.getItemCount() == 0 && !animating)
					return;
				final ArrayList<View> items = folder.getItemViews();
				Drawable d;

				if (animating) {
					d = animPlacement.drawable;
					measureDrawable(d);
				} else {
					TextView v = (TextView) items.get(0);
					d = v.getCompoundDrawables()[1];
					measureDrawable(d);
				}
				if (!animating) {
					// Caps the count at the four cells; any further items are not shown.
					int numItems = Math.min(items.size(), 4);
					for (int i = 0; i < numItems; i++) {
						TextView v = (TextView) items.get(i);
						d = v.getCompoundDrawables()[1];
						tempPlacement = computePlacement(i, tempPlacement);
						tempPlacement.drawable = d;
						drawPlacement(c, tempPlacement);
					}
				} else {
					drawPlacement(c, animPlacement);
				}
			}
		}
		/**
		 * Draws one cell without setting a tint, so Placement.alpha has no effect in this layout.
		 */
		private void drawPlacement(Canvas canvas, final FolderPreview.Placement p) {
			canvas.save();
			canvas.translate(p.x + offsetX, p.y + offsetY);
			canvas.scale(p.scale, p.scale);
			Drawable d = p.drawable;
			canvas.setDrawFilter(DRAW_FILTER);
			Rect oldBounds = new Rect();
			if (d != null) {
				oldBounds.set(d.getBounds());
				d.setBounds(0, 0, previewSize, previewSize);
				d.setFilterBitmap(true);
				d.draw(canvas);
				d.clearColorFilter();
				d.setFilterBitmap(false);
				d.setBounds(oldBounds);
			}
			canvas.restore();
		}
		@Override
		public final int getType() {
			return 2;
		}
	}

	/**
	 * Three-column grid of up to six items, offset down by the device profile's top padding, with
	 * cells filling 85% of the inner width.
	 */
	final static class SixGridPreview extends FolderPreview {
		boolean animating = false;
		private Placement tempPlacement = new Placement(0, 0, 0, 0);
		private Placement animPlacement = new Placement(0, 0, 0, 0);
		private int previewSize;
		private int lastCount = -1;
		private float iconScale = 1f;
		private float settingScale = 1f;
		private int innerSize;
		private int offsetX;
		private int offsetY;
		private final static DrawFilter DRAW_FILTER = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		SixGridPreview(FolderIcon icon) {
			super(icon);
		}


		/**
		 * Unlike the grid layouts, no 0.88 factor is applied here, and the device profile's top
		 * padding is added to offsetY.
		 */
		@Override
		public final void measure(int intrinsicWidth, int iconSize) {
			iconScale = FolderIcon.getItemScale(icon.getContext(), icon.getInfo());
			settingScale = LauncherSettings.getSettingScale(icon.getContext());
			// Derives the drawable size without the 0.88 shrink used by the 2x2 and 3x3 grids.
			int layoutSize = (int) (intrinsicWidth * iconScale);
			if (previewSize != layoutSize || lastCount != iconSize) {
				previewSize = layoutSize;
				lastCount = iconSize;
				innerSize = (int) ((FolderRingAnimator.previewSize - 2 * FolderRingAnimator.paddingPx) * iconScale);
				LauncherApp launcher = LauncherApp.getInstance();
				DeviceProfile grid = launcher.getModel().getDeviceProfile();
				offsetX = (iconSize - innerSize) / 2;
				// Scaling the sum moves the grid below both the profile's top padding and the ring
				// padding.
				offsetY = (int) ((grid.topPadding+FolderRingAnimator.paddingPx) * iconScale);
			}
		}

		private Placement computePlacement(int position, Placement p) {
			// Three cells span 85% of innerSize. Example: innerSize 100 and previewSize 120 give
			// scale about 0.236 and cells about 28.3 wide.
			float scale = innerSize * 0.85f / (previewSize * 3);
			float x = 0, y = 0;
			if (position < 6) {
				float j = position % 3;
				// The row count starts at 1, so the first row sits one cell below the top. Index 4
				// is column 1, row 2.
				float i = position / 3+1;
				// Cells start after a left margin of the ring padding scaled by the setting and
				// icon scales.
				x = j * (previewSize * scale) + FolderRingAnimator.paddingPx * settingScale * iconScale;

				y = i * (previewSize * scale) + icon.getPaddingTop();
				// Dividing by iconScale makes the upward shift grow as the icon shrinks.
				y -= FolderRingAnimator.paddingPx / 2f * settingScale / iconScale;
			} else {
				// Index 6 and above is centred in innerSize, which is where animateToFolder sends
				// a seventh item.
				x = (innerSize - previewSize * scale) / 2f;
				y = (innerSize - previewSize * scale) / 2f + icon.getPaddingTop() / 2;
			}
			if (p == null) {
				return new Placement(x, y, scale, 255);
			} else {
				p.x = x;
				p.y = y;
				p.scale = scale;
				p.alpha = 255;
				return p;
			}
		}

		/**
		 * Same slide-in as the other layouts, ending in cell 0, which is in the first row after
		 * the one-cell drop.
		 */
		@Override
		public final void animateAdd(Drawable drawable, int time, AnimatorListenerAdapter listener) {
			measureDrawable(drawable);
			final Placement p = computePlacement(0, null);
			final float startX = (innerSize - drawable.getIntrinsicWidth()) / 2;
			final float startY = (innerSize - drawable.getIntrinsicHeight()) / 2
					+ icon.getPaddingTop() / 2;
			animPlacement.drawable = drawable;
			final ValueAnimator va = ValueAnimator.ofFloat(0, 1);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float percent = (Float) animation.getAnimatedValue();
					animPlacement.x = startX + percent * (p.x - startX);
					animPlacement.y = startY + percent * (p.y - startY);
					animPlacement.scale = 1 + percent * (p.scale - 1);
					icon.invalidate();
				}
			});
			va.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					animating = true;
					listener.onAnimationStart(animation);
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					animating = false;
					listener.onAnimationEnd(animation);
				}
			});
			va.setDuration(time);
			va.start();
		}

		/**
		 * Same targeting math as the other layouts, aimed at the cell for index numItems.
		 */
		@Override
		public final void animateToFolder(DragLayer dragLayer, DragView dragObject, Rect from,
				Rect to, float finalScale, int numItems, Runnable onCompleteRunnable) {
			final int centerDiffWithScale[] = new int[2];
			tempPlacement = computePlacement(numItems, tempPlacement);
			tempPlacement.x += offsetX;
			tempPlacement.y += offsetY;

			float sX = tempPlacement.x + tempPlacement.scale * previewSize / 2;
			float sY = tempPlacement.y + tempPlacement.scale * previewSize / 2;
			centerDiffWithScale[0] = Math.round(sX);
			centerDiffWithScale[1] = Math.round(sY);
			float scaleRel = tempPlacement.scale;
			centerDiffWithScale[0] = Math.round(centerDiffWithScale[0] * finalScale);
			centerDiffWithScale[1] = Math.round(centerDiffWithScale[1] * finalScale);

			to.offset(centerDiffWithScale[0] - dragObject.getMeasuredWidth() / 2, centerDiffWithScale[1]
					- dragObject.getMeasuredHeight() / 2);

			final float finalAlpha = 0.5f;
			float scale = finalScale * scaleRel;
			dragLayer.animateView(dragObject, from, to, finalAlpha, scale, scale, 400,
					new DecelerateInterpolator(2), new AccelerateInterpolator(2), onCompleteRunnable,
					0, null);

		}
		/**
		 * Draws up to six items in index order, each in its own cell.
		 */
		@Override
		public final void draw(Canvas c) {
			if (!icon.getInfo().busy) {
				Folder folder = icon.getFolder();
				if (folder == null)
					return;
				if (folder.getItemCount() == 0 && !animating)
					return;
				final ArrayList<View> items = folder.getItemViews();
				Drawable d;

				if (animating) {
					d = animPlacement.drawable;
					measureDrawable(d);
				} else {
					TextView v = (TextView) items.get(0);
					d = v.getCompoundDrawables()[1];
					measureDrawable(d);
				}
				if (!animating) {
					// Only six cells exist, so any further items are left out of the preview.
					int numItems = Math.min(items.size(), 6);
					for (int i = 0; i < numItems; i++) {
						TextView v = (TextView) items.get(i);
						d = v.getCompoundDrawables()[1];
						tempPlacement = computePlacement(i, tempPlacement);
						tempPlacement.drawable = d;
						drawPlacement(c, tempPlacement);
					}
				} else {
					drawPlacement(c, animPlacement);
				}
			}
		}
		/**
		 * Draws one cell without setting a tint, so the Placement alpha of 255 has no effect here.
		 */
		private void drawPlacement(Canvas canvas, final FolderPreview.Placement p) {
			canvas.save();
			canvas.translate(p.x + offsetX, p.y + offsetY);
			canvas.scale(p.scale, p.scale);
			Drawable d = p.drawable;
			canvas.setDrawFilter(DRAW_FILTER);
			if (d != null) {
				Rect oldBounds = new Rect(d.getBounds());
				d.setBounds(0, 0, previewSize, previewSize);
				d.setFilterBitmap(true);
				d.draw(canvas);
				d.clearColorFilter();
				d.setFilterBitmap(false);
				d.setBounds(oldBounds);
			}
			canvas.restore();
		}
		@Override
		public final int getType() {
			return 3;
		}
	}

	/**
	 * Three-by-three grid of up to nine items, laid out like the 2x2 grid with three columns and
	 * the same 0.88 shrink.
	 */
	final static class NineGridPreview extends FolderPreview {
		boolean animating = false;
		private Placement tempPlacement = new Placement(0, 0, 0, 0);
		private Placement animPlacement = new Placement(0, 0, 0, 0);
		private int previewSize;
		private int lastCount = -1;
		private float iconScale = 1f;
		private float settingScale = 1f;
		private int innerSize;
		private int offsetX;
		private int offsetY;
		private final static DrawFilter DRAW_FILTER = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		NineGridPreview(FolderIcon icon) {
			super(icon);
		}


		/**
		 * Same cache rule and offsets as the 2x2 grid; only the number of cells per row differs.
		 */
		@Override
		public final void measure(int intrinsicWidth, int iconSize) {
			iconScale = FolderIcon.getItemScale(icon.getContext(), icon.getInfo());
			settingScale = LauncherSettings.getSettingScale(icon.getContext());
			int layoutSize = (int) (intrinsicWidth * (iconScale * 0.88f));
			if (previewSize != layoutSize || lastCount != iconSize) {
				previewSize = layoutSize;
				lastCount = iconSize;
				innerSize = (int) ((FolderRingAnimator.previewSize - 2 * FolderRingAnimator.paddingPx) * (iconScale * 0.88f));
				offsetX = (iconSize - innerSize) / 2;
				offsetY = (int) (iconScale * 0.88f * FolderRingAnimator.paddingPx);
			}
		}

		private Placement computePlacement(int position, Placement p) {
			// Three cells span all of innerSize. Example: innerSize 99 and previewSize 120 give
			// cells 33 wide.
			float scale = innerSize * 1f / (previewSize * 3);
			float x = 0, y = 0;
			// Indices 0 to 8 map row-major, so index 5 is column 2, row 1.
			if (position < 9) {
				float j = position % 3;
				float i = position / 3;
				x = previewSize * scale * j;
				y = i * (previewSize * scale) + icon.getPaddingTop();
				y -= FolderRingAnimator.paddingPx * (1.5f - 0.85f * iconScale * settingScale);
			} else {
				x = (innerSize - previewSize * scale) / 2f;
				y = (innerSize - previewSize * scale) / 2f + icon.getPaddingTop() / 2;
			}
			if (p == null) {
				return new Placement(x, y, scale, 255);
			} else {
				p.x = x;
				p.y = y;
				p.scale = scale;
				p.alpha = 255;
				return p;
			}
		}

		/**
		 * Same slide-in as the other layouts, ending in cell 0 at the top left.
		 */
		@Override
		public final void animateAdd(Drawable drawable, int time, AnimatorListenerAdapter listener) {
			measureDrawable(drawable);
			final Placement p = computePlacement(0, null);
			final float startX = (innerSize - drawable.getIntrinsicWidth()) / 2;
			final float startY = (innerSize - drawable.getIntrinsicHeight()) / 2
					+ icon.getPaddingTop() / 2;
			animPlacement.drawable = drawable;
			final ValueAnimator va = ValueAnimator.ofFloat(0, 1);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float percent = (Float) animation.getAnimatedValue();
					animPlacement.x = startX + percent * (p.x - startX);
					animPlacement.y = startY + percent * (p.y - startY);
					animPlacement.scale = 1 + percent * (p.scale - 1);
					icon.invalidate();
				}
			});
			va.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					animating = true;
					listener.onAnimationStart(animation);
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					animating = false;
					listener.onAnimationEnd(animation);
				}
			});
			va.setDuration(time);
			va.start();
		}

		/**
		 * Same targeting math as the 2x2 grid, using this layout's 3x3 cell for numItems.
		 */
		@Override
		public final void animateToFolder(DragLayer dragLayer, DragView dragObject, Rect from,
				Rect to, float finalScale, int numItems, Runnable onCompleteRunnable) {
			final int centerDiffWithScale[] = new int[2];
			tempPlacement = computePlacement(numItems, tempPlacement);
			tempPlacement.x += offsetX;
			tempPlacement.y += offsetY;

			float sX = tempPlacement.x + tempPlacement.scale * previewSize / 2;
			float sY = tempPlacement.y + tempPlacement.scale * previewSize / 2;
			centerDiffWithScale[0] = Math.round(sX);
			centerDiffWithScale[1] = Math.round(sY);
			float scaleRel = tempPlacement.scale;
			centerDiffWithScale[0] = Math.round(centerDiffWithScale[0] * finalScale);
			centerDiffWithScale[1] = Math.round(centerDiffWithScale[1] * finalScale);

			to.offset(centerDiffWithScale[0] - dragObject.getMeasuredWidth() / 2, centerDiffWithScale[1]
					- dragObject.getMeasuredHeight() / 2);

			final float finalAlpha = 0.5f;
			float scale = finalScale * scaleRel;
			dragLayer.animateView(dragObject, from, to, finalAlpha, scale, scale, 400,
					new DecelerateInterpolator(2), new AccelerateInterpolator(2), onCompleteRunnable,
					0, null);

		}
		/**
		 * Draws up to nine items in index order.
		 */
		@Override
		public final void draw(Canvas c) {
			if (!icon.getInfo().busy) {
				Folder folder = icon.getFolder();
				if (folder == null)
					return;
				if (folder.getItemCount() == 0 && !animating)
					return;
				final ArrayList<View> items = folder.getItemViews();
				Drawable d;

				if (animating) {
					d = animPlacement.drawable;
					measureDrawable(d);
				} else {
					TextView v = (TextView) items.get(0);
					d = v.getCompoundDrawables()[1];
					measureDrawable(d);
				}
				if (!animating) {
					// Caps the count at the nine cells.
					int numItems = Math.min(items.size(), 9);
					for (int i = 0; i < numItems; i++) {
						TextView v = (TextView) items.get(i);
						d = v.getCompoundDrawables()[1];
						tempPlacement = computePlacement(i, tempPlacement);
						tempPlacement.drawable = d;
						drawPlacement(c, tempPlacement);
					}
				} else {
					drawPlacement(c, animPlacement);
				}
			}
		}
		/**
		 * Draws one cell without setting a tint, so Placement.alpha has no effect in this layout.
		 */
		private void drawPlacement(Canvas canvas, final FolderPreview.Placement p) {
			canvas.save();
			canvas.translate(p.x + offsetX, p.y + offsetY);
			canvas.scale(p.scale, p.scale);
			Drawable d = p.drawable;
			canvas.setDrawFilter(DRAW_FILTER);
			if (d != null) {
				Rect oldBounds = new Rect(d.getBounds());
				d.setBounds(0, 0, previewSize, previewSize);
				d.setFilterBitmap(true);
				d.draw(canvas);
				d.clearColorFilter();
				d.setFilterBitmap(false);
				d.setBounds(oldBounds);
			}
			canvas.restore();
		}

		@Override
		public final int getType() {
			return 4;
		}
	}

	/**
	 * Three items stacked front to back. Each item further back is smaller, higher and lightened
	 * by a white tint, and the stack is shifted right by tiltOffset.
	 */
	final static class TiltedStackPreview extends FolderPreview {

		boolean animating = false;
		private Placement tempPlacement = new Placement(0, 0, 0, 0);
		private Placement animPlacement = new Placement(0, 0, 0, 0);
		private int previewSize;
		private int lastCount = -1;
		private int itemSize;
		private float scale;
		private int gridSize;
		private float stepOffset;
		private int offsetX;
		private int offsetY;
		private final static DrawFilter DRAW_FILTER = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		/**
		 * Horizontal shift added to every slot, computed from stepOffset and the item size in
		 * measure().
		 */
		private float tiltOffset;

		TiltedStackPreview(FolderIcon icon) {
			super(icon);
		}
		@Override
		public final void measure(int intrinsicWidth, int iconSize) {
			// iconScale is local here, so this layout keeps no settingScale or iconScale fields.
			float iconScale = FolderIcon.getItemScale(icon.getContext(), icon.getInfo());
			int layoutSize = (int) (intrinsicWidth * iconScale);
			if (previewSize != layoutSize || lastCount != iconSize) {
				LauncherApp launcher = LauncherApp.getInstance();
				DeviceProfile grid = launcher.getModel().getDeviceProfile();
				previewSize = layoutSize;
				lastCount = iconSize;
				gridSize = (int) ((FolderRingAnimator.previewSize - 2 * FolderRingAnimator.paddingPx) * iconScale);

				float padding = FolderRingAnimator.paddingPx * 1.7f * iconScale;
				int previewItemSize = (int) (previewSize * 1.045f);
				// gridSize / 2 is integer division. Example: gridSize 100 and previewSize 120 give
				// a first previewItemSize of 125 and scale int(85)/125 = 0.68.
				scale = ((int) (gridSize / 2 * 1.7f)) * 1f / previewItemSize;
				previewItemSize = (int) (previewSize * scale);
				itemSize = previewItemSize;
				// Continuing the example: previewItemSize becomes int(81.6) = 81 and stepOffset
				// 14.58.
				stepOffset = previewItemSize * 0.18f;

				// Centres the grid, then moves left by 35% of the item width divided by two.
				offsetX = (int) ((iconSize - gridSize - previewItemSize * 0.35f) / 2f);
				// padding already contains iconScale, so the ring padding part is scaled twice
				// while grid.topPadding is scaled once.
				offsetY = (int) (iconScale * (padding + grid.topPadding));
				// With the example numbers: 7.29 + 16.2 = 23.49.
				tiltOffset = stepOffset * 0.5f + previewItemSize * 0.19999999f;
			}
		}

		/**
		 * Index 0 is the front. frac is 1, 0.5, 0 and -0.5 for indices 0 to 3, which makes
		 * itemPercent 1, 0.8, 0.6 and 0.4.
		 */
		private Placement computePlacement(int position, Placement p) {
			// Index 3 gives a negative frac, a slot behind the last one shown, which
			// animateToFolder can target.
			float frac = (3 - position - 1) * 1f / (2);

			// Each step back removes 20% of the item size.
			float itemPercent = 1 - 0.4f * (1 - frac);

			float hiddenOffset = (1 - frac) * stepOffset;
			float incSize = itemSize * itemPercent;
			float decSize = (1f - itemPercent) * itemSize;
			// incSize + decSize always equals itemSize, so the bottom-anchored y only rises by
			// half a stepOffset per step back.
			float outY = gridSize - (hiddenOffset + incSize + decSize) + icon.getPaddingTop();
			// Centres the shrunken item within the full item width: with itemSize 81, index 1 has
			// incSize 64.8 and x = 8.1 + tiltOffset.
			float outX = (itemSize - incSize) / 2f
					+ tiltOffset;
			float outScale = itemPercent * scale;
			// White tint alpha is 0, 40, 80 and 120 for indices 0 to 3, so items further back look
			// paler.
			int outA = (int) ((1 - frac) * 80);
			if (p == null) {
				return new Placement(outX, outY, outScale, outA);
			} else {
				p.x = outX;
				p.y = outY;
				p.scale = outScale;
				p.alpha = outA;
				return p;
			}
		}

		/**
		 * Same slide-in as the other layouts, ending in the front slot.
		 */
		@Override
		public final void animateAdd(Drawable drawable, int time, AnimatorListenerAdapter listener) {
			measureDrawable(drawable);
			final Placement p = computePlacement(0, null);
			final float startX = (gridSize - drawable.getIntrinsicWidth()) / 2;
			// The start point adds the full top padding here, where the flat grids add half.
			final float startY = (gridSize - drawable.getIntrinsicHeight()) / 2
					+ icon.getPaddingTop();
			animPlacement.drawable = drawable;
			final ValueAnimator va = ValueAnimator.ofFloat(0, 1);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float percent = (Float) animation.getAnimatedValue();
					animPlacement.x = startX + percent * (p.x - startX);
					animPlacement.y = startY + percent * (p.y - startY);
					animPlacement.scale = 1 + percent * (p.scale - 1);
					icon.invalidate();
				}
			});
			va.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					animating = true;
					listener.onAnimationStart(animation);
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					animating = false;
					listener.onAnimationEnd(animation);
				}
			});
			va.setDuration(time);
			va.start();
		}
		@Override
		public final void animateToFolder(DragLayer dragLayer, DragView dragObject, Rect from,
				Rect to, float finalScale, int numItems, Runnable onCompleteRunnable) {
			final int centerDiffWithScale[] = new int[2];
			// The slot index is capped at 3, so any later item aims at the slot behind the third.
			tempPlacement = computePlacement(Math.min(3, numItems), tempPlacement);
			tempPlacement.x += offsetX;
			tempPlacement.y += offsetY;

			float sX = tempPlacement.x + tempPlacement.scale * previewSize / 2;
			float sY = tempPlacement.y + tempPlacement.scale * previewSize / 2;
			centerDiffWithScale[0] = Math.round(sX);
			centerDiffWithScale[1] = Math.round(sY);
			float scaleRel = tempPlacement.scale;
			centerDiffWithScale[0] = Math.round(centerDiffWithScale[0] * finalScale);
			centerDiffWithScale[1] = Math.round(centerDiffWithScale[1] * finalScale);

			to.offset(centerDiffWithScale[0] - dragObject.getMeasuredWidth() / 2, centerDiffWithScale[1]
					- dragObject.getMeasuredHeight() / 2);

			// A drop when three or more items exist fades out completely.
			float finalAlpha = numItems < 3 ? 0.5f : 0f;
			float scale = finalScale * scaleRel;

			dragLayer.animateView(dragObject, from, to, finalAlpha, scale, scale, 400,
					new DecelerateInterpolator(2), new AccelerateInterpolator(2), onCompleteRunnable,
					0, null);

		}
		/**
		 * Paints back to front so item 0 ends on top.
		 */
		@Override
		public final void draw(Canvas c) {
			if (!icon.getInfo().busy) {
				Folder folder = icon.getFolder();
				if (folder == null)
					return;
				if (folder.getItemCount() == 0 && !animating)
					return;
				ArrayList<View> items = folder.getItemViews();
				Drawable d;

				if (animating) {
					d = animPlacement.drawable;
					measureDrawable(d);
				} else {
					TextView v = (TextView) items.get(0);
					d = v.getCompoundDrawables()[1];
					measureDrawable(d);
				}
				if (!animating) {
					// Starts at index min(size, 3) - 1 and counts down to 0.
					for (int nItemsInPreview = Math.min(items.size(), 3) - 1; nItemsInPreview >= 0; nItemsInPreview--) {
						TextView v = (TextView) items.get(nItemsInPreview);
						// Items whose tag is in pendingItems are skipped but keep their slot, so
						// the others do not move.
						if (!icon.pendingItems.contains(v.getTag())) {
							d = v.getCompoundDrawables()[1];
							tempPlacement = computePlacement(nItemsInPreview, tempPlacement);
							tempPlacement.drawable = d;
							drawPlacement(c, tempPlacement);
						}
					}
				} else {
					drawPlacement(c, animPlacement);
				}
			}
		}
		/**
		 * Like the stack's drawPlacement, but the tint is white, so higher alpha lightens the
		 * item.
		 */
		private void drawPlacement(Canvas canvas, final FolderPreview.Placement p) {
			canvas.save();
			canvas.translate(p.x + offsetX, p.y + offsetY);
			canvas.scale(p.scale, p.scale);
			Drawable d = p.drawable;
			canvas.setDrawFilter(DRAW_FILTER);
			Rect oldRect = new Rect();
			if (d != null) {
				oldRect.set(d.getBounds());
				d.setBounds(0, 0, previewSize, previewSize);
				d.setFilterBitmap(true);
				// SRC_ATOP limits the white tint to the drawable's opaque pixels.
				d.setColorFilter(Color.argb(p.alpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
				d.draw(canvas);
				d.clearColorFilter();
				d.setFilterBitmap(false);
				d.setBounds(oldRect);
			}
			canvas.restore();
		}

		@Override
		public final int getType() {
			return 5;
		}
	}

	/**
	 * Draws one fixed tag drawable in the front slot of the tilted stack geometry, sized by the
	 * first item's drawable.
	 */
	final static class CoverPreview extends FolderPreview {
		boolean animating = false;
		private Placement tempPlacement = new Placement(0, 0, 0, 0);
		private Placement animPlacement = new Placement(0, 0, 0, 0);
		private int previewSize;
		private int lastCount = -1;
		private int itemSize;
		private float scale;
		private int gridSize;
		private float stepOffset;
		private int offsetX;
		private int offsetY;
		private final static DrawFilter DRAW_FILTER = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		private float tiltOffset;

		CoverPreview(FolderIcon icon) {
			super(icon);
		}
		/**
		 * Same steps as the tilted stack, with a smaller padding factor and item scale and a much
		 * larger horizontal shift.
		 */
		@Override
		public final void measure(int intrinsicWidth, int iconSize) {
			float iconScale = FolderIcon.getItemScale(icon.getContext(), icon.getInfo());
			int layoutSize = (int) (intrinsicWidth * iconScale);
			if (previewSize != layoutSize || lastCount != iconSize) {
				LauncherApp launcher = LauncherApp.getInstance();
				DeviceProfile grid = launcher.getModel().getDeviceProfile();
				previewSize = layoutSize;
				lastCount = iconSize;
				gridSize = (int) ((FolderRingAnimator.previewSize - 2 * FolderRingAnimator.paddingPx) * iconScale);

				float padding = FolderRingAnimator.paddingPx * 0.2f * iconScale;
				int previewItemSize = (int) (previewSize * 1.045f);
				// Example: gridSize 100 and previewSize 120 give scale int(25)/125 = 0.2, an item
				// size of 24 and stepOffset 4.32.
				scale = ((int) (gridSize / 2 * 0.5f)) * 1f / previewItemSize;
				previewItemSize = (int) (previewSize * scale);
				itemSize = previewItemSize;
				stepOffset = previewItemSize * 0.18f;

				offsetX = (int) ((iconSize - gridSize - previewItemSize * 0.35f) / 2f);
				offsetY = (int) (iconScale * (padding + grid.topPadding));
				// With the example numbers: 2.16 * 34.5 + 4.8 = 79.32.
				tiltOffset = stepOffset * 0.5f * 34.5f + previewItemSize * 0.19999999f;
			}
		}

		/**
		 * Same slot math as the tilted stack; only index 0 is drawn by draw(), while
		 * animateToFolder can target indices up to 3.
		 */
		private Placement computePlacement(int position, Placement p) {
			float frac = (3 - position - 1) * 1f / (2);

			float itemPercent = 1 - 0.4f * (1 - frac);

			float hiddenOffset = (1 - frac) * stepOffset;
			float incSize = itemSize * itemPercent;
			float decSize = (1f - itemPercent) * itemSize;
			float outY = gridSize - (hiddenOffset + incSize + decSize) + icon.getPaddingTop();
			float outX = (itemSize - incSize) / 2f
					+ tiltOffset;
			float outScale = itemPercent * scale;
			int outA = (int) ((1 - frac) * 80);
			if (p == null) {
				return new Placement(outX, outY, outScale, outA);
			} else {
				p.x = outX;
				p.y = outY;
				p.scale = outScale;
				p.alpha = outA;
				return p;
			}
		}

		/**
		 * Same slide-in as the tilted stack, ending in the front slot at full top padding.
		 */
		@Override
		public final void animateAdd(Drawable drawable, int time, AnimatorListenerAdapter listener) {
			measureDrawable(drawable);
			// Slot 0 is the same front slot where draw() paints the tag.
			final Placement p = computePlacement(0, null);
			final float startX = (gridSize - drawable.getIntrinsicWidth()) / 2;
			final float startY = (gridSize - drawable.getIntrinsicHeight()) / 2
					+ icon.getPaddingTop();
			animPlacement.drawable = drawable;
			final ValueAnimator va = ValueAnimator.ofFloat(0, 1);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float percent = (Float) animation.getAnimatedValue();
					animPlacement.x = startX + percent * (p.x - startX);
					animPlacement.y = startY + percent * (p.y - startY);
					animPlacement.scale = 1 + percent * (p.scale - 1);
					icon.invalidate();
				}
			});
			va.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					animating = true;
					listener.onAnimationStart(animation);
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					animating = false;
					listener.onAnimationEnd(animation);
				}
			});
			va.setDuration(time);
			va.start();
		}
		/**
		 * Same targeting math as the tilted stack, with slots sized by this layout's smaller
		 * scale.
		 */
		@Override
		public final void animateToFolder(DragLayer dragLayer, DragView dragObject, Rect from,
				Rect to, float finalScale, int numItems, Runnable onCompleteRunnable) {
			final int centerDiffWithScale[] = new int[2];
			// The slot index is capped at 3, as in the tilted stack.
			tempPlacement = computePlacement(Math.min(3, numItems), tempPlacement);
			tempPlacement.x += offsetX;
			tempPlacement.y += offsetY;

			float sX = tempPlacement.x + tempPlacement.scale * previewSize / 2;
			float sY = tempPlacement.y + tempPlacement.scale * previewSize / 2;
			centerDiffWithScale[0] = Math.round(sX);
			centerDiffWithScale[1] = Math.round(sY);
			float scaleRel = tempPlacement.scale;
			centerDiffWithScale[0] = Math.round(centerDiffWithScale[0] * finalScale);
			centerDiffWithScale[1] = Math.round(centerDiffWithScale[1] * finalScale);

			to.offset(centerDiffWithScale[0] - dragObject.getMeasuredWidth() / 2, centerDiffWithScale[1]
					- dragObject.getMeasuredHeight() / 2);

			float finalAlpha = numItems < 3 ? 0.5f : 0f;
			float scale = finalScale * scaleRel;

			dragLayer.animateView(dragObject, from, to, finalAlpha, scale, scale, 400,
					new DecelerateInterpolator(2), new AccelerateInterpolator(2), onCompleteRunnable,
					0, null);

		}
		/**
		 * During an add it paints the moving drawable; otherwise it paints at most the one tag
		 * drawable.
		 */
		@Override
		public final void draw(Canvas c) {
			if (!icon.getInfo().busy) {
				Folder folder = icon.getFolder();
				if (folder == null)
					return;
				if (folder.getItemCount() == 0 && !animating)
					return;
				ArrayList<View> items = folder.getItemViews();
				Drawable d=null;

				if (animating) {
					d = animPlacement.drawable;
					measureDrawable(d);
				} else {
					// bindItem runs on every non-animating draw, before the first item is read.
					icon.bindItem(icon.getInfo());
					TextView v = (TextView) items.get(0);
					d = v.getCompoundDrawables()[1];
					measureDrawable(d);
				}
				if (!animating) {
					// only the cover tag is drawn, at the front slot
					for (int nItemsInPreview = Math.min(items.size(), 3) - 1; nItemsInPreview >= 0; nItemsInPreview--) {
						// Each pass checks item 0, so the loop either draws once and stops or,
						// when item 0 is pending, draws nothing.
						TextView v = (TextView) items.get(0);
						if (!icon.pendingItems.contains(v.getTag())) {
							d = v.getCompoundDrawables()[1];
							tempPlacement = computePlacement(0, tempPlacement);
							// The painted drawable is this resource, not the item's icon; the item
							// only sizes the preview through measureDrawable.
							d = icon.folder.launcher.getResources().getDrawable(R.drawable.folder_make_cover_tag);
							tempPlacement.drawable = d;
							drawPlacement(c, tempPlacement);
							// Stops after one draw, so the tag is painted at most once per frame.
							break;
						}
					}
				} else {
					drawPlacement(c, animPlacement);
				}
			}
		}
		/**
		 * Like the tilted stack's drawPlacement: a white tint, alpha 0 in the front slot, and
		 * bounds restored after drawing.
		 */
		private void drawPlacement(Canvas canvas, final FolderPreview.Placement p) {
			canvas.save();
			canvas.translate(p.x + offsetX, p.y + offsetY);
			canvas.scale(p.scale, p.scale);
			Drawable d = p.drawable;
			canvas.setDrawFilter(DRAW_FILTER);
			Rect oldRect = new Rect();
			if (d != null) {
				oldRect.set(d.getBounds());
				d.setBounds(0, 0, previewSize, previewSize);
				d.setFilterBitmap(true);
				d.setColorFilter(Color.argb(p.alpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
				d.draw(canvas);
				d.clearColorFilter();
				d.setFilterBitmap(false);
				d.setBounds(oldRect);
			}
			canvas.restore();
		}

		/**
		 * The only layout whose type value is negative.
		 */
		@Override
		public final int getType() {
			return -1;
		}
	}

	/**
	 * Three items fanned from the front item at the lower left. Each item further back is smaller,
	 * shifted right and up, and lightened.
	 */
	final static class FanPreview extends FolderPreview {

		boolean animating = false;
		private Placement tempPlacement = new Placement(0, 0, 0, 0);
		private Placement animPlacement = new Placement(0, 0, 0, 0);
		private int previewSize;
		private int lastCount = -1;
		private int itemSize;
		private float scale;
		private int gridSize;
		private float stepOffset;
		private int offsetX;
		private int offsetY;
		private final static DrawFilter DRAW_FILTER = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		FanPreview(FolderIcon icon) {
			super(icon);
		}
		/**
		 * Same cache rule as the tilted stack, but the horizontal offset only centres the grid and
		 * there is no tilt shift.
		 */
		@Override
		public final void measure(int intrinsicWidth, int iconSize) {
			float iconScale = FolderIcon.getItemScale(icon.getContext(), icon.getInfo());
			int layoutSize = (int) (intrinsicWidth * iconScale);
			if (previewSize != layoutSize || lastCount != iconSize) {
				LauncherApp launcher = LauncherApp.getInstance();
				DeviceProfile grid = launcher.getModel().getDeviceProfile();
				previewSize = layoutSize;
				lastCount = iconSize;
				gridSize = (int) ((FolderRingAnimator.previewSize - 2 * FolderRingAnimator.paddingPx) * iconScale);

				// gridSize / 2 is integer division. Example: gridSize 100 and previewSize 120 give
				// previewItemSize 148 and scale 90/148, about 0.608.
				int previewItemSize = (int) (previewSize * 1.24f);
				scale = ((int) (gridSize / 2 * 1.8f)) * 1f / previewItemSize;
				// Continuing the example: the item size becomes 72 and stepOffset 17.28.
				previewItemSize = (int) (previewSize * scale);
				itemSize = previewItemSize;
				stepOffset = previewItemSize * 0.24f;

				// Centres the grid; offsetY adds the profile's top padding and the ring padding,
				// both scaled by iconScale.
				offsetX = (iconSize - gridSize) / 2;
				offsetY = (int) (iconScale * (grid.topPadding + FolderRingAnimator.paddingPx));
			}
		}

		private Placement computePlacement(int position, Placement p) {
			// frac runs 1, 0.5, 0 for indices 0 to 2, and -0.5 for index 3.
			float frac = (3 - position - 1) * 1f / (2);
			// itemPercent is 1, 0.825 and 0.65 for the three drawn items.
			float itemPercent = 1 - 0.35f * (1 - frac);
			float hiddenOffset = (1 - frac) * stepOffset;
			float incSize = itemSize * itemPercent;
			float decSize = (1f - itemPercent) * itemSize;
			// Bottom-anchored like the tilted stack: each step back rises by half a stepOffset.
			float outY = gridSize - (incSize + hiddenOffset + decSize) + icon.getPaddingTop();
			// With itemSize 72 the x offsets are 0, 21.24 and 42.48, so each item further back
			// moves right.
			float outX = hiddenOffset + decSize;
			float outScale = itemPercent * scale;
			// Alpha of the white tint, rising from 0 at the front to 80 for index 2.
			int outA = (int) ((1 - frac) * 80);
			if (p == null) {
				return new Placement(outX, outY, outScale, outA);
			} else {
				p.x = outX;
				p.y = outY;
				p.scale = outScale;
				p.alpha = outA;
				return p;
			}
		}

		/**
		 * Same slide-in as the tilted stack, ending in the front slot at the lower left.
		 */
		@Override
		public final void animateAdd(Drawable drawable, int time, AnimatorListenerAdapter listener) {
			measureDrawable(drawable);
			final Placement p = computePlacement(0, null);
			final float startX = (gridSize - drawable.getIntrinsicWidth()) / 2;
			final float startY = (gridSize - drawable.getIntrinsicHeight()) / 2
					+ icon.getPaddingTop();
			animPlacement.drawable = drawable;
			final ValueAnimator va = ValueAnimator.ofFloat(0, 1);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float percent = (Float) animation.getAnimatedValue();
					animPlacement.x = startX + percent * (p.x - startX);
					animPlacement.y = startY + percent * (p.y - startY);
					animPlacement.scale = 1 + percent * (p.scale - 1);
					icon.invalidate();
				}
			});
			va.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					animating = true;
					listener.onAnimationStart(animation);
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					animating = false;
					listener.onAnimationEnd(animation);
				}
			});
			va.setDuration(time);
			va.start();
		}

		@Override
		public final void animateToFolder(DragLayer dragLayer, DragView dragObject, Rect from,
				Rect to, float finalScale, int numItems, Runnable onCompleteRunnable) {
			final int centerDiffWithScale[] = new int[2];
			// The slot index is capped at 3, so a fourth or later item aims behind the last one
			// shown.
			tempPlacement = computePlacement(Math.min(3, numItems), tempPlacement);
			tempPlacement.x += offsetX;
			tempPlacement.y += offsetY;

			float sX = tempPlacement.x + tempPlacement.scale * previewSize / 2;
			float sY = tempPlacement.y + tempPlacement.scale * previewSize / 2;
			centerDiffWithScale[0] = Math.round(sX);
			centerDiffWithScale[1] = Math.round(sY);
			float scaleRel = tempPlacement.scale;
			centerDiffWithScale[0] = Math.round(centerDiffWithScale[0] * finalScale);
			centerDiffWithScale[1] = Math.round(centerDiffWithScale[1] * finalScale);

			to.offset(centerDiffWithScale[0] - dragObject.getMeasuredWidth() / 2, centerDiffWithScale[1]
					- dragObject.getMeasuredHeight() / 2);

			// Fewer than three items leave the dropped view half visible; otherwise it fades out.
			float finalAlpha = numItems < 3 ? 0.5f : 0f;
			float scale = finalScale * scaleRel;

			dragLayer.animateView(dragObject, from, to, finalAlpha, scale, scale, 400,
					new DecelerateInterpolator(2), new AccelerateInterpolator(2), onCompleteRunnable,
					0, null);

		}
		/**
		 * Draws only the moving drawable during an add; otherwise it paints the fan.
		 */
		@Override
		public final void draw(Canvas c) {
			if (!icon.getInfo().busy) {
				Folder folder = icon.getFolder();
				if (folder == null)
					return;
				if (folder.getItemCount() == 0 && !animating)
					return;
				ArrayList<View> items = folder.getItemViews();
				Drawable d;

				if (animating) {
					d = animPlacement.drawable;
					measureDrawable(d);
				} else {
					TextView v = (TextView) items.get(0);
					d = v.getCompoundDrawables()[1];
					measureDrawable(d);
				}
				if (!animating) {
					// Paints back to front so item 0 ends on top of the fan.
					for (int nItemsInPreview = Math.min(items.size(), 3) - 1; nItemsInPreview >= 0; nItemsInPreview--) {
						TextView v = (TextView) items.get(nItemsInPreview);
						// Pending items are skipped but keep their slot.
						if (!icon.pendingItems.contains(v.getTag())) {
							d = v.getCompoundDrawables()[1];
							tempPlacement = computePlacement(nItemsInPreview, tempPlacement);
							tempPlacement.drawable = d;
							drawPlacement(c, tempPlacement);
						}
					}
				} else {
					drawPlacement(c, animPlacement);
				}
			}
		}
		/**
		 * White tint like the tilted stack, with the bounds and filter restored so the item view
		 * is unchanged.
		 */
		private void drawPlacement(Canvas canvas, final FolderPreview.Placement p) {
			canvas.save();
			canvas.translate(p.x + offsetX, p.y + offsetY);
			canvas.scale(p.scale, p.scale);
			Drawable d = p.drawable;
			canvas.setDrawFilter(DRAW_FILTER);
			Rect oldRect = new Rect();
			if (d != null) {
				oldRect.set(d.getBounds());
				d.setBounds(0, 0, previewSize, previewSize);
				d.setFilterBitmap(true);
				d.setColorFilter(Color.argb(p.alpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
				d.draw(canvas);
				d.clearColorFilter();
				d.setFilterBitmap(false);
				d.setBounds(oldRect);
			}
			canvas.restore();
		}

		/**
		 * Returns 0 for this layout.
		 */
		@Override
		public final int getType() {
			return 0;
		}
	}

}
