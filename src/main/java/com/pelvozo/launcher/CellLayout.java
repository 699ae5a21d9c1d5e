package com.pelvozo.launcher;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A page of the desktop, dock, folder or drawer: a grid of countX by countY cells. Its one child,
 * the ItemContainer, holds the item views and places them on the cells their LayoutParams name;
 * an occupancy map tells which cells are taken. The cell size is either given (setCellSize), and
 * the space left over is spread as gaps between the cells, or worked out from the space the page
 * gets. Removing views from the page removes them from the container.
 */
public class CellLayout extends ViewGroup {

    /** The item touched last (or the empty cell, with cell null). */
    public static final class CellInfo {
        public View cell;
        public int cellX = -1;
        public int cellY = -1;
    }

    /** The cells an item covers; while a resize is shown, tmpCellX/tmpCellY place it instead. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan = 1;
        public int cellVSpan = 1;
        public int tmpCellX;
        public int tmpCellY;
        public boolean useTmpCoords;

        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = spanX;
            this.cellVSpan = spanY;
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /** The dock page id, 1000 + 100 * page, for dock pages. */
    public int hotseatScreenId;
    /** The id given to the last child added. */
    public long lastChildId;

    private final ItemContainer itemContainer;
    private final CellInfo cellInfo = new CellInfo();
    private final ArrayList<FolderIcon.FolderRingAnimator> folderRings =
            new ArrayList<FolderIcon.FolderRingAnimator>();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF backgroundRect = new RectF();

