package com.pelvozo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.util.GestureConfig;

import java.util.ArrayList;
import java.util.List;
import com.pelvozo.launcher.gesture.RotateDetector;
import com.pelvozo.launcher.gesture.SwipeDetector;

/**
 * The desktop: a pager with one CellLayout page per screen id of the model, holding the items of
 * container -100. It is the DragSource of the items of the desktop and of the dock, and the
 * DropTarget of both (its drag rect takes in the dock): a drop lands on the free cells nearest to
 * the dragged picture, on the page or dock page under it, and is saved there. A drag held at the
 * left or right edge turns the page; in edit mode, at the right edge of the last page it adds an
 * empty page.
 */
public class Workspace extends SmoothPagedView implements DropTarget, DragSource {

    /** The launcher showing the workspace; set by Launcher.onCreate. */
    public static Launcher launcher;

    /** The gesture dialog of an item that is open, which the action chooser fills in. */
    public static final class GestureDialogHolder {
        public static GestureDialog activeDialog;
    }

    /**
     * Which desktop gestures have an action set (readGestureSettings; the action chooser sets
     * them too). A vertical swipe on the desktop runs the swipe up or down action.
     */
    public static boolean swipeGestureEnabled;
    public static boolean pinchGestureEnabled;
    public static boolean doubleTapGestureEnabled;
    public static boolean twoFingerSwipeGestureEnabled;
    public static boolean rotateGestureEnabled;

    /** Direction codes of the swipe gestures (as FlingDetector's). */
    private static final int SWIPE_UP = 3;
    private static final int SWIPE_DOWN = 4;

    /** How long a drag rests at an edge before the page turns, in ms. */
    private static final int PAGE_TURN_DELAY = 600;
    /** How long the page outlines take to fade in or out, in ms. */
    private static final int BACKGROUND_FADE_DURATION = 200;

    public DragController dragController;
    /**
     * A folder gave the current drag to the desktop: it lands on a page or the dock, and the
     * folder closes (Launcher.showWorkspace). Cleared when the drag ends.
     */
    public boolean dragLocked;
    /** The page or dock page the current drag is over, or null. */
    public CellLayout dropTarget;
    /** Per page, the background alpha at the start and at the end of the edit mode fade. */
    public float[] startAlphas = new float[0];
    public float[] endAlphas = new float[0];

    private Hotseat hotseat;
    private final ArrayList<Long> screenIds = new ArrayList<Long>();
    private int defaultPage;
    private boolean editing;
    /** The page last told to accessibility services. */
    private int announcedPage;

