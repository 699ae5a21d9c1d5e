/*
 * Touch input runs from onTouchEvent through moveTo and detectAndAddHit to cellAt, which maps a
 * point to a dot, and onDraw paints from that same state. The ordered pattern list and the
 * selected grid hold the same dots and change together, only through addCell and clearPattern.
 * inProgress becomes true at the first dot hit and controls both the listener callbacks and the
 * line that trails to the finger. Each touch-down clears the previous pattern, so a Wrong display
 * lasts only until the next gesture starts.
 */
package com.pelvozo.launcher.locker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which a pattern is drawn with one finger. Touching a dot starts the
 * pattern, moving over further dots adds them (a dot skipped over in a straight line is added
 * too), and lifting the finger reports the pattern to the listener.
 */
public class LockPatternView extends View {

    /** How the current pattern is drawn: Correct while drawing, Wrong after a refused pattern. */
    public enum DisplayMode {
        Correct, Wrong
    }

    /** Callbacks for a pattern being drawn. */
    public interface OnPatternListener {
        /**
         * Called once per gesture, when the first dot is hit, not on touch-down.
         */
        void onPatternStart();

        /**
         * Called only when a gesture is cancelled after at least one dot was hit; clearPattern
         * itself calls nothing.
         */
        void onPatternCleared();

        /**
         * Gets a copy of the dots in the order they were drawn, so later clearing of the view
         * leaves it unchanged.
         */
        void onPatternDetected(List<Cell> pattern);
    }

    /** One dot of the grid; there is one instance per row and column. */
    public static final class Cell {
        /**
         * Cell.of hands out these nine instances, so equal row and column always give the same
         * object and == compares cells.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * A row or column outside 0..2 throws ArrayIndexOutOfBoundsException.
         */
        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /** A touch counts for a dot within this fraction of the cell size from its centre. */
    private static final float HIT_RADIUS = 0.35f;

    /**
     * The selected grid mirrors which cells are in pattern, so the duplicate check in
     * detectAndAddHit costs no search through the list.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    private final boolean[][] selected = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean inProgress;
    /**
     * -1 means no finger is down; onDraw tests only touchX, so touchY is never reset.
     */
    private float touchX = -1;
    private float touchY = -1;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        // The stroke is 6 dp, for example 12 px at density 2.
        linePaint.setStrokeWidth(6 * density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /** Removes the pattern from the grid, with no callback. */
    public void clearPattern() {
        pattern.clear();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                selected[row][column] = false;
            }
        }
        // Resetting the mode here is what takes a Wrong pattern's red colour away.
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    /**
     * For example, a width of 300 with 15 padding on each side gives cells 90 px wide.
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // With padding 15 and cells 90 wide, column 2 is centred at 15 + 180 + 45 = 240.
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2;
    }

    /** The dot under (x, y), or null when the point is between dots or off the grid. */
    private Cell cellAt(float x, float y) {
        // floor rather than an int cast, so a point just left of the grid (for example -0.5 cells)
        // gives -1 and is refused instead of being truncated to column 0.
        int column = (int) Math.floor((x - getPaddingLeft()) / cellWidth());
        int row = (int) Math.floor((y - getPaddingTop()) / cellHeight());
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        // Cells of 90 by 120 give a hit radius of 0.35 × 90 = 31.5 px; the corners of a cell hit
        // nothing.
        float radius = HIT_RADIUS * Math.min(cellWidth(), cellHeight());
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        return dx * dx + dy * dy <= radius * radius ? Cell.of(row, column) : null;
    }

    private void addCell(Cell cell) {
        selected[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
    }

    /** Adds the dot under (x, y) if it is new, after the dot it skipped over in a line. */
    private boolean detectAndAddHit(float x, float y) {
        Cell cell = cellAt(x, y);
        // A dot already in the pattern is never added twice.
        if (cell == null || selected[cell.getRow()][cell.getColumn()]) {
            return false;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            // A middle dot exists only when each offset is 0 or ±2: from (0,0), a move to (2,2)
            // adds (1,1) and a move to (0,2) adds (0,1), but (1,2) adds nothing.
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                int row = last.getRow() + dRow / 2;
                int column = last.getColumn() + dColumn / 2;
                // The middle dot is skipped if it is already selected, which keeps the pattern
                // free of repeats.
                if (!selected[row][column]) {
                    addCell(Cell.of(row, column));
                }
            }
        }
        addCell(cell);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view takes none of the gesture.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Clearing on touch-down starts every gesture fresh and restores the Correct mode;
            // onPatternCleared is not called here.
            clearPattern();
            moveTo(x, y);
            return true;
        case MotionEvent.ACTION_MOVE:
            // Fast moves deliver several samples in one event; walking each one keeps dots crossed
            // between events from being missed.
            for (int i = 0; i < event.getHistorySize(); i++) {
                moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
            }
            moveTo(x, y);
            return true;
        case MotionEvent.ACTION_UP:
            touchX = -1;
            // A lift with no dot hit reports nothing.
            if (inProgress) {
                inProgress = false;
                if (listener != null) {
                    listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
            }
            // Redraws without the trailing segment; the finished pattern stays shown until the
            // next touch-down or clearPattern.
            invalidate();
            return true;
        case MotionEvent.ACTION_CANCEL:
            touchX = -1;
            // clearPattern already invalidates, so this case needs no extra redraw.
            if (inProgress) {
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
            }
            return true;
        // Other actions, such as a second pointer going down, are not consumed.
        default:
            return false;
        }
    }

    private void moveTo(float x, float y) {
        touchX = x;
        touchY = y;
        // The start callback fires only on the first successful hit, because inProgress stays true
        // until the gesture ends.
        if (detectAndAddHit(x, y) && !inProgress) {
            inProgress = true;
            if (listener != null) {
                listener.onPatternStart();
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x33, 0xB5, 0xE5);
        // Dots are 8% of the smaller cell side, and 1.5 times that when selected: 7.2 px and 10.8
        // px for 90 px cells.
        float dotRadius = 0.08f * Math.min(cellWidth(), cellHeight());
        linePaint.setColor(color);
        if (!pattern.isEmpty()) {
            Cell first = pattern.get(0);
            Path path = new Path();
            path.moveTo(centerX(first.getColumn()), centerY(first.getRow()));
            for (int i = 1; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                path.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
            }
            // The segment to the finger is drawn only while a pattern is being drawn and a finger
            // is down.
            if (inProgress && touchX >= 0) {
                path.lineTo(touchX, touchY);
            }
            canvas.drawPath(path, linePaint);
        }
        // Dots are painted after the path so they sit on top of the line.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                dotPaint.setColor(selected[row][column] ? color : Color.GRAY);
                canvas.drawCircle(centerX(column), centerY(row),
                        selected[row][column] ? dotRadius * 1.5f : dotRadius, dotPaint);
            }
        }
    }
}