    private int countX;
    private int countY;
    private boolean[][] occupied = new boolean[0][0];
    private int cellWidth;
    private int cellHeight;
    /** True when the cell size was given; otherwise it follows the page size. */
    private boolean fixedCellSize;
    private int widthGap;
    private int heightGap;
    private int fixedWidth = -1;
    private int fixedHeight = -1;
    private float backgroundAlpha;
    private boolean isHotseat;
    // The cell size and gaps the item container was last given.
    private int pushedCellWidth = -1;
    private int pushedCellHeight = -1;
    private int pushedWidthGap = -1;
    private int pushedHeightGap = -1;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setClipToPadding(false);
        itemContainer = new ItemContainer(context);
        addView(itemContainer, generateDefaultLayoutParams());
    }

    /** Marks this page as a dock page: it draws no page background. */
    public void markAsHotseat() {
        isHotseat = true;
    }

    // ---------------------------------------------------------------------------------------
    // Grid

    /** Sets the number of columns and rows; items keep their cells where these still exist. */
    public void setGridSize(int countX, int countY) {
        this.countX = Math.max(0, countX);
        this.countY = Math.max(0, countY);
        rebuildOccupied();
        requestLayout();
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    /** Gives the cells a fixed size in pixels; the space left is spread as gaps. */
    public void setCellSize(int width, int height) {
        cellWidth = width;
        cellHeight = height;
        fixedCellSize = width > 0 && height > 0;
        updateItemContainer();
        requestLayout();
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getWidthGap() {
        return widthGap;
    }

    public int getHeightGap() {
        return heightGap;
    }

    /** The width the grid needs, padding included. */
    public int getContentWidth() {
        return getPaddingLeft() + getPaddingRight() + countX * cellWidth
                + Math.max(0, countX - 1) * widthGap;
    }

    /** The height the grid needs, padding included. */
    public int getContentHeight() {
        return getPaddingTop() + getPaddingBottom() + countY * cellHeight
                + Math.max(0, countY - 1) * heightGap;
    }

    /**
     * The most height the grid may take on screen: as many of its rows as the desktop has rows,
     * padding included.
     */
    public int getAvailableHeight() {
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        int rows = grid.isLandscape ? grid.landscapeRows : grid.portraitRows;
        return getPaddingTop() + getPaddingBottom() + rows * cellHeight + Math.max(0, rows - 1) * heightGap;
    }

    /** How much higher the grid needs to be than it was measured. */
    public int getExtraHeight() {
        return Math.max(0, getContentHeight() - getMeasuredHeight());
    }

    /** Makes the page measure to this size whatever it is offered (from the next measure on). */
    public void setMeasuredSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
    }

    /** Pushes the cell size to the item container and lays the grid out again. */
    public void finishSetup() {
        rebuildOccupied();
        updateItemContainer();
        invalidateGrid();
    }

    /** Lays out and redraws the items. */
    public void invalidateGrid() {
        itemContainer.requestLayout();
        itemContainer.invalidate();
        invalidate();
    }

    /** Moves every item view to the cell its item info names and rebuilds the occupancy map. */
    public void refreshGrid() {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View child = itemContainer.getChildAt(i);
            if (child.getTag() instanceof ItemInfo && child.getLayoutParams() instanceof LayoutParams) {
                ItemInfo info = (ItemInfo) child.getTag();
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                lp.cellX = info.cellX;
                lp.cellY = info.cellY;
                lp.useTmpCoords = false;
            }
        }
        rebuildOccupied();
    }

    public ItemContainer getItemContainer() {
        return itemContainer;
    }

    /** Same as getItemContainer. */
    public ItemContainer getShortcutsContainer() {
        return itemContainer;
    }

    // ---------------------------------------------------------------------------------------
    // Items

    /**
     * Adds an item view on the cells of lp (a span below 0 covers the whole grid). Returns false,
     * adding nothing, when its cell is outside the grid.
     */
    public boolean addChild(View child, int index, int childId, LayoutParams lp, boolean markCells) {
        if (lp.cellX < 0 || lp.cellX > countX - 1 || lp.cellY < 0 || lp.cellY > countY - 1) {
            return false;
        }
        if (lp.cellHSpan < 0) {
            lp.cellHSpan = countX;
        }
        if (lp.cellVSpan < 0) {
            lp.cellVSpan = countY;
        }
        child.setId(childId);
        lastChildId = childId;
        itemContainer.addView(child, index, lp);
        if (markCells) {
            markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, true);
        }
        return true;
    }

    /** Same as addChild. */
    public boolean addPageItem(View child, int index, int childId, LayoutParams lp, boolean markCells) {
        return addChild(child, index, childId, lp, markCells);
    }

    /** The item view covering the cell, or null. */
    public View getViewAt(int cellX, int cellY) {
        return itemContainer.getChildAt(cellX, cellY);
    }

    /** The item (or empty cell) that the last touch went down on. */
    public CellInfo getCellInfo() {
        return cellInfo;
    }

    public void markCellsAsUnoccupiedForView(View view) {
        if (view == null || !(view.getLayoutParams() instanceof LayoutParams)) {
            return;
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, false);
    }

    private void markCells(int cellX, int cellY, int spanX, int spanY, boolean value) {
        for (int x = Math.max(0, cellX); x < Math.min(countX, cellX + spanX); x++) {
            for (int y = Math.max(0, cellY); y < Math.min(countY, cellY + spanY); y++) {
                occupied[x][y] = value;
            }
        }
    }

    private void rebuildOccupied() {
        occupied = new boolean[countX][countY];
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View child = itemContainer.getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, true);
            }
        }
    }

    private boolean isAreaVacant(boolean[][] map, int cellX, int cellY, int spanX, int spanY) {
        if (cellX < 0 || cellY < 0 || cellX + spanX > countX || cellY + spanY > countY) {
            return false;
        }
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (map[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Finds the first vacant area of spanX by spanY cells, row by row from the top left, and
     * writes its cell into out (when given). Returns false when there is none.
     */
    public boolean findCellAt(int[] out, int spanX, int spanY) {
        spanX = Math.max(1, spanX);
        spanY = Math.max(1, spanY);
        for (int y = 0; y + spanY <= countY; y++) {
            for (int x = 0; x + spanX <= countX; x++) {
                if (isAreaVacant(occupied, x, y, spanX, spanY)) {
                    if (out != null) {
                        out[0] = x;
                        out[1] = y;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /** Finds a vacant square area of span by span cells (see findCellAt). */
    public boolean findCellForSpan(int[] out, int span) {
        return findCellAt(out, span, span);
    }

    /** Same as findCellAt. */
    public boolean findVacantCell(int[] out, int spanX, int spanY) {
        return findCellAt(out, spanX, spanY);
    }

    /**
     * Finds the next vacant span by span area in reading order, starting at pos (and going on
     * from the top left when there is none after it), and writes it into pos.
     */
    public boolean findNextVacantCell(int[] pos, int span) {
        span = Math.max(1, span);
        int cells = countX * countY;
        int start = Math.max(0, Math.min(cells, pos[1] * countX + pos[0]));
        for (int i = 0; i < cells; i++) {
            int cell = (start + i) % cells;
            int x = cell % countX;
            int y = cell / countX;
            if (isAreaVacant(occupied, x, y, span, span)) {
                pos[0] = x;
                pos[1] = y;
                return true;
            }
        }
        return false;
    }

    /**
     * The top-left cell of the spanX by spanY area whose middle is nearest to the point (in this
     * view's coordinates), taken or not.
     */
    public int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
        if (result == null) {
            result = new int[2];
        }
        int strideX = cellWidth + widthGap;
        int strideY = cellHeight + heightGap;
        // The point is taken as the middle of the area, so move it to the middle of its first cell.
        float x = pixelX - getPaddingLeft() - strideX * (spanX - 1) / 2f;
        float y = pixelY - getPaddingTop() - strideY * (spanY - 1) / 2f;
        int cellX = strideX > 0 ? (int) Math.floor(x / strideX) : 0;
        int cellY = strideY > 0 ? (int) Math.floor(y / strideY) : 0;
        result[0] = Math.max(0, Math.min(cellX, countX - Math.max(1, spanX)));
        result[1] = Math.max(0, Math.min(cellY, countY - Math.max(1, spanY)));
        return result;
    }

    /**
     * Moves an item view to a cell, sliding it there over duration ms after delay ms. permanent
     * also moves its item info (otherwise only the temporary cell is set); adjustOccupied moves its
     * mark in the occupancy map. Returns false when the view is not an item of this page.
     */
    public boolean tryMoveView(View view, int cellX, int cellY, int duration, int delay,
            boolean permanent, boolean adjustOccupied) {
        if (view == null || view.getParent() != itemContainer
                || !(view.getLayoutParams() instanceof LayoutParams)) {
            return false;
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        if (adjustOccupied) {
            markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, false);
            markCells(cellX, cellY, lp.cellHSpan, lp.cellVSpan, true);
        }
        int oldLeft = view.getLeft() + (int) view.getTranslationX();
        int oldTop = view.getTop() + (int) view.getTranslationY();
        if (permanent) {
            lp.cellX = cellX;
            lp.cellY = cellY;
            lp.useTmpCoords = false;
            if (view.getTag() instanceof ItemInfo) {
                ItemInfo info = (ItemInfo) view.getTag();
                info.cellX = cellX;
                info.cellY = cellY;
            }
        } else {
            lp.tmpCellX = cellX;
            lp.tmpCellY = cellY;
            lp.useTmpCoords = true;
        }
        int newLeft = cellX * (cellWidth + widthGap) + lp.leftMargin;
        int newTop = cellY * (cellHeight + heightGap) + lp.topMargin;
        itemContainer.requestLayout();
        if (oldLeft == newLeft && oldTop == newTop) {
            return true;
        }
        // The next layout puts the view on its new cell; it is drawn from where it was and slid
        // there.
        view.setTranslationX(oldLeft - newLeft);
        view.setTranslationY(oldTop - newTop);
        ObjectAnimator slide = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f));
        slide.setAutoCancel(true);
        slide.setDuration(duration);
        slide.setStartDelay(delay);
        slide.start();
        return true;
    }

    /**
     * Makes room for an item of spanX by spanY cells at (cellX, cellY), as a resize of widget
     * asks: the items in the way move to the nearest vacant cells. Until commit, the moves are
     * shown on their temporary cells only; commit makes them (and the widget's new cells) final
     * and saves them. Returns false when the area is off the grid or the items in the way do not
     * fit elsewhere. The widget's own cells must be marked unoccupied while it is resized.
     */
    public boolean createAreaForResize(int cellX, int cellY, int spanX, int spanY, View widget,
            int[] direction, boolean commit) {
        if (cellX < 0 || cellY < 0 || spanX < 1 || spanY < 1 || cellX + spanX > countX
                || cellY + spanY > countY) {
            return false;
        }
        boolean[][] map = new boolean[countX][countY];
        for (int x = 0; x < countX; x++) {
            System.arraycopy(occupied[x], 0, map[x], 0, countY);
        }
        ArrayList<View> inTheWay = new ArrayList<View>();
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View child = itemContainer.getChildAt(i);
            if (child == widget || !(child.getLayoutParams() instanceof LayoutParams)) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.cellX < cellX + spanX && cellX < lp.cellX + lp.cellHSpan
                    && lp.cellY < cellY + spanY && cellY < lp.cellY + lp.cellVSpan) {
                inTheWay.add(child);
                for (int x = Math.max(0, lp.cellX); x < Math.min(countX, lp.cellX + lp.cellHSpan); x++) {
                    for (int y = Math.max(0, lp.cellY); y < Math.min(countY, lp.cellY + lp.cellVSpan); y++) {
                        map[x][y] = false;
                    }
                }
            } else if (lp.useTmpCoords) {
                // A view moved aside by an earlier step goes back to its own cell.
                lp.useTmpCoords = false;
            }
        }
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                map[x][y] = true;
            }
        }
        int[][] targets = new int[inTheWay.size()][];
        for (int i = 0; i < inTheWay.size(); i++) {
            LayoutParams lp = (LayoutParams) inTheWay.get(i).getLayoutParams();
            int[] target = findNearestVacant(map, lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan);
            if (target == null) {
                return false;
            }
            for (int x = target[0]; x < target[0] + lp.cellHSpan; x++) {
                for (int y = target[1]; y < target[1] + lp.cellVSpan; y++) {
                    map[x][y] = true;
                }
            }
            targets[i] = target;
        }
        for (int i = 0; i < inTheWay.size(); i++) {
            View view = inTheWay.get(i);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            if (commit) {
                lp.cellX = targets[i][0];
                lp.cellY = targets[i][1];
                lp.useTmpCoords = false;
                saveItemCells(view, lp);
            } else {
                lp.tmpCellX = targets[i][0];
                lp.tmpCellY = targets[i][1];
                lp.useTmpCoords = true;
            }
        }
        if (widget != null && widget.getLayoutParams() instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) widget.getLayoutParams();
            if (commit) {
                lp.cellX = cellX;
                lp.cellY = cellY;
                lp.cellHSpan = spanX;
                lp.cellVSpan = spanY;
                lp.useTmpCoords = false;
                saveItemCells(widget, lp);
            } else {
                lp.useTmpCoords = true;
            }
        }
        if (commit) {
            rebuildOccupied();
        }
        itemContainer.requestLayout();
        return true;
    }

    /** The vacant area of spanX by spanY cells nearest to (cellX, cellY) in map, or null. */
    private int[] findNearestVacant(boolean[][] map, int cellX, int cellY, int spanX, int spanY) {
        int[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int y = 0; y + spanY <= countY; y++) {
            for (int x = 0; x + spanX <= countX; x++) {
                if (isAreaVacant(map, x, y, spanX, spanY)) {
                    double distance = Math.hypot(x - cellX, y - cellY);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = new int[] { x, y };
                    }
                }
            }
        }
        return best;
    }

    /** Writes the view's cells into its item info and saves the item's new place. */
    private void saveItemCells(View view, LayoutParams lp) {
        if (!(view.getTag() instanceof ItemInfo)) {
            return;
        }
        ItemInfo info = (ItemInfo) view.getTag();
        info.spanX = lp.cellHSpan;
        info.spanY = lp.cellVSpan;
        if (info.id != ItemInfo.NO_ID) {
            LauncherModel.saveItemPosition(getContext(), info, info.container, info.screen,
                    lp.cellX, lp.cellY);
        } else {
            info.cellX = lp.cellX;
            info.cellY = lp.cellY;
        }
    }

    /** Gives an item at least one cell each way before a place is looked for it. */
    public static void prepareItem(ItemInfo item) {
        item.spanX = Math.max(1, item.spanX);
        item.spanY = Math.max(1, item.spanY);
    }

    // ---------------------------------------------------------------------------------------
    // Removing items: the views live in the item container.

    @Override
    public void removeView(View view) {
        if (view != null && view.getParent() == itemContainer) {
            markCellsAsUnoccupiedForView(view);
            itemContainer.removeView(view);
        } else {
            super.removeView(view);
        }
    }

    @Override
    public void removeViewInLayout(View view) {
        if (view != null && view.getParent() == itemContainer) {
            markCellsAsUnoccupiedForView(view);
            itemContainer.removeViewInLayout(view);
        } else {
            super.removeViewInLayout(view);
        }
    }

    @Override
    public void removeAllViews() {
        occupied = new boolean[countX][countY];
        itemContainer.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        occupied = new boolean[countX][countY];
        itemContainer.removeAllViewsInLayout();
    }

    // ---------------------------------------------------------------------------------------
    // Folder ring and background

    /** Draws the ring of a folder that a dragged item is over, until hideFolderAccept. */
    public void showFolderAccept(FolderIcon.FolderRingAnimator ring) {
        if (!folderRings.contains(ring)) {
            folderRings.add(ring);
        }
        invalidate();
    }

    public void hideFolderAccept(FolderIcon.FolderRingAnimator ring) {
        folderRings.remove(ring);
        invalidate();
    }

    /** The alpha (0 to 1) of the page background that edit mode shows. */
    public void setBackgroundAlpha(float alpha) {
        if (backgroundAlpha != alpha) {
            backgroundAlpha = alpha;
            invalidate();
        }
    }

    /** Puts the items on a hardware layer, or takes them off it. */
    public void setLayerEnabled(boolean enabled) {
        itemContainer.setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    @Override
    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        super.setChildrenDrawingCacheEnabled(enabled);
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View child = itemContainer.getChildAt(i);
            child.setDrawingCacheEnabled(enabled);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backgroundAlpha > 0f && !isHotseat) {
            float density = getResources().getDisplayMetrics().density;
            float inset = 2 * density;
            backgroundRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(0x33FFFFFF);
            backgroundPaint.setAlpha((int) (0x33 * backgroundAlpha));
            canvas.drawRoundRect(backgroundRect, 6 * density, 6 * density, backgroundPaint);
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStrokeWidth(density);
            backgroundPaint.setColor(0xFFFFFFFF);
            backgroundPaint.setAlpha((int) (0x99 * backgroundAlpha));
            canvas.drawRoundRect(backgroundRect, 6 * density, 6 * density, backgroundPaint);
        }
        Drawable ring = FolderIcon.FolderRingAnimator.outerRing;
        if (ring != null) {
            for (FolderIcon.FolderRingAnimator fra : folderRings) {
                // The ring sits on the folder's preview, at the top middle of its cell.
                int size = (int) fra.getOuterScale();
                int centerX = getPaddingLeft() + fra.offsetX * (cellWidth + widthGap) + cellWidth / 2;
                int centerY = getPaddingTop() + fra.offsetY * (cellHeight + heightGap)
                        + Math.max(0, FolderIcon.FolderRingAnimator.paddingPx)
                        + Math.max(0, FolderIcon.FolderRingAnimator.previewSize) / 2;
                ring.setBounds(centerX - size / 2, centerY - size / 2, centerX + size / 2, centerY + size / 2);
                ring.draw(canvas);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            setCellInfoForPoint((int) ev.getX(), (int) ev.getY());
        }
        return false;
    }

    /** Records the item view (or the empty cell) under the point. */
    private void setCellInfoForPoint(int touchX, int touchY) {
        int x = touchX + getScrollX() - itemContainer.getLeft();
        int y = touchY + getScrollY() - itemContainer.getTop();
        cellInfo.cell = null;
        for (int i = itemContainer.getChildCount() - 1; i >= 0; i--) {
            View child = itemContainer.getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()
                    && child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                cellInfo.cell = child;
                cellInfo.cellX = lp.cellX;
                cellInfo.cellY = lp.cellY;
                return;
            }
        }
        int[] cell = findNearestArea(touchX, touchY, 1, 1, null);
        cellInfo.cellX = cell[0];
        cellInfo.cellY = cell[1];
    }

    // ---------------------------------------------------------------------------------------
    // Measure and layout

    /** Gives the item container the current cell size and gaps when they changed. */
    private void updateItemContainer() {
        if (pushedCellWidth != cellWidth || pushedCellHeight != cellHeight
                || pushedWidthGap != widthGap || pushedHeightGap != heightGap) {
            pushedCellWidth = cellWidth;
            pushedCellHeight = cellHeight;
            pushedWidthGap = widthGap;
            pushedHeightGap = heightGap;
            itemContainer.setCellDimensions(cellWidth, cellHeight, widthGap, heightGap);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        if (!fixedCellSize) {
            // The cells share the space the page gets.
            int width = fixedWidth > 0 ? fixedWidth : widthSize;
            int height = fixedHeight > 0 ? fixedHeight : heightSize;
            if ((fixedWidth > 0 || widthMode != MeasureSpec.UNSPECIFIED) && countX > 0) {
                cellWidth = Math.max(0, (width - hPadding) / countX);
            }
            if ((fixedHeight > 0 || heightMode != MeasureSpec.UNSPECIFIED) && countY > 0) {
                cellHeight = Math.max(0, (height - vPadding) / countY);
            }
        }

        int neededWidth = hPadding + countX * cellWidth;
        int neededHeight = vPadding + countY * cellHeight;
        int width;
        if (fixedWidth > 0) {
            width = fixedWidth;
        } else if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(neededWidth, widthSize);
        } else {
            width = neededWidth;
        }
        int height;
        if (fixedHeight > 0) {
            height = fixedHeight;
        } else if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(neededHeight, heightSize);
        } else {
            height = neededHeight;
        }
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());

        // Space left over by given cells is spread between them.
        if (fixedCellSize) {
            widthGap = countX > 1 ? Math.max(0, (width - neededWidth) / (countX - 1)) : 0;
            heightGap = countY > 1 ? Math.max(0, (height - neededHeight) / (countY - 1)) : 0;
        } else {
            widthGap = 0;
            heightGap = 0;
        }
        updateItemContainer();

        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - hPadding), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height - vPadding), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }
}
