/*
 * Lays out the item views of a CellLayout on a grid of equal cells split by fixed gaps.
 * setCellDimensions sets the grid and asks for a new layout. onMeasure then sizes each visible
 * child exactly to its span, less its margins, and onLayout puts it at its cell's corner, offset
 * by padding and margins. getChildAt(int, int) finds the child whose saved cells cover a cell.
 * Until setCellDimensions runs, every child measures to zero size.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The single child of a CellLayout that holds its item views. Each child sits in the cells its
 * CellLayout.LayoutParams name (cellX, cellY, cellHSpan, cellVSpan, or the temporary cell while
 * a reorder is shown), in the grid that setCellDimensions describes.
 */
public class ItemContainer extends ViewGroup {

    private int cellWidth;
    private int cellHeight;
    private int widthGap;
    private int heightGap;

    public ItemContainer(Context context) {
        super(context);
    }

    /** Sets the size of a cell and the gaps between cells, in pixels. */
    public void setCellDimensions(int cellWidth, int cellHeight, int widthGap, int heightGap) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.widthGap = widthGap;
        this.heightGap = heightGap;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureItem(child);
            }
        }
        // The container always takes the full size its parent offers, whatever the spec mode and
        // whatever the children need.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    private void measureItem(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int width;
        int height;
        if (params instanceof CellLayout.LayoutParams) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) params;
            // Example: cellHSpan 2, cellWidth 80 and widthGap 10 give 2*80 + 1*10 = 170, less both
            // side margins; the max keeps a zero span from taking off a gap.
            width = lp.cellHSpan * cellWidth + Math.max(0, lp.cellHSpan - 1) * widthGap
                    - lp.leftMargin - lp.rightMargin;
            height = lp.cellVSpan * cellHeight + Math.max(0, lp.cellVSpan - 1) * heightGap
                    - lp.topMargin - lp.bottomMargin;
        } else {
            // A child without cell params gets one cell and is placed at the padding corner in
            // onLayout.
            width = cellWidth;
            height = cellHeight;
        }
        // Margins larger than the span would give a negative size, so it is clamped to zero.
        child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int x = getPaddingLeft();
            int y = getPaddingTop();
            if (params instanceof CellLayout.LayoutParams) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) params;
                // While a reorder is shown, the temporary cell replaces the saved one; the spans
                // used in measuring stay the saved ones.
                int cellX = lp.useTmpCoords ? lp.tmpCellX : lp.cellX;
                int cellY = lp.useTmpCoords ? lp.tmpCellY : lp.cellY;
                // Example: cellX 2, cellWidth 80, widthGap 10 put the child at paddingLeft + 180 +
                // leftMargin.
                x += cellX * (cellWidth + widthGap) + lp.leftMargin;
                y += cellY * (cellHeight + heightGap) + lp.topMargin;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    /** The child whose cells cover (cellX, cellY), or null. */
    public View getChildAt(int cellX, int cellY) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof CellLayout.LayoutParams) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) params;
                // The hit test uses the saved cells, not the temporary ones, and also counts GONE
                // children; the first match in child order wins.
                if (lp.cellX <= cellX && cellX < lp.cellX + lp.cellHSpan
                        && lp.cellY <= cellY && cellY < lp.cellY + lp.cellVSpan) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }
}