    /** The item view dragged from a page or the dock, and the layout it came from. */
    private View dragCell;
    private CellLayout dragSourceLayout;
    /** The middle of the drag picture in DragLayer coordinates, while a drag is over here. */
    private final int[] dragCenter = new int[2];
    private boolean hasDragCenter;
    private int pageTurnDirection;
    private final Runnable pageTurn = new Runnable() {
        @Override
        public void run() {
            int page = getCurrentPage() + pageTurnDirection;
            if (page == getChildCount() && editing) {
                addScreen(nextScreenId());
            }
            if (page >= 0 && page < getChildCount()) {
                snapToPage(page);
            }
            pageTurnDirection = 0;
        }
    };

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pages are made by the launcher's binding, not by syncPages.
        contentIsRefreshable = false;
    }

    /** Reads which desktop gestures have an action set. */
    static void readGestureSettings(Context context) {
        swipeGestureEnabled = LauncherSettings.getSwipeUpAction(context) != 0
                || LauncherSettings.getSwipeDownAction(context) != 0;
        pinchGestureEnabled = LauncherSettings.getPinchInAction(context) != 0
                || LauncherSettings.getPinchOutAction(context) != 0;
        doubleTapGestureEnabled = LauncherSettings.getDesktopDoubleTapAction(context) != 0;
        twoFingerSwipeGestureEnabled = LauncherSettings.getTwoFingersUpAction(context) != 0
                || LauncherSettings.getTwoFingersDownAction(context) != 0;
        rotateGestureEnabled = LauncherSettings.getRotateCcwAction(context) != 0
                || LauncherSettings.getRotateCwAction(context) != 0;
    }

    /** Links the workspace to the drag controller and to the dock whose drops it takes. */
    void setup(DragController controller, Hotseat hotseat) {
        dragController = controller;
        this.hotseat = hotseat;
    }

    // ---- Pages ----

    /** Replaces the pages with one empty page per screen id, in the given order. */
    void bindScreens(ArrayList<Long> orderedScreenIds) {
        removeAllViews();
        screenIds.clear();
        for (Long id : orderedScreenIds) {
            addScreen(id);
        }
        setCurrentPage(Math.min(getCurrentPage(), Math.max(0, getChildCount() - 1)));
    }

    /** Adds an empty page for the screen id at the end. */
    CellLayout addScreen(long screenId) {
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        CellLayout page = new CellLayout(getContext());
        page.setGridSize(grid.numColumns, grid.isLandscape ? grid.landscapeRows : grid.portraitRows);
        page.setPadding(grid.pagePadding, grid.pagePadding, grid.pagePadding, grid.pagePadding);
        page.setOnLongClickListener(launcher);
        page.setBackgroundAlpha(editing ? 1f : 0f);
        screenIds.add(screenId);
        addView(page, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return page;
    }

    /** A screen id after all those in use. */
    private long nextScreenId() {
        long max = 0;
        for (Long id : screenIds) {
            max = Math.max(max, id);
        }
        return max + 1;
    }

    /** The page of the screen id, or null. */
    CellLayout getScreenLayout(long screenId) {
        int index = screenIds.indexOf(screenId);
        return index >= 0 ? (CellLayout) getPageView(index) : null;
    }

    /** The screen id of a page, or -1 when it is not a page of the workspace. */
    public long getScreenIdFor(CellLayout layout) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getPageView(i) == layout) {
                return screenIds.get(i);
            }
        }
        return -1;
    }

    /**
     * The cell metrics of a desktop page in an orientation (0 landscape, 1 portrait) as
     * Rect(cell width, cell height, width gap, height gap), in px: those of the pages shown for
     * the current orientation once laid out, else the device profile's.
     */
    public static Rect getCellLayoutMetrics(Launcher launcher, int orientation) {
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        int current = grid.isLandscape ? DeviceProfile.ORIENTATION_LANDSCAPE : DeviceProfile.ORIENTATION_PORTRAIT;
        Workspace workspace = launcher.getWorkspace();
        CellLayout page = workspace != null && workspace.getChildCount() > 0 ? (CellLayout) workspace.getPageView(0) : null;
        if (orientation == current && page != null && page.getCellWidth() > 0) {
            return new Rect(page.getCellWidth(), page.getCellHeight(), page.getWidthGap(), page.getHeightGap());
        }
        grid.setOrientation(orientation);
        Rect metrics = new Rect(grid.cellWidth, grid.cellHeight, 0, 0);
        grid.setOrientation(current);
        return metrics;
    }

    /**
     * Tells accessibility services which page shows ("2/3"), when it is another one than last
     * time: after each page turn, and when the page was set directly (Folder).
     */
    public void notifyPageChanged(int page) {
        if (page != announcedPage && page >= 0 && page < getChildCount()) {
            announcedPage = page;
            announceForAccessibility(getPageIndicatorText());
        }
    }

    @Override
    protected void resetCacheState() {
        super.resetCacheState();
        notifyPageChanged(getCurrentPage());
    }

    /**
     * A vertical swipe on the desktop (the pager's gesture state) runs the action set for
     * swipe up or swipe down, if any.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchState == TOUCH_STATE_GESTURE && ev.getActionMasked() == MotionEvent.ACTION_UP
                && swipeGestureEnabled && !editing) {
            runSwipeGesture(ev.getY() < downMotionY ? SWIPE_UP : SWIPE_DOWN);
        }
        return super.onTouchEvent(ev);
    }

    private void runSwipeGesture(int direction) {
        Context context = getContext();
        if (direction == SWIPE_DOWN) {
            GestureConfig.performSwipeDownAction(context);
            return;
        }
        String target = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_guesture_swipe_up_string", null);
        GestureConfig.performAction(SWIPE_UP, context, LauncherSettings.getSwipeUpAction(context), target, target,
                null);
    }

    /** The page shown first and on a HOME press. */
    public int getDefaultScreenIndex() {
        return defaultPage;
    }

    /** Goes to the default page, sliding when animate. */
    void moveToDefaultScreen(boolean animate) {
        if (animate && getCurrentPage() != defaultPage) {
            snapToPage(defaultPage);
        } else {
            setCurrentPage(defaultPage);
        }
    }

    /** The page or dock page holding the item view, or null. */
    public CellLayout getParentCellLayout(View child) {
        if (child.getParent() instanceof ItemContainer && child.getParent().getParent() instanceof CellLayout) {
            return (CellLayout) child.getParent().getParent();
        }
        return null;
    }

    private boolean isDockLayout(CellLayout layout) {
        return hotseat != null && layout.getParent() == hotseat;
    }

    /** Every page, then every dock page. */
    ArrayList<CellLayout> getAllLayouts() {
        ArrayList<CellLayout> layouts = new ArrayList<CellLayout>();
        for (int i = 0; i < getChildCount(); i++) {
            layouts.add((CellLayout) getPageView(i));
        }
        if (hotseat != null) {
            for (int i = 0; i < hotseat.getChildCount(); i++) {
                layouts.add(hotseat.getLayoutAt(i));
            }
        }
        return layouts;
    }

    // ---- Items ----

    /**
     * Puts an item view on the cells of a page (container -100, screen = screen id) or of the
     * dock (-101, screen = rank, or 1000 + 100 * dock page + rank). When those cells are taken or
     * outside the grid, it goes to the first free cells of the same layout and its item is saved
     * there. Returns false, adding nothing, when the layout is missing or full.
     */
    boolean addInScreen(View child, long container, long screen, int cellX, int cellY, int spanX, int spanY) {
        CellLayout layout;
        if (container == ItemInfo.CONTAINER_HOTSEAT) {
            int dockPage = screen >= 1000 ? (int) (screen % 1000 / 100) : 0;
            int rank = (int) (screen >= 1000 ? screen % 10 : screen);
            layout = hotseat != null ? hotseat.getLayoutById(dockPage) : null;
            if (layout == null) {
                return false;
            }
            // A dock turned on its side counts its ranks from the bottom.
            cellX = Hotseat.isTransposed() ? 0 : rank;
            cellY = Hotseat.isTransposed() ? layout.getCountY() - rank - 1 : 0;
        } else {
            layout = getScreenLayout(screen);
            if (layout == null) {
                return false;
            }
        }
        int[] cell = { cellX, cellY };
        if (!isVacant(layout, cellX, cellY, spanX, spanY)) {
            if (!layout.findCellAt(cell, spanX, spanY)) {
                return false;
            }
            if (child.getTag() instanceof ItemInfo) {
                ItemInfo item = (ItemInfo) child.getTag();
                LauncherModel.saveItemPosition(getContext(), item, container,
                        isDockLayout(layout) ? getDockScreen(layout, cell) : screen, cell[0], cell[1]);
            }
        }
        addToLayout(layout, child, cell, spanX, spanY);
        return true;
    }

    /** addInScreen with a square span (Folder puts its last item back this way). */
    public void addToWorkspace(View child, long container, long screen, int cellX, int cellY, int span) {
        addInScreen(child, container, screen, cellX, cellY, span, span);
    }

    private void addToLayout(CellLayout layout, View child, int[] cell, int spanX, int spanY) {
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(cell[0], cell[1], spanX, spanY);
        layout.addChild(child, -1, View.NO_ID, lp, true);
    }

    /** The screen value a dock item is saved with for a cell of a dock page. */
    private long getDockScreen(CellLayout layout, int[] cell) {
        int rank = Hotseat.isTransposed() ? layout.getCountY() - cell[1] - 1 : cell[0];
        int dockPage = (layout.hotseatScreenId - 1000) / 100;
        return dockPage == 0 ? rank : 1000 + 100 * dockPage + rank;
    }

    /** Whether the area lies in the grid and holds no item view but the one being dragged. */
    private boolean isVacant(CellLayout layout, int cellX, int cellY, int spanX, int spanY) {
        if (cellX < 0 || cellY < 0 || cellX + spanX > layout.getCountX() || cellY + spanY > layout.getCountY()) {
            return false;
        }
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                View v = layout.getViewAt(x, y);
                if (v != null && v != dragCell) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The free area of spanX by spanY cells whose middle is nearest to the point (in the
     * layout's coordinates), or null when the layout has none.
     */
    private int[] findNearestVacantArea(CellLayout layout, int pixelX, int pixelY, int spanX, int spanY) {
        int strideX = layout.getCellWidth() + layout.getWidthGap();
        int strideY = layout.getCellHeight() + layout.getHeightGap();
        int[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int y = 0; y + spanY <= layout.getCountY(); y++) {
            for (int x = 0; x + spanX <= layout.getCountX(); x++) {
                if (isVacant(layout, x, y, spanX, spanY)) {
                    double middleX = layout.getPaddingLeft() + x * strideX + spanX * strideX / 2.0;
                    double middleY = layout.getPaddingTop() + y * strideY + spanY * strideY / 2.0;
                    double distance = Math.hypot(middleX - pixelX, middleY - pixelY);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = new int[] { x, y };
                    }
                }
            }
        }
        return best;
    }

    // ---- Edit mode ----

    /** Shows the page outlines for editing. */
    public void enterEditMode(boolean animate) {
        editing = true;
        setPagesBackgroundAlpha(1f, animate);
    }

    public void exitEditMode(boolean animate) {
        editing = false;
        setPagesBackgroundAlpha(0f, animate);
    }

    /** Fades the page outlines from the other state's alpha to alpha (BackgroundAlphaListener), or sets it. */
    private void setPagesBackgroundAlpha(float alpha, boolean animate) {
        int count = getChildCount();
        startAlphas = new float[count];
        endAlphas = new float[count];
        for (int i = 0; i < count; i++) {
            CellLayout page = (CellLayout) getPageView(i);
            startAlphas[i] = 1f - alpha;
            endAlphas[i] = alpha;
            if (animate) {
                android.animation.ValueAnimator fade = android.animation.ValueAnimator.ofFloat(0f, 1f)
                        .setDuration(BACKGROUND_FADE_DURATION);
                fade.addUpdateListener(new BackgroundAlphaListener(this, i, page));
                fade.start();
            } else {
                page.setBackgroundAlpha(alpha);
            }
        }
    }

    /** Whether the pages are shown for editing (not the layout editor's edit mode). */
    @Override
    public boolean isInEditMode() {
        return editing;
    }

    // ---- Drag source ----

    /** Starts dragging an item view of a page or of the dock. */
    void startDrag(View child) {
        prepareDrag(child);
        beginDrag(child, this);
    }

    /**
     * Takes note of the view about to be dragged. An item view of a page or of the dock is hidden
     * and its cells freed until the drag ends; a view of another layout (a folder) is left alone.
     */
    public void prepareDrag(View child) {
        dragCell = child;
        CellLayout layout = getParentCellLayout(child);
        dragSourceLayout = layout != null && (layout.getParent() == this || isDockLayout(layout)) ? layout : null;
        if (dragSourceLayout != null) {
            dragSourceLayout.markCellsAsUnoccupiedForView(child);
            child.setVisibility(INVISIBLE);
        }
    }

    /** Starts the drag of the view's picture; source hears how it ended. */
    public void beginDrag(View child, DragSource source) {
        Bitmap picture = Bitmap.createBitmap(Math.max(1, child.getWidth()), Math.max(1, child.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.translate(-child.getScrollX(), -child.getScrollY());
        child.draw(canvas);
        dragController.startDrag(child, picture, source, child.getTag(), DragController.DRAG_ACTION_DEFAULT,
                null, 1f);
        picture.recycle();
    }

    /**
     * The drag of an item of a page or the dock ended. If nothing took it, its view comes back
     * to its cells; if another target took it (the delete button, a folder), its view goes.
     */
    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete, boolean success) {
        View cell = dragCell;
        CellLayout layout = dragSourceLayout;
        dragCell = null;
        dragSourceLayout = null;
        if (cell == null || layout == null || (success && target == this)) {
            return;
        }
        if (success) {
            if (cell.getParent() != null) {
                layout.removeView(cell);
            }
        } else if (cell.getParent() != null) {
            // Put back, so its cells are taken again.
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cell.getLayoutParams();
            layout.removeView(cell);
            layout.addChild(cell, -1, cell.getId(), lp, true);
            cell.setVisibility(VISIBLE);
        }
    }

    // ---- Drop target ----

    @Override
    public boolean isDropTarget() {
        return true;
    }

    /** Apps and shortcuts from anywhere, and the items dragged from here, when a free place is under them. */
    @Override
    public boolean acceptsDrop(DropTarget.DragObject d) {
        boolean own = d.dragSource == this && dragCell != null && dragCell.getTag() == d.dragInfo;
        if (!own && !(d.dragInfo instanceof ComponentItemInfo) && !(d.dragInfo instanceof AppInfo)
                && !(d.dragInfo instanceof ShortcutItemInfo)) {
            return false;
        }
        int[] point = getDropPoint(d);
        CellLayout layout = findDropLayout(point);
        if (layout == null) {
            return false;
        }
        ItemInfo item = (ItemInfo) d.dragInfo;
        int[] local = toLocal(layout, point);
        if (launcher.findFolderDropTarget(layout, local, d, dragCell) != null) {
            return true;
        }
        if (findNearestVacantArea(layout, local[0], local[1], item.spanX, item.spanY) == null) {
            launcher.showOutOfSpaceMessage(isDockLayout(layout));
            return false;
        }
        return true;
    }

    /**
     * Places the dropped item on the free cells nearest to the drag picture and saves it there:
     * an item dragged from here moves with its view, an app or a shortcut from elsewhere gets a
     * new view.
     */
    @Override
    public void onDrop(DropTarget.DragObject d) {
        int[] point = getDropPoint(d);
        CellLayout layout = findDropLayout(point);
        ItemInfo item = (ItemInfo) d.dragInfo;
        int[] local = toLocal(layout, point);
        View over = launcher.findFolderDropTarget(layout, local, d, dragCell);
        if (over != null) {
            if (d.dragSource == this && dragCell != null && getParentCellLayout(dragCell) != null) {
                getParentCellLayout(dragCell).removeView(dragCell);
            }
            launcher.dropOnItem(over, d);
            return;
        }
        int[] cell = findNearestVacantArea(layout, local[0], local[1], item.spanX, item.spanY);
        d.deferCleanup = false;
        if (cell == null) {
            return;
        }
        if (item instanceof ShortcutItemInfo) {
            dropFromEditMode(layout, (ShortcutItemInfo) item, local);
            return;
        }
        View view;
        if (d.dragSource == this && dragCell != null && dragCell.getTag() == item) {
            view = dragCell;
            CellLayout from = getParentCellLayout(view);
            if (from != null) {
                from.removeView(view);
            }
            view.setVisibility(VISIBLE);
        } else {
            ComponentItemInfo shortcut = item instanceof AppInfo ? ((AppInfo) item).toComponentItemInfo()
                    : (ComponentItemInfo) item;
            view = launcher.createShortcut(layout, shortcut);
            item = shortcut;
        }
        addToLayout(layout, view, cell, item.spanX, item.spanY);
        boolean dock = isDockLayout(layout);
        LauncherModel.saveItemPosition(getContext(), item,
                dock ? ItemInfo.CONTAINER_HOTSEAT : ItemInfo.CONTAINER_DESKTOP,
                dock ? getDockScreen(layout, cell) : getScreenIdFor(layout), cell[0], cell[1]);
    }

    /** Where the drop aims, in DragLayer coordinates: the middle of the drag picture. */
    private int[] getDropPoint(DropTarget.DragObject d) {
        if (hasDragCenter) {
            return new int[] { dragCenter[0], dragCenter[1] };
        }
        int[] point = { d.x, d.y };
        return toDragLayer(point);
    }

    private int[] toDragLayer(int[] point) {
        int[] origin = { 0, 0 };
        launcher.getDragLayer().getDescendantCoordRelativeToSelf(this, origin);
        point[0] += origin[0];
        point[1] += origin[1];
        return point;
    }

    /**
     * A DragLayer point in the coordinates of a page or dock page. The page is taken where it
     * shows once its pager has scrolled to it (a drop may come while the page still turns).
     */
    private int[] toLocal(CellLayout layout, int[] point) {
        View pager = isDockLayout(layout) ? hotseat : this;
        int[] origin = { 0, 0 };
        float scale = launcher.getDragLayer().getDescendantCoordRelativeToSelf(pager, origin);
        return new int[] { Math.round((point[0] - origin[0]) / scale) - pager.getPaddingLeft(),
                Math.round((point[1] - origin[1]) / scale) - pager.getPaddingTop() };
    }

    /** The dock page under the point, or else the page shown (or being turned to). */
    private CellLayout findDropLayout(int[] point) {
        if (hotseat != null && hotseat.isShown()) {
            Rect dock = new Rect();
            launcher.getDragLayer().getDescendantRectRelativeToSelf(hotseat, dock);
            if (dock.contains(point[0], point[1])) {
                return hotseat.getCurrentLayout();
            }
        }
        int page = nextPage != INVALID_PAGE ? nextPage : getCurrentPage();
        return page < getChildCount() ? (CellLayout) getPageView(page) : null;
    }

    @Override
    public void onDragEnter(DropTarget.DragObject d) {
    }

    /** Tracks the layout under the drag and turns the page while the drag rests at an edge. */
    @Override
    public void onDragOver(DropTarget.DragObject d) {
        int[] point = hasDragCenter ? dragCenter : toDragLayer(new int[] { d.x, d.y });
        dropTarget = findDropLayout(point);
        launcher.setDragOverFolder(dropTarget == null ? null
                : launcher.findFolderDropTarget(dropTarget, toLocal(dropTarget, point), d, dragCell), d.dragInfo);
        int edge = getWidth() / 10;
        int direction = 0;
        if (dropTarget != null && !isDockLayout(dropTarget)) {
            if (d.x < edge && getCurrentPage() > 0) {
                direction = -1;
            } else if (d.x > getWidth() - edge && (getCurrentPage() < getChildCount() - 1 || editing)) {
                direction = 1;
            }
        }
        if (direction != pageTurnDirection) {
            removeCallbacks(pageTurn);
            pageTurnDirection = direction;
            if (direction != 0) {
                postDelayed(pageTurn, PAGE_TURN_DELAY);
            }
        }
    }

    @Override
    public void onDragExit(DropTarget.DragObject d) {
        launcher.setDragOverFolder(null, null);
        removeCallbacks(pageTurn);
        pageTurnDirection = 0;
        dropTarget = null;
    }

    @Override
    public void onDragPosition(DropTarget.DragObject d, PointF center) {
        dragCenter[0] = Math.round(center.x);
        dragCenter[1] = Math.round(center.y);
        toDragLayer(dragCenter);
        hasDragCenter = true;
    }

    /** The pages and the dock below them. */
    @Override
    public void getDragRect(Rect outRect) {
        getHitRect(outRect);
        if (hotseat != null && hotseat.isShown() && hotseat.getParent() == getParent()) {
            Rect dock = new Rect();
            hotseat.getHitRect(dock);
            outRect.union(dock);
        }
    }

    @Override
    public void onDragStopped() {
        removeCallbacks(pageTurn);
        pageTurnDirection = 0;
        hasDragCenter = false;
        dragLocked = false;
        dropTarget = null;
        dragCell = null;
        dragSourceLayout = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(pageTurn);
    }

    // Edit mode (the EditModePagedView's calls), the item menu and icon editor, and the
    // desktop's two-finger, pinch and double-tap gestures

    private ScaleGestureDetector pinchDetector;
    private GestureDetector doubleTapDetector;
    private SwipeDetector twoFingerSwipeDetector;
    private RotateDetector rotateDetector;
    private float pinchScale;

    /** The index of the page shown, or -1 when there is none. */
    public int getCurrentScreenId() {
        return getChildCount() > 0 ? getCurrentPage() : -1;
    }

    /** The size in px of a span of desktop cells; scaled is unused (pages are not shrunk). */
    public int[] getCellSpanPixels(int spanX, int spanY, boolean scaled) {
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        Rect cell = getCellLayoutMetrics(launcher,
                grid.isLandscape ? DeviceProfile.ORIENTATION_LANDSCAPE : DeviceProfile.ORIENTATION_PORTRAIT);
        return new int[] { spanX * cell.left + (spanX - 1) * cell.right, spanY * cell.top + (spanY - 1) * cell.bottom };
    }

    /** Starts dragging an app of the edit-mode apps tab onto the pages; source hears the end. */
    public void registerDragSource(View child, DragSource source) {
        beginDrag(child, source);
    }

    /**
     * The picture of the widget or shortcut dragged out of edit mode: the drag view shows it, the
     * pages draw no outline of their own.
     */
    public void setDragPreview(ShortcutItemInfo info, Bitmap preview, boolean clipAlpha) {
    }

    /** The item views of the pages and the dock that start the intent's component. */
    public List<View> findViewsByIntent(Intent intent) {
        ArrayList<View> views = new ArrayList<View>();
        ComponentName component = intent != null ? intent.getComponent() : null;
        for (CellLayout layout : getAllLayouts()) {
            ItemContainer container = layout.getItemContainer();
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                Object tag = child.getTag();
                if (tag instanceof ComponentItemInfo) {
                    Intent itemIntent = ((ComponentItemInfo) tag).intent;
                    if (itemIntent != null && (component != null ? component.equals(itemIntent.getComponent())
                            : itemIntent.filterEquals(intent))) {
                        views.add(child);
                    }
                }
            }
        }
        return views;
    }

    /**
     * A widget or shortcut activity dragged out of edit mode, dropped at the point (in the page's
     * coordinates): a built-in widget (type 5) by ModuleDropRunnable, the others by
     * ShortcutDropRunnable.
     */
    private void dropFromEditMode(CellLayout layout, ShortcutItemInfo item, int[] point) {
        dropTarget = layout;
        if (item instanceof ModuleItemInfo) {
            new ModuleDropRunnable(this, (ModuleItemInfo) item, item, point[0], point[1]).run();
        } else {
            new ShortcutDropRunnable(this, item, item, point[0], point[1]).run();
        }
    }

    /** The room a widget's resize frame keeps around it: none (the cells' gaps are the margins). */
    public Rect getWidgetPadding() {
        return new Rect();
    }

    /**
     * The desktop gestures that the settings give an action (readGestureSettings): pinch in and
     * out, double tap, two fingers up and down, two-finger rotation. Not in edit mode.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!editing && launcher != null) {
            if (pinchDetector == null) {
                Context context = getContext();
                pinchDetector = new ScaleGestureDetector(context, new PinchListener());
                doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
                doubleTapDetector.setOnDoubleTapListener(new DoubleTapListener());
                twoFingerSwipeDetector = new SwipeDetector(context, new TwoFingerSwipeListener());
                rotateDetector = new RotateDetector(context, new TwoFingerRotateListener());
            }
            if (pinchGestureEnabled) {
                pinchDetector.onTouchEvent(ev);
            }
            if (doubleTapGestureEnabled) {
                doubleTapDetector.onTouchEvent(ev);
            }
            if (twoFingerSwipeGestureEnabled) {
                twoFingerSwipeDetector.onTouchEvent(ev);
            }
            if (rotateGestureEnabled) {
                rotateDetector.onTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Runs the action that the setting key gives (its app or shortcut under key + "_string"). */
    void runGestureAction(String key, int action) {
        if (action == 0) {
            return;
        }
        String target = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(key + "_string", null);
        GestureConfig.performAction(0, getContext(), action, target, target, null);
    }

    private final class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            pinchScale = 1f;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            pinchScale *= detector.getScaleFactor();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Fingers a third closer together (or apart) count as a pinch.
            Context context = getContext();
            if (pinchScale < 0.67f) {
                runGestureAction("pref_guesture_pinch_in", LauncherSettings.getPinchInAction(context));
            } else if (pinchScale > 1.5f) {
                runGestureAction("pref_guesture_pinch_out", LauncherSettings.getPinchOutAction(context));
            }
        }
    }

    private final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            runGestureAction("pref_guesture_desktop_double_tap", LauncherSettings.getDesktopDoubleTapAction(getContext()));
            return true;
        }
    }

    private final class TwoFingerSwipeListener extends SwipeDetector.SimpleSwipeListener {
        @Override
        public void onSwipeEnd(SwipeDetector detector) {
            float dy = detector.getCurrentY() - detector.getStartY();
            if (Math.abs(dy) < touchSlop * 2) {
                return;
            }
            Context context = getContext();
            if (dy < 0) {
                runGestureAction("pref_guesture_two_fingers_up", LauncherSettings.getTwoFingersUpAction(context));
            } else {
                runGestureAction("pref_guesture_two_fingers_down", LauncherSettings.getTwoFingersDownAction(context));
            }
        }
    }

    private final class TwoFingerRotateListener extends RotateDetector.SimpleRotateListener {
        @Override
        public void onRotationEnd(RotateDetector detector) {
            float angle = detector.getEndRotation() - detector.getStartRotation();
            if (angle > 180) {
                angle -= 360;
            } else if (angle < -180) {
                angle += 360;
            }
            // A turn of 30 degrees or more; y grows downwards, so a positive angle is clockwise.
            Context context = getContext();
            if (angle >= 30) {
                runGestureAction("pref_guesture_two_fingers_rotate_cw", LauncherSettings.getRotateCwAction(context));
            } else if (angle <= -30) {
                runGestureAction("pref_guesture_two_fingers_rotate_ccw", LauncherSettings.getRotateCcwAction(context));
            }
        }
    }
}
