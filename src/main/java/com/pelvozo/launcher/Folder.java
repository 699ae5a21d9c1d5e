/*
 * Implements the open-folder panel: a popup that shows a folder's items in a scrollable CellLayout
 * and lets the user rename, sort and drag them, with a row of promoted apps for game-boost and
 * app-picks folders. bindFolderInfo builds the grid from a FolderInfo and registers the panel as
 * its listener, so later onAdd and onRemove calls keep the views and the model rows in step.
 * animateOpen and animateClose attach the panel to the DragLayer and detach it again. A drag
 * started by a long press runs through onLongClick, onDragOver (auto-scroll and delayed reordering
 * through alarms), onDrop and onDropCompleted; beginDeferDrops and endDeferDrops can hold back
 * onDropCompleted. When a regular folder drops to one item, scheduleClose and dissolveFolder put
 * that item's shortcut on the desktop in the folder's place.
 */
package com.pelvozo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.widget.AutoScrollHelper;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvozo.launcher.setting.SettingsHelper;
import com.pelvozo.launcher.theme.store.config.AppPicksConfigService;
import com.pelvozo.launcher.util.AppUtils;
import com.pelvozo.launcher.util.BitmapLoader;
import com.pelvozo.launcher.util.BoostDialogs;
import com.pelvozo.launcher.util.PivotScaleAnimation;
import com.pelvozo.launcher.util.StorageUtils;
import com.kk.ad.AdAppRecommendActivity;
import com.kk.ad.BatMobiAdService;
import com.reveal.animation.ViewAnimationUtils;
import com.reveal.widget.RevealFrameLayout;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;

public class Folder extends RevealFrameLayout implements View.OnClickListener, View.OnLongClickListener,
		View.OnFocusChangeListener, DragSource, TextView.OnEditorActionListener, FolderInfo.FolderListener,
		DropTarget, View.OnTouchListener, View.OnKeyListener {
	/**
	 * Shared by every folder instance and set on each open; dissolveFolder adds the last shortcut
	 * to the desktop only while it is true, and an animated dissolve clears it after doing so.
	 */
	public static  boolean shouldAnimateBack = false;
	/**
	 * Cached once per process from resources by the first constructor; bindFolderInfo compares
	 * titles against defaultFolderName, and renameFolder restores folderHintText as the editor
	 * hint.
	 */
	private static String defaultFolderName;
	private static String folderHintText;
	/**
	 * Values for hoverState and dragState; only STATE_SPRING_LOADED changes behaviour, keeping
	 * onDragOver from handing the drag to the desktop again until onDragExit resets dragState.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_HOVERING = 1;
	private static final int STATE_SPRING_LOADED = 2;
	/**
	 * Values for animationState, which starts at -1; onRemove defers the relayout while it is
	 * ANIMATING.
	 */
	private static final int ANIMATION_STATE_CLOSED = 0;
	private static final int ANIMATION_STATE_ANIMATING = 1;
	private static final int ANIMATION_STATE_OPEN = 2;

	// Animation state
	private int animationState = -1;

	/**
	 * The panel child that carries the padding, the background and the reveal; the ad row is
	 * inserted into it at index 1 and the empty note at index 0.
	 */
	private View folderView;
	private ScrollView scrollView;
	private LinearLayout actionBar;

	// Content layout
	protected CellLayout contentLayout;
	/**
	 * One-row grid of promoted apps, created by bindFolderInfo only for game-boost or app-picks
	 * folders; while it is null, computeHeight adds no ad height and onMeasure skips the ad
	 * layout.
	 */
	private CellLayout adCellLayout;
	/**
	 * Note shown at the top of a game-boost folder with no items; it is set to null whenever it is
	 * removed, and its measured height counts towards the ad row height.
	 */
	private TextView emptyNote;

	// Current drag & drop state
	private View draggedView;
	/**
	 * The item picked up by onLongClick from this folder, or null; onRemove ignores it because its
	 * view is already out of the grid, and onDropCompleted deletes its model row when the drag
	 * ends carrying a different object.
	 */
	private ComponentItemInfo askItem;
	/**
	 * Top compound drawable of the pressed view, taken at long press.
	 */
	private Drawable draggedDrawable;
	protected FolderInfo folderInfo;

	FolderEditText nameEditor;

	private ImageView menuButton;

    /**
     * The panel's pivot scaled into the folder icon's measured size by alignToIcon and exposed
     * through getPivotOffsetX and getPivotOffsetY.
     */
    private float pivotOffsetX;
    private float pivotOffsetY;

	// State variable for whether or not deferUpdates
	private boolean deferUpdates;
	/**
	 * Result passed to endDeferDrops; only a replayed onDropCompleted reads it.
	 */
	private boolean dropAllowed;
	// Drop completion that waits until deferred updates end
	private Runnable pendingAction;

	/**
	 * Set when an item is removed during the open animation or when resetDragState runs;
	 * animateClose consumes it by relaying the grid for the current item count after the fade.
	 */
	private boolean pendingRelayout;

	protected Launcher launcher;
	protected DragController dragController;
	private InputMethodManager inputMethodManager;
	FolderIcon folderIcon;

	/**
	 * Maximum columns of the folder grid, from the device profile; also the fixed column count of
	 * the grids in game-boost and app-picks folders.
	 */
	private int cellsPerRow;
	// Number of rows needed for the maximum item count
	private int minCellsPerRow;
	/**
	 * isFull compares the number of item views against this, so acceptsDrop refuses drops once 50
	 * views are in the grid.
	 */
	private int maxItems;

	private final LayoutInflater inflater;
	private final IconCache iconCache;

	/**
	 * Cache returned by getItemViews; the same list object is reused and rebuilt only while
	 * contentDirty is set, so code that changes the grid sets contentDirty.
	 */
	private ArrayList<View> itemViews = new ArrayList<View>();
	boolean contentDirty;
	/**
	 * True while a drag from this folder is returning its own item, so onAdd does not bind a
	 * second view for it.
	 */
	boolean isInternalChange;
	/**
	 * Overflow menu built by onClick for the menu button; dismissMenu closes it, and onKey and
	 * onTouch on menuView close it on back or an outside tap.
	 */
	private PopupWindow menuPopup;
	private View menuView;

	/**
	 * targetCell is the cell under the drag in onDragOver, lastTargetCell the one the hover alarm
	 * was last started for; onDragEnter sets lastTargetCell to -1 so the first onDragOver always
	 * starts the alarm.
	 */
	private int[] targetCell = new int[2];
	private int[] lastTargetCell = new int[2];
	/**
	 * Starts as the long-pressed item's cell; reorderItems rewrites it in place to the cell left
	 * empty after each shift, so onDrop returns the item into the current gap.
	 */
	private int[] originalCell = new int[2];


	/**
	 * Durations from integer resources: openDuration times the Zoom open and the close fade,
	 * expandDuration and expandStagger the circular reveal and its delayed fades.
	 */
	private int openDuration;
	private int expandDuration;
	private int expandStagger;
	/**
	 * Natural height of the ad row plus the ad grid's extra height; onMeasure forces the ad layout
	 * to it when it is positive.
	 */
	private int adLayoutHeight;
	/**
	 * Natural height of the action bar, measured once in onFinishInflate.
	 */
	private int actionBarHeight;
	/**
	 * hoverAlarm runs reorderItems 250 ms after the drag reaches a new cell; exitAlarm runs
	 * resetDragState 800 ms after a drag leaves without success, unless onDragEnter or
	 * onDropCompleted cancels it.
	 */
	private Alarm hoverAlarm = new Alarm();
	private Alarm exitAlarm = new Alarm();
	private AutoScrollHelper autoScroller;
	/**
	 * Reused by alignToIcon for the folder icon's rectangle in DragLayer coordinates.
	 */
	private Rect hitRect = new Rect();

	/**
	 * isDragging marks a drag begun from this folder; needsClose records that animateClose wanted
	 * to dissolve the folder during that drag; closeOnDrop, set by onDropCompleted after a failed
	 * drop that left the exit alarm pending, makes the next animateClose skip scheduleClose;
	 * dropCancelled records a markDropDeferred call, which stops onDropCompleted from dissolving.
	 */
	private boolean isDragging = false;
	private boolean needsClose = false;
	private boolean closeOnDrop = false;
	private boolean dropCancelled = false;
	/**
	 * Set by scheduleClose and reported by isClosing.
	 */
	private boolean closePending;

	private boolean isEditingName = false;


	/**
	 * Instance copies of the state constants, compared against hoverState and dragState.
	 */
	private int stateIdle = STATE_IDLE;
	private int stateHovering = STATE_HOVERING;
	private int stateSpringLoaded = STATE_SPRING_LOADED;
	private int hoverState = stateIdle;
	private int dragState = stateIdle;
	private LinearLayout adLayout;

	// Disables the text selection action mode of the name editor
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}
	};

	/**
	 * Caches resources, the device profile's column count and the derived limits; the context must
	 * be the Launcher activity, since it is cast to Launcher.
	 */
	public Folder(Context context, AttributeSet attrs) {
		super(context, attrs);
		LauncherApp app = LauncherApp.getInstance();
		DeviceProfile grid = app.getProfileHolder().getDeviceProfile();

		setAlwaysDrawnWithCacheEnabled(false);
		inflater = LayoutInflater.from(context);
		iconCache = app.getIconCache();

		Resources res = getResources();

		// The folder size setting (LauncherSetting$123) sets the columns.
		cellsPerRow = grid.folderColumns;
		// minCellsPerRow is 50 divided by the column count, rounded up: with 4 columns 50 / 4 = 12
		// with a remainder of 0.5, so it becomes 13 rows, and 13 × 4 = 52 cells hold the 50-item
		// limit.
		minCellsPerRow = 50 / cellsPerRow + (50f / cellsPerRow - 50 / cellsPerRow > 0f ? 1 : 0);
		maxItems = 50;
		inputMethodManager = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		openDuration = res.getInteger(R.integer.config_folderAnimDuration);
		expandDuration = res.getInteger(R.integer.config_materialFolderExpandDuration);
		expandStagger = res.getInteger(R.integer.config_materialFolderExpandStagger);

		if (defaultFolderName == null) {
			defaultFolderName = res.getString(R.string.folder_name);
		}
		if (folderHintText == null) {
			folderHintText = res.getString(R.string.folder_hint_text);
		}
		launcher = (Launcher) context;
		setFocusableInTouchMode(true);
	}

	/**
	 * Looks up the child views and starts the content grid at 0×0 cells; bindFolderInfo sizes it
	 * later through layoutForCount. actionBar.measure(0, 0) uses UNSPECIFIED specs, so
	 * actionBarHeight is the bar's natural height, which onMeasure then forces.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		folderView = findViewById(R.id.folder_view);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);

		contentLayout = (CellLayout) findViewById(R.id.folder_content);
		DeviceProfile grid = LauncherApp.getInstance().getProfileHolder().getDeviceProfile();
		contentLayout.setCellSize(grid.cellWidth, grid.cellHeight);
		contentLayout.setGridSize(0, 0);
		// With splitting off, the touch pointers of a gesture are not split among different item
		// views.
		contentLayout.getShortcutsContainer().setMotionEventSplittingEnabled(false);

		contentLayout.finishSetup();

		nameEditor = (FolderEditText) findViewById(R.id.folder_name);
		nameEditor.setFolder(this);
		nameEditor.setOnFocusChangeListener(this);
		actionBar = (LinearLayout) findViewById(R.id.action_bar);
		actionBar.measure(0, 0);
		actionBarHeight = actionBar.getMeasuredHeight();
		menuButton = (ImageView) actionBar.findViewById(R.id.menu);
		nameEditor.setCustomSelectionActionModeCallback(actionModeCallback);
		nameEditor.setOnEditorActionListener(this);
		// Select-all on focus together with the empty action mode callback means tapping the name
		// selects it for replacement without showing the copy and paste bar; cap-words capitalises
		// each word.
		nameEditor.setSelectAllOnFocus(true);
		nameEditor.setInputType(nameEditor.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		// ScrollEdgeHelper scrolls scrollView when onDragOver feeds it synthetic move events.
		autoScroller = new ScrollEdgeHelper(scrollView);
	}

	/**
	 * Does nothing when no menu exists or it is already hidden.
	 */
	final void dismissMenu() {
		if (menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
		}
	}

	/**
	 * Views tagged with an item, including ad views, forward to launcher.onClick; the menu button
	 * builds a new popup each time, dismissing any earlier one first.
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof ComponentItemInfo) {
			launcher.onClick(v);
		}
		if (v.getId() == R.id.menu) {
			dismissMenu();
			menuView = (ViewGroup) LayoutInflater.from(launcher).inflate(R.layout.folder_menu_action,
					null);

			menuView.setOnKeyListener(this);
			menuView.setOnTouchListener(this);
			menuView.setFocusableInTouchMode(true);
			menuView.setFocusable(true);
			// Focus on the popup content lets onKey receive the back key while the menu shows.
			menuView.requestFocus();
			menuPopup = new PopupWindow(menuView);

			menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

			menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			menuPopup.setTouchable(true);

			menuPopup.setFocusable(true);

			menuPopup.setOutsideTouchable(true);

			menuPopup.setAnimationStyle(R.style.QuickActionAboveAnimation);

			menuPopup.showAtLocation(v, Gravity.NO_GRAVITY, getRight() - 230, getBottom() - 200);
			if (menuView != null) {
				TextView addButton = (TextView) menuView.findViewById(R.id.folder_add);
				TextView sortButton = (TextView) menuView.findViewById(R.id.folder_sort);
				View line2 = menuView.findViewById(R.id.folder_line2);
				TextView makeButton = (TextView) menuView.findViewById(R.id.folder_make);
				if (addButton != null) {
					addButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissMenu();
							// Adding requires the pro key, otherwise the purchase prompt appears;
							// when boost is enabled but not bought, only the boost warning is
							// shown and the add flow does not start.
							if(!AppUtils.hasProKey(launcher,
									"com.pelvozo.launcher.prokey", "com.pelvozo.launcher.PREMIUN_KEY")){
								AppUtils.promptPurchase(launcher);	
								return;
							}
						    	boolean mBoost = SettingsHelper.isBoostEnabled(launcher);
								if(mBoost  && ! SettingsHelper.hasBoostPurchase(launcher) ){
									BoostDialogs.showBoostWarning(launcher, launcher.pendingBoostItem);
									LauncherSetting.logEvent("Launcher.Folder","Add", launcher);
								}else{
									LauncherSetting.logEvent("Launcher.Folder","Add", launcher);
									launcher.startAddToFolder(folderInfo);
								}
						}
					});
				}
				if (sortButton != null) {
					sortButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissMenu();
							// Adds this folder's id, as a string, to the stored sorted set so
							// arrangeItems orders by title; persistItems then saves the order read
							// from the grid views.
							Set<String> sortedFolders = SettingsHelper.getSortedFolderIds(launcher);
							if(!sortedFolders.contains(""+folderInfo.id)){
								sortedFolders.add(""+folderInfo.id);
								SettingsHelper.setSortedFolderIds(launcher,sortedFolders);
							}
							// 1 sort content in cell layout
							arrangeItems(folderInfo.contents);
							contentLayout.refreshGrid();
							contentLayout.invalidateGrid();
							// 2 refresh
							contentDirty = true;
							persistItems();
							
						}
					});
				}
				if (makeButton != null) {
					// A folder whose container is -200 gets no make-cover or make-folder entry.
					if (folderInfo.container == -200L) {
						line2.setVisibility(View.GONE);
						makeButton.setVisibility(View.GONE);
					}
					// The label names what the button does next: benefit info for game-boost
					// folders, make cover while the portal preview is on, make folder while it is
					// off.
					if(folderInfo.isGameBoost){
						makeButton.setText(R.string.folder_item_benefit);
					}else if (folderInfo.usePortalPreview) {
						makeButton.setText(R.string.folder_make_cover);
					} else {
						makeButton.setText(R.string.folder_make_folder);
					}
					makeButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissMenu();
							// Game-boost folders only show a notice that closes through its
							// button, since back and touches outside are disabled.
							if (folderInfo.isGameBoost) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										launcher, R.style.HoloLightAlertDialog);
								builder.setTitle(R.string.notice).setMessage(R.string.editmode_gameboost_folder_msg);
								builder.setNegativeButton(R.string.got_it,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												// nothing
											}
										});
								AlertDialog alert = builder.create();
								alert.setCancelable(false);
								alert.setCanceledOnTouchOutside(false);
								alert.show();
							} else if (folderInfo.usePortalPreview) {
								// Leaving the portal preview requires the pro key, like adding
								// items.
								if(!AppUtils.hasProKey(launcher,
										"com.pelvozo.launcher.prokey", "com.pelvozo.launcher.PREMIUN_KEY")){
									AppUtils.promptPurchase(launcher);
									return;
								}
								LauncherSetting.logEvent("Launcher.Folder","Make cover", launcher);
								folderInfo.usePortalPreview = false;
								Launcher launcher = Folder.this.launcher;
								long id = folderInfo.id;

								// The id is appended to the stored cover-id string as ":id;":
								// stored ":5;" plus folder 9 becomes ":5;:9;".
								String ids = SettingsHelper.getCoverIds(launcher);
								SettingsHelper.setCoverIds(launcher, ids + ":" + id+";");
								folderIcon.bindItem(folderInfo);
							} else {
								// Turning the preview back on goes through
								// FolderInfo.setCoverFolder; every branch ends by rebinding the
								// icon and resetting its preview style.
								folderInfo.usePortalPreview = true;
								FolderInfo.setCoverFolder(launcher, folderInfo.id);
								folderIcon.bindItem(folderInfo);
							}
							folderIcon.resetPreviewStyle();
						}
					});
				}
			}
		} 
	}

	/**
	 * Acts on the back key's release (any action other than ACTION_DOWN) by dismissing the menu
	 * and consuming the event; the press and all other keys pass through.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				dismissMenu();
				return true;
			}
		}
		return false;
	}	

	/**
	 * An ACTION_UP outside menuView's hit rectangle while the popup shows dismisses it and
	 * consumes the event; anything else is left to the popup.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		if( event.getAction() ==MotionEvent.ACTION_UP){
			int pointX = (int) event.getX();
			int pointY = (int) event.getY();
			Rect mPopupRectangle = new Rect();
			menuView.getHitRect(mPopupRectangle);
			if(menuPopup.isShowing() && !mPopupRectangle.contains(pointX, pointY)){
				menuPopup.dismiss();
				return true;
			}
		}
		return false;
	}
	

	/**
	 * Starts dragging an item out of the folder. It returns true, consuming the press, when the
	 * launcher refuses drags or the tag is not an item, and false when boost is enabled but not
	 * bought (after the warning) or the view is not in touch mode.
	 */
	@Override
	public boolean onLongClick(View v) {
		// Return if global dragging is not enabled
		if (!launcher.canStartDrag())
			return true;

		// Return if boost not purchased
	    boolean mBoost = SettingsHelper.isBoostEnabled(getContext());
		if(mBoost && ! SettingsHelper.hasBoostPurchase(launcher)){
			BoostDialogs.showBoostWarning(launcher, launcher.pendingBoostItem);
			return false;
		}
		
		Object tag = v.getTag();
		if (tag instanceof ComponentItemInfo) {
			ComponentItemInfo item = (ComponentItemInfo) tag;
			if (!v.isInTouchMode())
				return false;

			launcher.dismissFolderCling(null);
			// The view leaves the grid right after the drag begins, so its cell is empty;
			// originalCell records that gap for reorderItems and onDrop, and askItem keeps
			// onRemove from looking for the view.
			launcher.getWorkspace().prepareDrag(v);
			launcher.getWorkspace().beginDrag(v, this);
			draggedDrawable = ((TextView) v).getCompoundDrawables()[1];

			askItem = item;
			originalCell[0] = askItem.cellX;
			originalCell[1] = askItem.cellY;

			draggedView = v;

			contentLayout.removeView(draggedView);

			folderInfo.setItemDragging(askItem, false);
			isDragging = true;
			dropCancelled = false;

		}
		return true;
	}

	public final boolean isEditingName() {
		return isEditingName;
	}

	/**
	 * Hides the soft keyboard before saving the name; onEditorAction calls it on the keyboard's
	 * Done action.
	 */
	public final void commitName() {
		inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
		renameFolder();
	}

	/**
	 * Copies the editor text into the title, notifies each registered listener (this panel's
	 * onTitleChanged does nothing) and saves the folder; an empty text is stored as an empty title
	 * while the hint shows again. Focus moves to the panel, ending the edit, and the selection
	 * collapses to the start, with any exception from that ignored.
	 */
	public final void renameFolder() {
		nameEditor.setHint(folderHintText);
		String editText = nameEditor.getText().toString();
		FolderInfo info = folderInfo;
		info.title = editText;

		for (int i = 0; i < info.listeners.size(); i++) {
			FolderInfo.FolderListener l = info.listeners.get(i);
			l.onTitleChanged(editText);
		}
		LauncherModel.saveItem(launcher, folderInfo);
		announceAccessibility(String.format(getContext().getString(R.string.folder_renamed),
				editText));
		requestFocus();
		try {
			Selection.setSelection(nameEditor.getText(), 0, 0);
		} catch (Exception e) {
		}
		isEditingName = false;

	}

	/**
	 * Only IME_ACTION_DONE commits; other actions return false so the editor handles them itself.
	 */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			commitName();
			return true;
		}
		return false;
	}

	public final View getNameEditor() {
		return nameEditor;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consume any touch events that occur on the gap between the content
		// and name field.
		return true;
	}

	public final void setDragController(DragController dragController) {
		this.dragController = dragController;
	}

	final void setFolderIcon(FolderIcon icon) {
		this.folderIcon = icon;
	}

	/**
	 * Returns true without calling super, so no child text is added to accessibility events;
	 * announcements go through announceAccessibility instead.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return true;
	}

	final FolderInfo getFolderInfo() {
		return folderInfo;
	}

	/**
	 * Sorts the given list in place, then rewrites each item's cellX and cellY in row-major order
	 * over the grid's current column count, without moving views. Unsorted folders keep the stored
	 * order by key row × (largest cellX + 1) + column: items at (0,1), (2,0), (1,0) give 3 columns
	 * and keys 3, 2, 1, so with 3 grid columns they land at (0,0), (1,0), (2,0) in the order
	 * (1,0), (2,0), (0,1).
	 */
	private void arrangeItems(ArrayList<ComponentItemInfo> items) {
		int count = items.size();
		int total = 0;
		Set<String> sortedFolders = SettingsHelper.getSortedFolderIds(launcher);
		// Folders in the sorted set go by title instead of their stored positions (the model's
		// grid comparator is the stored order, which would leave Sort without effect). The sort
		// menu adds a folder to the set, and rearranging by drop inside the folder removes it again.
		if(sortedFolders.contains(""+folderInfo.id)){
			final Collator collator = Collator.getInstance();
			Collections.sort(items, new Comparator<ComponentItemInfo>() {
				@Override
				public int compare(ComponentItemInfo a, ComponentItemInfo b) {
					// String.valueOf turns a null title into "null" so the Collator never receives
					// null; the Collator orders by the default locale's rules.
					return collator.compare(String.valueOf(a.title), String.valueOf(b.title));
				}
			});
		} else {
			for (int i = 0; i < count; i++) {
				ComponentItemInfo f = items.get(i);
				total = f.cellX > total ? f.cellX : total;
			}
			Collections.sort(items, new GridOrderComparator(total+1));
		}

		int j = 0;
		int k = 0;
		int n = contentLayout.getCountX();
		for (int i = 0; i < count; i++) {
			j = i % n;
			k = i / n;
			ComponentItemInfo item = items.get(i);
			item.cellX = j;
			item.cellY = k;
		}
	}

	/**
	 * Builds the panel for a folder and must run before it opens. The grid is first sized for the
	 * full list so arrangeItems sees the final column count; each item then gets a view, and items
	 * that find no free cell are removed from the folder and deleted from the model before the
	 * grid shrinks to the bound count. The panel then listens to the folder, shows the title
	 * unless it equals the default name, and writes each item's position back to the model.
	 */
	final void bindFolderInfo(FolderInfo folderInfo) {
		this.folderInfo = folderInfo;
		ArrayList<ComponentItemInfo> children = folderInfo.contents;
		ArrayList<ComponentItemInfo> overflow = new ArrayList<ComponentItemInfo>();
		ComponentItemInfo child;

		int count = children.size();
		int actual = 0;
		layoutForCount(count);
		arrangeItems(children);
		for (int i = 0; i < children.size(); i++) {
			child = children.get(i);
			// Items without a free cell are dropped from the folder.
			if (!bindItemView(child)) {
				overflow.add(child);
			} else {
				actual += 1;
			}
		}

		layoutForCount(actual);
		for (ComponentItemInfo info : overflow) {
			this.folderInfo.removeItem(info);
			LauncherModel.deleteItem(launcher, info);
		}

		contentDirty = true;

		updateNextFocus();

		this.folderInfo.addListener(this);

		if (!defaultFolderName.contentEquals(this.folderInfo.title)) {
			nameEditor.setText(this.folderInfo.title);
		} else {
			nameEditor.setText("");
		}
		saveItemPositions();
		// Fixed folders lose the menu button; otherwise clicks reach onClick, which builds the
		// menu.
		if (menuButton != null && this.folderInfo.isFixed) {// hide menu button
			menuButton.setVisibility(View.GONE);
		} else {
			menuButton.setVisibility(View.VISIBLE);
			menuButton.setOnClickListener(this);
		}

		// Game-boost and app-picks folders get a one-row ad grid after folderView's first child,
		// with cells 40 taller than item cells; its height is measured now for onMeasure and
		// computeHeight.
		if (this.folderInfo.isGameBoost || this.folderInfo.isAppPicks) {
			adLayout = (LinearLayout) inflater.inflate(R.layout.folder_ad_celllayout, null);
			((ViewGroup) folderView).addView(adLayout, 1, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			adCellLayout = (CellLayout) adLayout.findViewById(R.id.folder_ad_celllayout);
			DeviceProfile grid = LauncherApp.getInstance().getProfileHolder().getDeviceProfile();
			adCellLayout.setCellSize(grid.cellWidth, grid.cellHeight + 40);
			adCellLayout.setGridSize(cellsPerRow, 1);
			adLayout.measure(0, 0);
			adLayoutHeight = adLayout.getMeasuredHeight() + adCellLayout.getExtraHeight();

			// Game-boost folders fill the row from stored game slots, app-picks folders from
			// stored toolbox slots under a promoted title; only a game-boost folder with no items
			// also gets the empty note.
			if (this.folderInfo.isGameBoost) {
				loadGameAds();
			} else {
				TextView adTitle = (TextView) adLayout.findViewById(R.id.folder_ad_title);
				adTitle.setText(R.string.app_promoted);
				loadToolboxAds();
			}
			if (getItemCount() <= 0 && !this.folderInfo.isAppPicks) {
				emptyNote = (TextView) inflater.inflate(R.layout.folder_empty_note, null);
				((ViewGroup) folderView).addView(emptyNote, 0, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				emptyNote.measure(0, 0);
			}
		}
	}

	/**
	 * The user_folder layout's root must be a Folder, since the result is cast.
	 */
	static Folder inflateFolder(Context context) {
		return (Folder) LayoutInflater.from(context).inflate(R.layout.user_folder, null);
	}

	private Runnable onOpenEndAction;

	/**
	 * Clears the scale and alpha left by a Zoom open or a close fade, so the circular variants
	 * start from a fully visible panel.
	 */
	private void resetAnimState() {
		setScaleX(1f);
		setScaleY(1f);
		setAlpha(1f);
		animationState = ANIMATION_STATE_CLOSED;
	}

	/**
	 * Runs only while the panel is attached to the DragLayer. The stored animation setting picks
	 * Zoom, or a circular reveal with a linear interpolator for Circle and a spring one for
	 * CircleSpeedy; any other value takes the same reveal path as CircleSpeedy. Each variant first
	 * places the panel over its icon, and at the end marks it open, focuses the first cell and
	 * schedules the ad refresh.
	 */
	public final void animateOpen() {
		if (!(getParent() instanceof DragLayer))
			return;
		// A dissolve while or after this opening puts the last item back on the desktop once.
		shouldAnimateBack = true;
		Animator openAnim = null;
		com.nineoldandroids.animation.AnimatorSet animatorImpl = null;
		onOpenEndAction = null;
		String animation = SettingsHelper.getFolderAnimation(launcher);
		boolean isCircle = TextUtils.equals(animation, "Circle");

		// Zoom fades in from 80% scale about the pivot alignToIcon sets, on a hardware layer that
		// onOpenEndAction removes when the animation ends.
		if (TextUtils.equals(animation, "Zoom")) {
			setScaleX(0.8f);
			setScaleY(0.8f);
			setAlpha(0f);
			animationState = ANIMATION_STATE_CLOSED;
			alignToIcon();
			openAnim = AnimatorHelper.animateValues(this, PropertyValuesHolder.ofFloat("alpha", 1f),
					PropertyValuesHolder.ofFloat("scaleX", 1f), PropertyValuesHolder.ofFloat(
							"scaleY", 1f));
			openAnim.setDuration(openDuration);
			this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			onOpenEndAction = new Runnable() {

				@Override
				public void run() {
					Folder.this.setLayerType(View.LAYER_TYPE_NONE, null);
				}
			};
		} else if (TextUtils.equals(animation, "CircleSpeedy")
				|| isCircle) {
			// The circle variants use a software layer and start shifted by 7.5% of the distance
			// from the panel's centre to the pivot, sliding back while content and name fade in
			// after expandStagger. With w = 600 and pivotX = 500, transX = (300 − 500) × −0.075 =
			// 15, so the panel starts 15 pixels to the right.
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			resetAnimState();
			alignToIcon();
			int left = 0;
			int top = 0;
			int right = folderView.getPaddingLeft() + folderView.getPaddingRight()
					+ contentLayout.getContentWidth();
			int bottom = computeHeight();
			int w = right - left;
			int h = bottom - top;

			float transX = (w / 2 - getPivotX()) * (-0.075f);
			float transY = (h / 2 - getPivotY()) * (-0.075f);
			setTranslationX(transX);
			setTranslationY(transY);
			PropertyValuesHolder translateX = PropertyValuesHolder.ofFloat("translationX", transX,
					0);
			PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat("translationY", transY,
					0);
			int x = (int) getPivotX();
			int y = (int) getPivotY();

			// The radius reaches the corner farthest from the pivot: with w = 600, h = 400 and
			// pivot (500, 100), offsetX = max(100, 500) = 500, offsetY = max(300, 100) = 300, and
			// the radius is √(500² + 300²) ≈ 583.
			int offset = 0;
			int offsetX = (int) Math.max(Math.max(w - getPivotX(), offset), getPivotX());
			int offsetY = (int) Math.max(Math.max(h - getPivotY(), offset), getPivotY());
			float endRadius = (float) Math.sqrt((double) (offsetX * offsetX)
					+ (double) (offsetY * offsetY));

			AnimatorSet animatorSet = AnimatorHelper.createAnimatorSet();

			Animator reveal = null;
			// Low-end devices get a reveal animator from AnimatorHelper on this view inside the
			// set; other devices get a separate reveal set on folderView, started right after
			// openAnim.
			if (BitmapUtils.isLowEndDevice()) {
				reveal = AnimatorHelper.createRevealAnimator(this, x, y, 0.0f, endRadius);
				reveal.setDuration(expandDuration);
				reveal.setInterpolator(new SpringInterpolator(100));
			} else {
				animatorImpl = new com.nineoldandroids.animation.AnimatorSet();
				com.reveal.animation.Animator viewAnimation = ViewAnimationUtils
						.createCircularReveal(folderView, x, y, -100f, endRadius);
				viewAnimation.setDuration(expandDuration);
				
				Interpolator interpolator;
				if(isCircle){
					interpolator = new LinearInterpolator();
				}else{
					interpolator = new SpringInterpolator(100);
				}
				viewAnimation.setInterpolator(interpolator);
				animatorImpl.play(viewAnimation.getSupportAnimator());
			}
			// content
			contentLayout.setAlpha(0f);
			Animator itemAnimation = AnimatorHelper.createFloatAnimator(contentLayout, "alpha",
					new float[] { 0f, 1f });
			itemAnimation.setDuration(expandDuration);
			itemAnimation.setStartDelay(expandStagger);
			itemAnimation.setInterpolator(new AccelerateInterpolator(1.5f));
			// nameEditor
			nameEditor.setAlpha(0f);
			Animator nameEditorAnimation = AnimatorHelper.createFloatAnimator(nameEditor, "alpha",
					new float[] { 0f, 1f });
			nameEditorAnimation.setDuration(expandDuration);
			nameEditorAnimation.setStartDelay(expandStagger);
			nameEditorAnimation.setInterpolator(new AccelerateInterpolator(1.5f));

			Animator scaleAnim = AnimatorHelper.animateValues(this, translateX, translateY);
			scaleAnim.setDuration(expandDuration);
			scaleAnim.setStartDelay(expandStagger);
			scaleAnim.setInterpolator(new SpringInterpolator(60));

			animatorSet.play(scaleAnim);
			animatorSet.play(itemAnimation);
			animatorSet.play(nameEditorAnimation);
			if (reveal != null) {
				animatorSet.play(reveal);
			}

			// Low-end devices also draw the content on a hardware layer during the fades, dropped
			// again by onOpenEndAction.
			if (BitmapUtils.isLowEndDevice()) {
				contentLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				onOpenEndAction = new Runnable() {

					@Override
					public void run() {
						contentLayout.setLayerType(View.LAYER_TYPE_NONE, null);
					}
				};
			}
			openAnim = animatorSet;
		}
		// Reached for any setting other than the three names above; it repeats the CircleSpeedy
		// path with a spring interpolator on the reveal.
		if (openAnim == null) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			resetAnimState();
			alignToIcon();
			int left = 0;
			int top = 0;
			int right = folderView.getPaddingLeft() + folderView.getPaddingRight()
					+ contentLayout.getContentWidth();
			int bottom = computeHeight();
			int w = right - left;
			int h = bottom - top;

			float transX = (w / 2 - getPivotX()) * (-0.075f);
			float transY = (h / 2 - getPivotY()) * (-0.075f);
			setTranslationX(transX);
			setTranslationY(transY);
			PropertyValuesHolder translateX = PropertyValuesHolder.ofFloat("translationX", transX,
					0);
			PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat("translationY", transY,
					0);
			int x = (int) getPivotX();
			int y = (int) getPivotY();

			int offset = 0;
			int offsetX = (int) Math.max(Math.max(w - getPivotX(), offset), getPivotX());
			int offsetY = (int) Math.max(Math.max(h - getPivotY(), offset), getPivotY());
			float endRadius = (float) Math.sqrt((double) (offsetX * offsetX)
					+ (double) (offsetY * offsetY));

			AnimatorSet animatorSet = AnimatorHelper.createAnimatorSet();

			Animator reveal = null;
			if (BitmapUtils.isLowEndDevice()) {
				reveal = AnimatorHelper.createRevealAnimator(this, x, y, 0.0f, endRadius);
				reveal.setDuration(expandDuration);
				reveal.setInterpolator(new SpringInterpolator(100));
			} else {
				animatorImpl = new com.nineoldandroids.animation.AnimatorSet();
				com.reveal.animation.Animator viewAnimation = ViewAnimationUtils
						.createCircularReveal(folderView, x, y, -100f, endRadius);
				viewAnimation.setDuration(expandDuration);
				viewAnimation.setInterpolator(new SpringInterpolator(100));
				animatorImpl.play(viewAnimation.getSupportAnimator());
			}
			// content
			contentLayout.setAlpha(0f);
			Animator itemAnimation = AnimatorHelper.createFloatAnimator(contentLayout, "alpha",
					new float[] { 0f, 1f });
			itemAnimation.setDuration(expandDuration);
			itemAnimation.setStartDelay(expandStagger);
			itemAnimation.setInterpolator(new AccelerateInterpolator(1.5f));
			// nameEditor
			nameEditor.setAlpha(0f);
			Animator nameEditorAnimation = AnimatorHelper.createFloatAnimator(nameEditor, "alpha",
					new float[] { 0f, 1f });
			nameEditorAnimation.setDuration(expandDuration);
			nameEditorAnimation.setStartDelay(expandStagger);
			nameEditorAnimation.setInterpolator(new AccelerateInterpolator(1.5f));

			Animator scaleAnim = AnimatorHelper.animateValues(this, translateX, translateY);
			scaleAnim.setDuration(expandDuration);
			scaleAnim.setStartDelay(expandStagger);
			scaleAnim.setInterpolator(new SpringInterpolator(60));

			animatorSet.play(scaleAnim);
			animatorSet.play(itemAnimation);
			animatorSet.play(nameEditorAnimation);
			if (reveal != null) {
				animatorSet.play(reveal);
			}

			if (BitmapUtils.isLowEndDevice()) {
				contentLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				onOpenEndAction = new Runnable() {

					@Override
					public void run() {
						contentLayout.setLayerType(View.LAYER_TYPE_NONE, null);
					}
				};
			}
			openAnim = animatorSet;
		}

		// Joins the package ids of the current ad views with ";;", for example "a;;b;;", so
		// fillAdItems skips apps already shown; it runs 3 seconds after the open animation ends,
		// and animateClose cancels it.
		adLoadRunnable = new Runnable() {

			@Override
			public void run() {
				if (adCellLayout != null && adCellLayout.getChildCount() > 0) {
					ArrayList<BubbleTextView> adViews = new ArrayList<BubbleTextView>();
					StringBuilder packages =  new StringBuilder();
					for (int i = 0; i < adCellLayout.getShortcutsContainer().getChildCount(); i++) {
						BubbleTextView tv = (BubbleTextView) adCellLayout.getShortcutsContainer().getChildAt(i);
						adViews.add(tv);
						ComponentItemInfo item = (ComponentItemInfo) tv.getTag();						
						 packages.append(item.adPackageId+";;");	
					}
					fillAdItems(getContext(),new String(packages),adViews);
				}
			}
		};

		openAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				announceAccessibility(String.format(
						getContext().getString(R.string.folder_opened),
						contentLayout.getCountX(), contentLayout.getCountY()));
				animationState = ANIMATION_STATE_ANIMATING;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animationState = ANIMATION_STATE_OPEN;

				if (onOpenEndAction != null) {
					onOpenEndAction.run();
				}

				// With a cling present the order becomes scrim, then this panel, then the cling on
				// top, so the panel sits between the dimming scrim and the cling.
				Cling cling = Folder.this.launcher.getCling();
				if (cling != null) {
					cling.bringScrimToFront();
					bringToFront();
					cling.bringToFront();
				}
				// Focus goes to the item at cell (0,0) when one exists, so key navigation starts
				// at the first item.
				View firstChild = contentLayout.getViewAt(0, 0);
				if (firstChild != null) {
					firstChild.requestFocus();
				}
				if (adLoadRunnable != null) {
					postDelayed(adLoadRunnable, 3000);
				}
			}
		});
		openAnim.start();
		if (animatorImpl != null) {
			animatorImpl.start();
		}

		// Ends any drag still running once the open animation has been started.
		if (dragController.isDragInProgress()) {
			dragController.endDrag();
		}
	}

	/**
	 * Sends the text as a window-state-changed event, only when Launcher.ACCESSIBILITY_ANNOUNCE is
	 * on and the accessibility service is enabled.
	 */
	private void announceAccessibility(String string) {
		if (Launcher.ACCESSIBILITY_ANNOUNCE) {
			AccessibilityManager accessibilityManager = (AccessibilityManager) getContext()
					.getSystemService(Context.ACCESSIBILITY_SERVICE);
			// If accessibility is enabled, send the announcement
			if (accessibilityManager.isEnabled()) {
				AccessibilityEvent event = AccessibilityEvent
						.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
				onInitializeAccessibilityEvent(event);
				event.getText().add(string);
				accessibilityManager.sendAccessibilityEvent(event);
			}
		}
	}

	/**
	 * Fades the panel out while shrinking it to 90%; at the end the panel leaves the DragLayer and
	 * the drag targets, gives focus to the folder icon and runs any relayout deferred through
	 * pendingRelayout. Does nothing when the panel is not in a DragLayer.
	 */
	public final void animateClose() {
		if (getParent() instanceof DragLayer) {
			ObjectAnimator oa = AnimatorHelper.animateValues(
					this,
					PropertyValuesHolder.ofFloat("alpha", 0f),
					PropertyValuesHolder.ofFloat("scaleX", 0.9f),
					PropertyValuesHolder.ofFloat("scaleY", 0.9f));

			String animation = SettingsHelper.getFolderAnimation(launcher);
			boolean mLowEndDevice = BitmapUtils.isLowEndDevice();
			// Circle variants on non-low-end devices keep the software layer animateOpen set, so
			// the hardware layer is added and removed only in the other cases.
			final boolean isCircle = !mLowEndDevice
					&& (TextUtils.equals(animation, "Circle")
					|| TextUtils.equals(animation, "CircleSpeedy"));
			oa.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					announceAccessibility(getContext().getString(R.string.folder_closed));
					animationState = ANIMATION_STATE_ANIMATING;
				}

				@Override
				public void onAnimationEnd(Animator animation) {

					DragLayer parent = (DragLayer) Folder.this.getParent();
					if (parent != null) {
						parent.removeView(Folder.this);
					}
					dragController.removeDropTarget(Folder.this);
					clearFocus();
					folderIcon.requestFocus();

					if (pendingRelayout) {
						layoutForCount(getItemCount());
						pendingRelayout = false;
					}
					// A regular folder left with one item or none dissolves now, or, while a drag
					// from this folder runs, needsClose leaves it to onDropCompleted; a close that
					// follows a failed drop with a pending exit alarm does neither.
					if (getItemCount() <= 1 && !folderInfo.isFixed
							&& !folderInfo.isGameBoost && !folderInfo.isAppPicks) {
						if (!isDragging && !closeOnDrop)
							scheduleClose(false);
						else if (isDragging) {
							needsClose = true;
						}
					}
					closeOnDrop = false;

					if (!isCircle) {
						setLayerType(View.LAYER_TYPE_NONE, null);
					}
					animationState = ANIMATION_STATE_CLOSED;
				}

			});

			oa.setDuration(this.openDuration);
			if (!isCircle) {
				setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
			oa.start();

			// Cancels the pending ad refresh so it cannot run on a closed panel.
			if (adLoadRunnable != null) {
				removeCallbacks(adLoadRunnable);
				adLoadRunnable = null;
			}
		}
	}

	/**
	 * hideItem and showItem find the view by its tag through findItemView and do nothing for items
	 * that have no view in the grid.
	 */
	public final void hideItem(ComponentItemInfo item) {
		View v = findItemView(item);
		if (v != null)
			v.setVisibility(View.INVISIBLE);
	}

	public final void showItem(ComponentItemInfo item) {
		View v = findItemView(item);
		if (v != null)
			v.setVisibility(View.VISIBLE);
	}

	/**
	 * Accepts only item types 0 and 1, and only while fewer than maxItems views are in the grid.
	 */
	@Override
	public final boolean acceptsDrop(DropTarget.DragObject d) {
		final ItemInfo item = (ItemInfo) d.dragInfo;
		final int itemType = item.itemType;
		return ((itemType == 0 || itemType == 1) && !isFull());
	}

	/**
	 * Asks the grid for a vacant area of the item's span and writes its cell into the item;
	 * returns false, leaving the item unchanged, when the grid has none.
	 */
	private boolean findFreeCell(ComponentItemInfo item) {
		boolean isFull = false;
		int[] cell = new int[2];

		isFull = !contentLayout.findVacantCell(cell, item.spanX, item.spanY);

		if (isFull)
			return false;

		item.cellX = cell[0];
		item.cellY = cell[1];

		return true;
	}

	/**
	 * Creates an item view and adds it at the item's stored cell. If that cell is taken or outside
	 * the current grid, the first vacant cell is used instead, and false is returned, with no view
	 * added, only when none exists. Clicks and long clicks go to this panel and keys to a
	 * FolderKeyListener.
	 */
	private boolean bindItemView(ComponentItemInfo item) {
		boolean found = true;
		BubbleTextView textView = (BubbleTextView) inflater.inflate(R.layout.application, this, false);
		textView.setCompoundDrawables(null,
				BitmapUtils.createIconDrawable(getContext(), item.getIcon(iconCache), 4), null, null);
		// Items whose component is in the icon cache's pick store get the launcher's pick marker.
		if(iconCache.getPickStore() != null){
			if(item.intent != null && item.intent.getComponent() != null &&
					iconCache.getPickStore().contains(item.intent.getComponent()))
				launcher.markAsPick(textView);
		}
		
		textView.setText(item.title);
		textView.setTag(item);

		DeviceProfile grid = LauncherApp.getInstance().getProfileHolder().getDeviceProfile();
		// A zero text size in the device profile selects the fallback size; otherwise the folder
		// text colour, the profile size and the optional typeface are applied.
		if (grid.textSize == 0.0f)
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					grid.fallbackTextSize * 0.0001f);
		else{
			textView.setTextColor(SettingsHelper.getFolderTextColor(launcher));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid.textSize);
			if (grid.typeface != null)
				textView.setTypeface(grid.typeface, grid.typefaceStyle);
		}
		textView.setIconSize(Launcher.DEFAULT_ICON_SIZE);

		textView.setOnClickListener(this);
		textView.setOnLongClickListener(this);

		// We need to check here to verify that the given item's location
		// isn't already occupied by another item.
		if (contentLayout.getViewAt(item.cellX, item.cellY) != null || item.cellX < 0
				|| item.cellY < 0 || item.cellX >= contentLayout.getCountX()
				|| item.cellY >= contentLayout.getCountY()) {
			// This shouldn't happen, log it.
			Log.e("Launcher.Folder", "Folder order not properly persisted during bind");
			if (!findFreeCell(item)) {
				return false;
			}
		}

		CellLayout.LayoutParams lp = new CellLayout.LayoutParams(item.cellX, item.cellY,
				item.spanX, item.spanY);

		textView.setOnKeyListener(new FolderKeyListener());

		contentLayout.addChild(textView, -1, (int) item.id, lp, true);

		return found;
	}

	@Override
	public final void getDragRect(Rect rect) {
		this.getHitRect(rect);
	}

	/**
	 * Finishes a drag that began in this folder. While drops are deferred the call is stored in
	 * pendingAction and replayed by endDeferDrops; pendingAction is cleared only after the
	 * replayed call returns, so that call sees requiresReorder as true and succeeds only if
	 * endDeferDrops allowed the drop. Afterwards all drag fields are reset and every item row is
	 * saved in grid order.
	 */
	@Override
	public final void onDropCompleted(final View target,
			final DropTarget.DragObject d, final boolean success,
			final boolean closeAfterDrop) {
		if (deferUpdates) {
			pendingAction = new Runnable() {
				@Override
				public void run() {
					onDropCompleted(target, d, success, closeAfterDrop);
					pendingAction = null;
				}
			};
		} else {
			boolean requiresReorder = pendingAction != null;
			final boolean dropSuccessful = closeAfterDrop
					&& (!requiresReorder || dropAllowed);

			if (dropSuccessful) {
				if (needsClose && !dropCancelled) {
					scheduleClose(false);
				}
				// For game-boost folders the empty note follows the item count after a successful
				// drop: added when no items remain, removed once items exist.
				if (this.folderInfo.isGameBoost && getItemCount() <= 0) {
					emptyNote = (TextView) inflater.inflate(R.layout.folder_empty_note, null);
					((ViewGroup) folderView).addView(emptyNote, 0);
					emptyNote.measure(0, 0);
				} else if (this.folderInfo.isGameBoost && emptyNote != null) {
					((ViewGroup) folderView).removeView(emptyNote);
					emptyNote = null;
				}
			} else {
				layoutForCount(getItemCount());
				folderIcon.onDrop(d);
			}
			// A drop elsewhere with the exit alarm still pending cancels it and resets the drag
			// state at once, and a failed drop also sets closeOnDrop. A drop back on this panel
			// takes the folder out of the sorted-by-title set, so arrangeItems keeps the hand-made
			// order next time.
			if (target != this) {
				if (exitAlarm.isPending()) {
					exitAlarm.cancel();
					if (!dropSuccessful) {
						closeOnDrop = true;
					}
					resetDragState();
				}
			} else {

				Set<String> folders = SettingsHelper.getSortedFolderIds(this.launcher);
				if(folders.contains(""+folderInfo.id)){
					if(folders.remove(""+folderInfo.id)){
						SettingsHelper.setSortedFolderIds(launcher, folders);
					}
				}
			}
			// A drag handed to the desktop as its app (onDragOver) leaves the folder item's row.
			if (askItem != null && d.dragInfo != askItem) {
				LauncherModel.deleteItem(launcher, askItem);
			}
			needsClose=false;
			isDragging = false;
			dropCancelled = false;
			askItem = null;
			draggedView = null;
			isInternalChange = false;
			persistItems();
		}
	}

	/**
	 * Between beginDeferDrops and endDeferDrops, onDropCompleted only records itself;
	 * endDeferDrops then runs the recorded call with the given result.
	 */
	public final void beginDeferDrops() {
		deferUpdates = true;
	}

	public final void endDeferDrops(boolean dropAllowed) {
		deferUpdates = false;
		this.dropAllowed = dropAllowed;
		if (pendingAction != null) {
			pendingAction.run();
		}
	}

	/**
	 * Re-entering cancels the exit alarm started by onDragExit, so a drag that leaves and returns
	 * within 800 ms keeps its state.
	 */
	@Override
	public final void onDragEnter(DropTarget.DragObject dragObject) {
		lastTargetCell[0] = -1;
		lastTargetCell[1] = -1;
		exitAlarm.cancel();
	}

	/**
	 * Run by hoverAlarm with originalCell as the empty cell, which reorderItems updates in place.
	 */
	OnAlarmListener reorderCallback = new OnAlarmListener() {
		@Override
		public void onAlarm() {
			reorderItems(originalCell, targetCell);
		}
	};

	// Shifts the items between the empty cell and the target cell, moving the empty cell along
	private void reorderItems(int[] empty, int[] target) {
		// Each successful move starts later than the one before by a shrinking gap: increment
		// takes 0, 30, 57 and 81 as delay goes 30, 27, 24.3 and 21.87, because the sum is
		// truncated to int each time.
		float delay = 30;
		int increment = 0;
		View v;
		// Forward case, when the target comes after the gap in row-major order: views from the
		// cell after the gap up to the target each move back one cell. With 4 columns, gap (1,0)
		// and target (0,1), the views at (2,0), (3,0) and (0,1) move into (1,0), (2,0) and (3,0),
		// leaving the gap at (0,1).
		if (target[1] > empty[1] || (target[1] == empty[1] && target[0] > empty[0])) {
			// A gap in the last column means scanning starts on the next row.
			int startY = empty[0] >= contentLayout.getCountX() - 1 ? empty[1] + 1 : empty[1];
			for (int r = startY; r <= target[1]; r++) {
				int startX = (r == empty[1]) ? empty[0] + 1 : 0;
				int endX = (r < target[1]) ? contentLayout.getCountX() - 1 : target[0];
				for (int c = startX; c <= endX; c++) {
					v = contentLayout.getViewAt(c, r);
					if (contentLayout.tryMoveView(v, empty[0], empty[1],
							230, increment, true, true)) {
						empty[0] = c;
						empty[1] = r;
						increment += delay;
						delay *= 0.9;
					}
				}
			}
			return;
		}
		// Backward case mirrors it, walking from the cell before the gap back to the target; a gap
		// in column 0 starts on the previous row.
		int startY = empty[0] == 0 ? empty[1] - 1 : empty[1];
		for (int r = startY; r >= target[1]; r--) {
			int startX = (r == empty[1]) ? empty[0] - 1 : contentLayout.getCountX() - 1;
			int endX = (r > target[1]) ? 0 : target[0];
			for (int c = startX; c >= endX; c--) {
				v = contentLayout.getViewAt(c, r);
				if (contentLayout.tryMoveView(v, empty[0], empty[1],
						230, increment, true, true)) {
					empty[0] = c;
					empty[1] = r;
					increment += delay;
					delay *= 0.9;
				}
			}
		}
	}

	/**
	 * Each move feeds the auto-scroller, may hand the drag to the desktop, and otherwise schedules
	 * a reorder when the drag reaches a new cell.
	 */
	@Override
	public final void onDragOver(DropTarget.DragObject dragObject) {

		// Checks the autoscroll
		DragView dragView = dragObject.dragView;
		int scrollY = scrollView.getScrollY();
		// The centre of the drag view, then moved into folderView's content area by removing its
		// left and top padding.
		int dragOffsetX = dragObject.x - dragObject.offsetX + dragView.getBounds().width()/2;
		int dragOffsetY = dragView.getBounds().height()/2 + (dragObject.y - dragObject.offsetY);
		float[] pos = { dragOffsetX, dragOffsetY };
		pos[0] -= folderView.getPaddingLeft();
		pos[1] -= folderView.getPaddingTop();

		long touchTime = SystemClock.uptimeMillis();
		// A synthetic ACTION_MOVE at the raw drag point lets AutoScrollHelper decide whether to
		// scroll; it is recycled right after.
		MotionEvent ev = MotionEvent.obtain(touchTime, touchTime, MotionEvent.ACTION_MOVE,
				dragObject.x, dragObject.y, 0);

		if (!autoScroller.isEnabled()) {
			autoScroller.setEnabled(true);
		}
		boolean scrolling = autoScroller.onTouch(this, ev);
		ev.recycle();

		Rect contentRect = new Rect();
		contentLayout.getHitRect(contentRect);

		// Dragging outside the content hands the item back to the workspace.
		if (launcher.state != Launcher.State.APPS_CUSTOMIZE_SPRING_LOADED
				&& dragState != stateSpringLoaded && launcher.isDragEnabled()
				&& !contentRect.contains((int) pos[0], (int) pos[1])) {
			// When the dragged view's item matches an installed app's component, the drag object
			// now carries that AppInfo, which onDropCompleted later takes as the item leaving the
			// folder. After 150 ms the launcher leaves spring-loaded mode and shows the workspace
			// if the drop target bar is visible, and dragState keeps this branch from repeating
			// until the drag exits.
			Object tag = null;
			if (draggedView != null) {
				tag = draggedView.getTag();
			}
			if (tag != null) {
				if (tag instanceof ComponentItemInfo) {
					ComponentItemInfo item = (ComponentItemInfo) tag;
					AppInfo appInfo = null;
					for (AppInfo app : launcher.getModel().allAppsList.data) {
						if(app.componentName.compareTo(item.intent.getComponent()) == 0)
							appInfo = app;
					}
					if(appInfo!=null)
						dragObject.dragInfo = appInfo;
				}
				folderInfo.notifyItemChanged(askItem);
				launcher.getWorkspace().dragLocked = true;
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (launcher.getDropTargetBar().isVisible()) {
							launcher.exitSpringLoaded();
							launcher.showWorkspace();
						}
					}

				}, 150);
				dragState = stateSpringLoaded;
			}
			// Treated like scrolling so no reorder is scheduled on this move.
			scrolling = true;
		}

		if (scrolling) {
			// We are scrolling, so we need to cancel and reset any pending
			// hover action.
			hoverAlarm.cancel();
		} else {
			// Adding scrollY converts the point into coordinates of the scrolled grid; in
			// right-to-left layouts the column is mirrored, so column 0 of 4 becomes 3.
			targetCell = contentLayout.findNearestArea((int) pos[0], ((int) pos[1]) + scrollY, 1,
					1, targetCell);
			boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
			if (isRtl) {
				// target cell position should be opposite
				targetCell[0] = contentLayout.getCountX() - targetCell[0] - 1;
			}
			// A new cell restarts the 250 ms timer, so reorderItems runs only after the drag rests
			// on one cell; staying on the same cell leaves the running timer alone.
			if ((targetCell[0] != lastTargetCell[0]) || (targetCell[1] != lastTargetCell[1])) {
				hoverAlarm.cancel();
				hoverAlarm.setCallback(reorderCallback);
				hoverAlarm.start(250);
				lastTargetCell[0] = targetCell[0];
				lastTargetCell[1] = targetCell[1];
				hoverState = stateHovering;
			} else {
				hoverState = stateIdle;
			}
		}
	}

	/**
	 * Clears the drag fields without touching the grid and shows the workspace; the relayout this
	 * needs is left to the next animateClose through pendingRelayout.
	 */
	public final void resetDragState() {
		launcher.showWorkspace();
		askItem = null;
		draggedView = null;
		isInternalChange = false;
		pendingRelayout = true;
	}

	OnAlarmListener closeCallback = new OnAlarmListener() {
		@Override
		public void onAlarm() {
			resetDragState();
		}
	};

	/**
	 * Stops auto-scrolling and hover reordering; when the drag has not succeeded, resetDragState
	 * runs after 800 ms unless the drag re-enters or completes first.
	 */
	@Override
	public final void onDragExit(DropTarget.DragObject dragObject) {
		autoScroller.setEnabled(false);
		if (!dragObject.success) {
			exitAlarm.setCallback(closeCallback);
			exitAlarm.start(800);
		}
		hoverAlarm.cancel();
		hoverState = stateIdle;
		dragState = stateIdle;
	}

	/**
	 * An app from the app list becomes a one-cell item. If it is this folder's own dragged item,
	 * its detached view goes back into the gap the reordering left, the return animation plays or
	 * the view reappears, and the grid is repacked; isInternalChange then keeps onAdd from binding
	 * a duplicate view. The item is added to the folder in both cases.
	 */
	@Override
	public final void onDrop(DropTarget.DragObject d) {
		ComponentItemInfo item;

		if (d.dragInfo instanceof AppInfo) {
			item = ((AppInfo) d.dragInfo).toComponentItemInfo();
			item.spanX = 1;
			item.spanY = 1;
		} else {
			item = (ComponentItemInfo) d.dragInfo;
		}
		if (item == askItem) {
			ItemInfo itemInfo = (ItemInfo) draggedView.getTag();
			CellLayout.LayoutParams onDropLayoutParams = (CellLayout.LayoutParams) draggedView
					.getLayoutParams();
			itemInfo.cellX = onDropLayoutParams.cellX = originalCell[0];
			itemInfo.cellY = onDropLayoutParams.cellY = originalCell[1];

			contentLayout.addChild(draggedView, -1, (int) item.id, onDropLayoutParams, true);

			if (d.dragView.shouldAnimateReturn()) {
				launcher.getDragController().animateDropFromView(d.dragView, draggedView);
			} else {
				d.hideSource = false;
				draggedView.setVisibility(View.VISIBLE);
			}
			contentDirty = true;
			layoutItems(getItemCount());
			isInternalChange = true;
		}
		folderInfo.add(item);
	}

	@Override
	public final void onDragStopped() {

	}

	@Override
	public final boolean isDropTarget() {
		return true;
	}

	@Override
	public final void onDragPosition(DropTarget.DragObject paramDragObject, PointF paramPointF) {

	}

	/**
	 * Writes each view's item into this folder at its current cell on screen 0, in grid order.
	 */
	private void saveItemPositions() {
		ArrayList<View> itemViews = getItemViews();
		for (int i = 0; i < itemViews.size(); i++) {
			View v = itemViews.get(i);
			ItemInfo info = (ItemInfo) v.getTag();
			LauncherModel.moveItem(launcher, info, folderInfo.id, 0, info.cellX, info.cellY);
		}
	}

	/**
	 * Collects the item of each grid view in row-major order and saves them together under this
	 * folder's id.
	 */
	final void persistItems() {
		ArrayList<View> items = getItemViews();
		ArrayList<ItemInfo> favorites = new ArrayList<ItemInfo>();
		for (int i = 0; i < items.size(); i++) {
			View view = items.get(i);
			favorites.add((ItemInfo) view.getTag());
		}
		LauncherModel.saveFolderItems(launcher, favorites, folderInfo.id);
	}

	/**
	 * Has an effect only during a drag from this folder; it keeps onDropCompleted from dissolving
	 * the folder for that drag.
	 */
	public final void markDropDeferred() {
		if (isDragging) {
			dropCancelled = true;
		}
	}

	@Override
	public final boolean isDragSource() {
		return true;
	}

	/**
	 * Finds the smallest grid for count items, growing columns first up to cellsPerRow and rows up
	 * to minCellsPerRow and shrinking while a row or column is spare, until a pass changes
	 * nothing. From 0×0 with 4 columns allowed and count 5 the passes give 1×1, 2×1, 2×2 and 3×2,
	 * which holds because 3 × 1 and 2 × 2 are both below 5.
	 */
	private void layoutItems(int count) {
		ArrayList<View> views = getItemViews();
		int countX = contentLayout.getCountX();
		int countY = contentLayout.getCountY();
		boolean done = false;
		while (!done) {
			int oldCountX = countX;
			int oldCountY = countY;
			if (countX * countY < count) {
				// Current grid is too small, expand it
				if ((countX <= countY || countY == minCellsPerRow) && countX < cellsPerRow) {
					countX++;
				} else if (countY < minCellsPerRow) {
					countY++;
				}
				// A grid that grows never keeps zero rows, so the next pass compares a non-zero
				// product.
				countY = countY == 0 ? 1 : countY;
			} else if ((countY - 1) * countX >= count && countY >= countX) {
				countY = Math.max(0, countY - 1);
			} else if ((countX - 1) * countY >= count) {
				countX = Math.max(0, countX - 1);
			}
			done = countX == oldCountX && countY == oldCountY;
		}
		// Ad folders ignore that result and use cellsPerRow columns with enough rows: 5 items in 4
		// columns give (4 + 5 − 1) / 4 = 2 rows.
		if (folderInfo.isGameBoost || folderInfo.isAppPicks) {
			contentLayout.setGridSize(cellsPerRow, (cellsPerRow + count - 1) / cellsPerRow);
		} else {
			contentLayout.setGridSize(countX, countY);
		}
		int[] nextPos = new int[2];
		// The view list is read before removeAllViews, so it still holds every view; re-adding
		// them in row-major order into the next vacant cells closes gaps, and only items whose
		// cell changed are saved.
		contentLayout.removeAllViews();
		for (View v : views) {
			contentLayout.findNextVacantCell(nextPos, 1); // cell Span always 1
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
			lp.cellX = nextPos[0];
			lp.cellY = nextPos[1];
			ItemInfo info = (ItemInfo) v.getTag();
			if (info.cellX != nextPos[0] || info.cellY != nextPos[1]) {
				info.cellX = nextPos[0];
				info.cellY = nextPos[1];
				LauncherModel.saveItemPosition(launcher, info, folderInfo.id, 0, info.cellX, info.cellY);
			}
			contentLayout.addChild(v, -1, (int) info.id, lp, true);
		}
		contentDirty = true;
	}

	public final boolean isFull() {
		return getItemCount() >= maxItems;
	}

	/**
	 * Centres the panel on the folder icon, keeps it inside the current page's shortcut area and
	 * puts the pivot at the icon's centre. With a page from x = 0 to 1000, a width of 600 and the
	 * icon centred at x = 900, newX = 600 is clamped to left = 400, and pivotX = 600 − 400 + 300 =
	 * 500, the icon's centre within the panel. Returns early when there is no workspace page.
	 */
	private void alignToIcon() {
		if (launcher == null || launcher.getWorkspace() == null
				|| launcher.getWorkspace().getChildCount() <= 0)
			return;
		DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
		DragLayer dragLayer = (DragLayer) launcher.findViewById(R.id.drag_layer);
		int rFolderPad = folderView.getPaddingLeft() + folderView.getPaddingRight();
		int rContentWidth = contentLayout.getContentWidth();
		int width = rFolderPad + rContentWidth;
		int height = computeHeight();
		float s = dragLayer.getDescendantRectScale(folderIcon, hitRect);
		final DeviceProfile grid = LauncherApp.getInstance().getProfileHolder().getDeviceProfile();

		int centerX = (int) (hitRect.left + hitRect.width() * s / 2);
		int centerY = (int) (hitRect.top + hitRect.height() * s / 2);
		int newX = centerX - width / 2;
		int newY = centerY - height / 2;

		final int currentPage = launcher.getWorkspace().getCurrentPage();
		launcher.getWorkspace().setCurrentPage(currentPage);
		final CellLayout currentLayout = (CellLayout) launcher.getWorkspace().getChildAt(
				currentPage);

		if (currentLayout == null) {
			return;
		}

		ItemContainer currentCellLayout = currentLayout.getShortcutsContainer();
		Rect bounds = new Rect();
		dragLayer.getChildRect(currentCellLayout, bounds);

		launcher.getWorkspace().notifyPageChanged(currentPage);

		// max keeps the left edge inside the page and min the right edge; a panel wider than the
		// page is centred instead by the branch below.
		int left = Math.min(Math.max(bounds.left, newX), bounds.left + bounds.width() - width);
		int top = Math.min(Math.max(bounds.top, newY), bounds.top + bounds.height() - height);

		// place the folder horizontally(in its content) in the middle if it is
		// bigger than workspace or dockbar
		if (grid.isWideLayout() && grid.wideWidth - width < grid.wideMinWidth) {
			// folder is too big
			left = (grid.wideWidth - width) / 2;
		} else if (width >= bounds.width()) {
			// folder is too big
			left = bounds.left + (bounds.width() - width) / 2;
		}
		// place the folder vertically(in its content) in the middle if it is
		// bigger than workspace or dockbar
		if (height >= bounds.height()) {
			// folder is too big
			top = bounds.top + (bounds.height() - height) / 2;
		}

		float pivotX = (newX - left) + width / 2;
		float pivotY = (newY - top) + height / 2;
		setPivotX(pivotX);
		setPivotY(pivotY);
		// The pivot scaled to the icon: a pivot of 500 in a 600-wide panel with a 96-wide icon
		// gives 80.
		pivotOffsetX = (int) ((pivotX) * 1f / width * folderIcon.getMeasuredWidth());
		pivotOffsetY = (int) ((pivotY) * 1f / height * folderIcon.getMeasuredHeight());
		lp.width = width;
		lp.height = height;
		lp.x = left;
		lp.y = top;

		folderView.setLayoutParams(lp);
	}

	final float getPivotOffsetX() {
		return this.pivotOffsetX;
	}

	final float getPivotOffsetY() {
		return this.pivotOffsetY;
	}

	/**
	 * Creates layout params with customPosition on first use, so alignToIcon has params to fill
	 * in.
	 */
	private void layoutForCount(int count) {

		// Lay out all icons in folder, determine new rows and columns since
		// they might have changed.
		layoutItems(count);
		DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
		if (lp == null) {
			lp = new DragLayer.LayoutParams(0, 0);
			lp.customPosition = true;
			setLayoutParams(lp);
		}

		alignToIcon();

	}

	/**
	 * The visible grid height is the content height capped at the height available to the grid, so
	 * taller content scrolls inside scrollView; it also resets the device profile's orientation
	 * from isLandscape first.
	 */
	private int computeGridSize() {
		final DeviceProfile grid = LauncherApp.getInstance().getProfileHolder().getDeviceProfile();
		grid.setOrientation(grid.isLandscape ? 0 : 1);
		int workspaceSize = contentLayout.getAvailableHeight();
		int contentSize = contentLayout.getContentHeight();
		return Math.min(workspaceSize, contentSize);
	}

	/**
	 * Total panel height: vertical padding, visible grid and action bar, plus for ad folders the
	 * smaller of the ad grid's content and available heights, each with the name editor's measured
	 * height and the empty note.
	 */
	private int computeHeight() {
		int hFolderPadding = folderView.getPaddingTop() + folderView.getPaddingBottom();
		int desiredContentHeight = hFolderPadding + computeGridSize();

		int totalContentHeight = desiredContentHeight + actionBarHeight;
		int rAdHeight = 0;
		if (adCellLayout != null) {
			DeviceProfile grid = LauncherApp.getInstance().getProfileHolder().getDeviceProfile();
			grid.setOrientation(grid.isLandscape ? 0 : 1);

			int oneRowHeight = (int) (adCellLayout.getContentHeight() + nameEditor
					.getMeasuredHeight());
			int oneEmptyRowHeight = (int) (adCellLayout.getAvailableHeight() + nameEditor
					.getMeasuredHeight());
			oneEmptyRowHeight += emptyNote != null ? emptyNote.getMeasuredHeight() : 0;
			oneRowHeight += emptyNote != null ? emptyNote.getMeasuredHeight() : 0;

			rAdHeight = Math.min(oneEmptyRowHeight, oneRowHeight);
			totalContentHeight += rAdHeight;
		}
		return totalContentHeight;
	}

	/**
	 * Measures every part to exact sizes computed from the content grid rather than from the
	 * incoming specs, so the panel's size follows its item count; the scroll view gets the capped
	 * grid height and the action bar its stored natural height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int rFolderPad = folderView.getPaddingLeft() + folderView.getPaddingRight();
		int rContentWidth = contentLayout.getContentWidth();
		int width = rFolderPad + rContentWidth;
		int height = computeHeight();

		int contentWidthSpec = MeasureSpec.makeMeasureSpec(contentLayout.getContentWidth(),
				MeasureSpec.EXACTLY);

		int scrollViewContentHeight = computeGridSize();

		folderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		// Fix contentLayout width
		contentLayout.setMeasuredSize(contentLayout.getContentWidth(),
				contentLayout.getContentHeight());

		// Fix adcontentLayout
		if (adCellLayout != null) {
			adCellLayout.setMeasuredSize(adCellLayout.getContentWidth(),
					adCellLayout.getContentHeight());
			if (adLayoutHeight > 0) {
				adLayout.measure(contentWidthSpec,
						MeasureSpec.makeMeasureSpec(adLayoutHeight, MeasureSpec.EXACTLY));
			}
		}

		int scrollWidthSpec = MeasureSpec.makeMeasureSpec(contentLayout.getContentWidth(),
				MeasureSpec.EXACTLY);
		int scrollHeightSpec = MeasureSpec.makeMeasureSpec(scrollViewContentHeight,
				MeasureSpec.EXACTLY);
		scrollView.measure(scrollWidthSpec, scrollHeightSpec);

		int actionBarHeightSpec = MeasureSpec.makeMeasureSpec(this.actionBarHeight,
				MeasureSpec.EXACTLY);
		actionBar.measure(contentWidthSpec, actionBarHeightSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * Counts the children of the shortcuts container, so an item dragged out of this folder is not
	 * counted.
	 */
	public final int getItemCount() {
		return contentLayout.getShortcutsContainer().getChildCount();
	}

	private View getItemViewAt(int index) {
		return contentLayout.getShortcutsContainer().getChildAt(index);
	}

	/**
	 * With no item view nothing is animated, but the close is still marked pending. With animate
	 * the folder dissolves at once; otherwise the folder icon animates from the first item view
	 * and dissolves when that ends.
	 */
	private void scheduleClose(boolean animate) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				finishClose();
			}
		};

		View onCompleteView = getItemViewAt(0);
		if (onCompleteView != null) {
			if (animate)
				dissolveFolder(animate);
			else
				folderIcon.animateFromView(onCompleteView, r);
		}
		closePending = true;
	}

	/**
	 * Complete the close after the animation is finished.
	 */
	protected final void finishClose() {
		dissolveFolder(false);
	}

	/**
	 * Applies only to folders whose container is not -200. A regular folder with exactly one item
	 * gets a shortcut for it saved at the folder's position; a regular folder with one item or
	 * none is then deleted from the model, its icon removed from the page and the drag targets,
	 * and forgotten by the launcher. The shortcut goes onto the workspace only while
	 * shouldAnimateBack is set.
	 */
	private void dissolveFolder(boolean animate) {
		// Add the last remaining child to the workspace in place of the folder
		CellLayout cellLayout = launcher
				.getCellLayout(folderInfo.container, folderInfo.screen);

		View child = null;
		if (folderInfo.container != -200L) {
			if (getItemCount() == 1 && !folderInfo.isFixed && !folderInfo.isGameBoost
					&& !folderInfo.isAppPicks) {
				ComponentItemInfo childInfo = folderInfo.contents.get(0);
				child = launcher.createShortcut(cellLayout, childInfo);

				if (cellLayout != null) {
					long cellId = cellLayout.lastChildId;
				}
				LauncherModel.saveItemPosition(launcher, childInfo, folderInfo.container,
						folderInfo.screen, folderInfo.cellX, folderInfo.cellY);
			}
			// Remove the folder

			if (getItemCount() <= 1 && !folderInfo.isFixed && !folderInfo.isGameBoost
					&& !folderInfo.isAppPicks) {
				LauncherModel.deleteItem(launcher, folderInfo);
				if (cellLayout != null) {
					cellLayout.removeView(folderIcon);
				}
				if (folderIcon instanceof DropTarget) {
					dragController.removeDropTarget((DropTarget) folderIcon);
				}
				Launcher.forgetFolder(folderInfo);
			}
			if (child != null && shouldAnimateBack) {
				if (animate) {
					shouldAnimateBack = false;
				}
				launcher.getWorkspace().addToWorkspace(child, folderInfo.container,
						folderInfo.screen, folderInfo.cellX, folderInfo.cellY, 1);
			}
		}

	}

	final boolean isClosing() {
		return closePending;
	}

	/**
	 * Points each focus direction of the name editor at the last item view's id; nothing changes
	 * when there are no views.
	 */
	private void updateNextFocus() {
		View lastChild = getItemViewAt(getItemCount() - 1);
		getItemViewAt(getItemCount() - 1);
		if (lastChild != null) {
			nameEditor.setNextFocusDownId(lastChild.getId());
			nameEditor.setNextFocusRightId(lastChild.getId());
			nameEditor.setNextFocusLeftId(lastChild.getId());
			nameEditor.setNextFocusUpId(lastChild.getId());
		}
	}

	/**
	 * Handles items added from outside this panel; a folder's own returning item is skipped
	 * because onDrop already put its view back. A full grid is first enlarged for one more item,
	 * then the view is bound and its cell saved.
	 */
	@Override
	public final void onAdd(ComponentItemInfo paramComponentItemInfo) {
		this.contentDirty = true;
		if (!isInternalChange) {
			if (!findFreeCell(paramComponentItemInfo)) {
				layoutForCount(getItemCount() + 1);
				findFreeCell(paramComponentItemInfo);
			}
			bindItemView(paramComponentItemInfo);
			LauncherModel.saveItemPosition(launcher, paramComponentItemInfo, folderInfo.id, 0,
					paramComponentItemInfo.cellX, paramComponentItemInfo.cellY);
			if (this.folderInfo.isGameBoost && emptyNote != null) {
				((ViewGroup) folderView).removeView(emptyNote);
				emptyNote = null;
			}
		}
	}

	/**
	 * Takes the item's view out of the grid, relaying at once or after the open animation, and
	 * schedules a dissolve for a regular folder left with one item or none. A game-boost folder
	 * with no items gets the empty note; in other cases any note is removed.
	 */
	@Override
	public final void onRemove(ComponentItemInfo paramComponentItemInfo, boolean animate) {
		this.contentDirty = true;
		if (paramComponentItemInfo != this.askItem) {
			View view = findItemView(paramComponentItemInfo);
			contentLayout.removeView(view);
			if (animationState == ANIMATION_STATE_ANIMATING) {
				pendingRelayout = true;
			} else {
				layoutForCount(getItemCount());
			}

			if (getItemCount() <= 1 && !folderInfo.isFixed && !folderInfo.isGameBoost
					&& !folderInfo.isAppPicks) {
				scheduleClose(animate);
			}
			if (this.folderInfo.isGameBoost && getItemCount() <= 0) {
				emptyNote = (TextView) inflater.inflate(R.layout.folder_empty_note, null);
				((ViewGroup) folderView).addView(emptyNote, 0);
				emptyNote.measure(0, 0);
			} else if (emptyNote != null) {
				((ViewGroup) folderView).removeView(emptyNote);
				emptyNote = null;
			}
		}
	}

	@Override
	public final void onTitleChanged(CharSequence paramCharSequence) {
	}

	@Override
	public final void onDataChanged() {
		updateNextFocus();
	}

	/**
	 * Scans the grid row by row and matches the tag by identity, not equality.
	 */
	private View findItemView(ComponentItemInfo info) {
		for (int j = 0; j < contentLayout.getCountY(); j++) {
			for (int i = 0; i < contentLayout.getCountX(); i++) {
				View v = contentLayout.getViewAt(i, j);
				if ((v != null) && (v.getTag() == info)) {
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the shared cached list in row-major grid order; callers get the same object each
	 * time, and it is rebuilt only when contentDirty was set.
	 */
	public final ArrayList<View> getItemViews() {
		if (contentDirty) {
			itemViews.clear();
			for (int j = 0; j < contentLayout.getCountY(); j++) {
				for (int i = 0; i < contentLayout.getCountX(); i++) {
					View v = contentLayout.getViewAt(i, j);
					if (v != null) {
						itemViews.add(v);
					}
				}
			}
			contentDirty = false;
		}
		return itemViews;
	}

	/**
	 * Gaining focus starts editing: the hint is cleared, and renameFolder restores it.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == nameEditor && hasFocus) {
			nameEditor.setHint("");
			isEditingName = true;
		}
	}

	/**
	 * Tints the panel's nine-patch background by multiplying it with the colour; API 16 and newer
	 * use setBackground.
	 */
	public final void setPanelColor(int color) {
		if (folderView == null) {
			folderView = findViewById(R.id.folder_view);
		}
		Resources res = contentLayout.getResources();
		NinePatchDrawable drawable = (NinePatchDrawable) res.getDrawable(R.drawable.drawer_panel);
		drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		if (drawable != null) {
			if (Build.VERSION.SDK_INT >= 16) {
				folderView.setBackground(drawable);
			} else {
				folderView.setBackgroundDrawable(drawable);
			}
		}
	}

	/**
	 * Rebuilds the ad row from up to four stored game slots. A slot counts only if it splits on
	 * ";;" into exactly six fields and its icon file is cached, and the slots used are packed to
	 * the left: if only slots 0 and 2 qualify, they fill cells 0 and 1. Each view gets id -1 and
	 * clicks through onClick.
	 */
	public final void loadGameAds() {
		if (this.adCellLayout == null)
			return;
		adCellLayout.removeAllViews();
		ArrayList<LauncherModel.AdSlot> slots = new ArrayList<LauncherModel.AdSlot>();
		for (int i = 0; i < 4; i++) {
			String adStr = SettingsHelper.getGameAdSlot(launcher, i);
			String[] adArr = adStr.split(";;");
			if (adArr.length == 6) {
				LauncherModel.AdSlot slot = new LauncherModel.AdSlot();
				slot.packageName = adArr[0];
				slot.iconUrl = adArr[1];
				slot.countUrl = adArr[2];
				slot.clickUrl = adArr[3];
				slot.title = adArr[4];
				String iconPath = BatMobiAdService.getIconPath(slot.packageName);
				if (StorageUtils.exists(iconPath)) {
					slots.add(slot);
				}
			}
		}

		for (int i = 0; i < slots.size(); i++) {
			LauncherModel.AdSlot slot = slots.get(i);
			ComponentItemInfo info = new ComponentItemInfo();
			info.title = slot.title;
			Bitmap icon = BitmapLoader.loadBitmap(BatMobiAdService.getIconPath(slot.packageName));
			info.setIcon(icon);

			BubbleTextView textView = (BubbleTextView) inflater.inflate(R.layout.application, this, false);
			textView.setSingleLine(false);
			textView.setMaxLines(2);
			// The intent's numbered name uses the position in the packed list, starting at 1.
			info.intent = AppUtils.buildIntent(launcher.getPackageName(), "kk_ad_game_" + (i + 1));
			textView.setCompoundDrawables(null, BitmapUtils.createIconDrawable(getContext(), icon, 4), null, null);
			textView.setText(info.title);
			info.cellX = i;
			info.cellY = 0;
			CellLayout.LayoutParams lp = new CellLayout.LayoutParams(info.cellX, info.cellY, info.spanX, info.spanY);
			textView.setTextColor(SettingsHelper.getFolderTextColor(launcher));
			adCellLayout.addChild(textView, -1, -1, lp, true);
			info.id = -1;
			textView.setTag(info);
			textView.setOnClickListener(this);
		}
	}
	
	private Runnable adLoadRunnable;
	
	/**
	 * Like loadGameAds but for toolbox slots: an icon cached under either path qualifies a slot,
	 * the icon loads from the first path and then the second, the package id stays on the item for
	 * later refreshes, and the view's icon is hidden.
	 */
	private void loadToolboxAds() {
		if (this.adCellLayout == null)
			return;
		adCellLayout.removeAllViews();
		ArrayList<LauncherModel.AdSlot> slots = new ArrayList<LauncherModel.AdSlot>();
		for (int i = 0; i < 4; i++) {
			String adStr = SettingsHelper.getToolboxAdSlot(launcher, i);
			String[] adArr = adStr.split(";;");
			if (adArr.length == 6) {
				LauncherModel.AdSlot slot = new LauncherModel.AdSlot();
				slot.packageName = adArr[0];
				slot.iconUrl = adArr[1];
				slot.countUrl = adArr[2];
				slot.clickUrl = adArr[3];
				slot.title = adArr[4];
				String iconPath = BatMobiAdService.getIconPath(slot.packageName);
				String iconPath2 = AppPicksConfigService.getIconPath(slot.packageName);
				if (StorageUtils.exists(iconPath) || StorageUtils.exists(iconPath2)) {
					slots.add(slot);
				}
			}
		}

		for (int i = 0; i < slots.size(); i++) {
			LauncherModel.AdSlot slot = slots.get(i);
			ComponentItemInfo info = new ComponentItemInfo();
			info.title = slot.title;
			Bitmap icon = BitmapLoader.loadBitmap(BatMobiAdService.getIconPath(slot.packageName));
			if (icon == null) {
				icon = BitmapLoader.loadBitmap(AppPicksConfigService.getIconPath(slot.packageName));
			}
			info.setIcon(icon);

			BubbleTextView textView = (BubbleTextView) inflater.inflate(R.layout.application, this,
					false);
			textView.setSingleLine(false);
			textView.setMaxLines(2);
			info.intent = AppUtils.buildIntent(launcher.getPackageName(),
					"kk_toolbox_ad_" + (i + 1));
			info.adPackageId = slot.packageName;
			textView.setCompoundDrawables(null, BitmapUtils.createIconDrawable(getContext(), icon, 4),
					null, null);
			textView.setText(info.title);
			info.cellX = i;
			info.cellY = 0;
			CellLayout.LayoutParams lp = new CellLayout.LayoutParams(info.cellX, info.cellY,
					info.spanX, info.spanY);
			textView.setTextColor(SettingsHelper.getFolderTextColor(launcher));
			adCellLayout.addChild(textView, -1, -1, lp, true);
			info.id = -1;
			textView.setTag(info);
			textView.setOnClickListener(this);
			textView.setIconVisible(false);
		}
	}

	
	/**
	 * Downloads a missing icon off the main thread and, back on the main thread, applies it only
	 * if the view still carries the same item as its tag.
	 */
	final class IconLoadTask extends AsyncTask<AdAppRecommendActivity.PickItem, Object, Object>{
		BubbleTextView bubble;
		ComponentItemInfo item;	
		public IconLoadTask(BubbleTextView bubble, ComponentItemInfo item){
			this.bubble = bubble;
			this.item = item;
		}
		
		@Override
		protected Object doInBackground(AdAppRecommendActivity.PickItem... params) {
			return BatMobiAdService.downloadIcon(params[0].iconUrl, params[0].packageName, false);
		}	
		
		@Override
		protected void onPostExecute(Object result) {
			Bitmap icon = (Bitmap) result;
			if(bubble != null && item != null && item == bubble.getTag()){
				item.setIcon(icon);
				bubble.setCompoundDrawables(null, BitmapUtils.createIconDrawable(getContext(), icon, 4), null, null);
			}			
			super.onPostExecute(icon);
		}
	}
	
	
	/**
	 * Refreshes the ad row with up to four promoted apps not already named in packageIds. Views in
	 * adViews are reused first in order, extra ones are created and appended, and each choice is
	 * saved to its slot as six ";;"-separated fields. Each ad view then plays a scale animation
	 * that swaps in its new text and icon halfway through.
	 */
	public final void fillAdItems(Context context, String packageIds, ArrayList<BubbleTextView> adViews) {
	      
	       ArrayList<AdAppRecommendActivity.PickItem> configPicks = new ArrayList<AdAppRecommendActivity.PickItem>();
	       List<AdAppRecommendActivity.PickItem> adList = new ArrayList<AdAppRecommendActivity.PickItem>();
	       // App-picks folders draw from the cached offers and the configured picks after removing
	       // apps that have a launcher activity; each installed package removes at most one entry
	       // from each list.
	       if(this.folderInfo.isAppPicks){
	    	   	adList = AdAppRecommendActivity.loadBatMobiPicks(context);
	    	   	try {
	    	   		AdAppRecommendActivity.loadConfigPicks(launcher,configPicks,null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	    Intent mainIntent = new Intent(Intent.ACTION_MAIN);
    			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    			PackageManager manager = context.getPackageManager();
    	      	List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
    	      	for (ResolveInfo info : apps) {
    		      final String packageName = info.activityInfo.packageName;
    		      if(packageName != null){
    					for (int i = 0; i< adList.size(); i++) {
    						if(packageName.equals(adList.get(i).packageName)){
    							adList.remove(i);
    							break;
    						}
    					}
    					for (int i = 0; i< configPicks.size(); i++) {
    						if(packageName.equals(configPicks.get(i).packageName)){
    							configPicks.remove(i);
    							break;
    						}
    					}
    	      	  }
    	      	}
    	      	// Picks are random; a package already in packageIds is dropped from both lists
    	      	// without using up a slot, so the loop ends when the slots are filled or both
    	      	// lists are empty.
    	      	int count = Math.min(adList.size() + configPicks.size(), 4);
    	      	Random random = new Random();
    	      	int i = 0;
    	      	// With only three slots, only the first pick (count 3) prefers configured picks.
    	      	while (count > 0) {
    	      		AdAppRecommendActivity.PickItem curPick;
    	      		// The first two slots prefer config picks, the rest BatMobi picks
    	      		if (count != 3 && count != 4) {
    	      			if (adList.size() > 0) {
    	      				curPick = adList.get(random.nextInt(adList.size()));
    	      			} else if (configPicks.size() > 0) {
    	      				curPick = configPicks.get(random.nextInt(configPicks.size()));
    	      			} else {
    	      				curPick = null;
    	      			}
    	      		} else if (configPicks.size() > 0) {
    	      			curPick = configPicks.get(random.nextInt(configPicks.size()));
    	      		} else if (adList.size() > 0) {
    	      			curPick = adList.get(random.nextInt(adList.size()));
    	      		} else {
    	      			curPick = null;
    	      		}
    	      		if (curPick == null) {
    	      			break;
    	      		}
    	      		String cur = curPick.packageName;
    	      		if (packageIds.contains(cur)) {
    	      			adList.remove(curPick);
    	      			configPicks.remove(curPick);
    	      			continue;
    	      		}
    	      		// The chosen package is appended so later picks in this call skip it.
    	      		packageIds = packageIds + (cur + ";;");
    	      		ComponentItemInfo info;
    	      		Bitmap icon;
    	      		BubbleTextView tv;
    	      		if (i < adViews.size()) {
    	      			tv = adViews.get(i);
    	      			ComponentItemInfo tag = (ComponentItemInfo) tv.getTag();
    	      			tag.title = curPick.title;
    	      			// Picks of type 1 load their icon from the ad service's icon path, others
    	      			// from the config service's path.
    	      			if (curPick.type == 1) {
    	      				icon = BitmapLoader.loadBitmap(BatMobiAdService.getIconPath(curPick.packageName));
    	      			} else {
    	      				icon = BitmapLoader.loadBitmap(AppPicksConfigService.getIconPath(curPick.packageName));
    	      			}
    	      			tag.setIcon(icon);
    	      			tag.adPackageId = curPick.packageName;
    	      			SettingsHelper.saveToolboxSlot(context, i,
    	      					curPick.packageName + ";;" + curPick.marketUrl + ";;"
    	      					+ curPick.title.trim().toLowerCase() + ";;" + curPick.callbackUrl + ";;"
    	      					+ curPick.title + ";;" + System.currentTimeMillis());
    	      			adList.remove(curPick);
    	      			configPicks.remove(curPick);
    	      			info = tag;
    	      		} else {
    	      			info = new ComponentItemInfo();
    	      			info.title = curPick.title;
    	      			if (curPick.type == 1) {
    	      				icon = BitmapLoader.loadBitmap(BatMobiAdService.getIconPath(curPick.packageName));
    	      			} else {
    	      				icon = BitmapLoader.loadBitmap(AppPicksConfigService.getIconPath(curPick.packageName));
    	      			}
    	      			info.setIcon(icon);
    	      			tv = (BubbleTextView) inflater.inflate(R.layout.application, this, false);
    	      			tv.setSingleLine(false);
    	      			tv.setMaxLines(2);
    	      			info.intent = AppUtils.buildIntent(launcher.getPackageName(), "kk_toolbox_ad_" + (i + 1));
    	      			info.adPackageId = curPick.packageName;
    	      			SettingsHelper.saveToolboxSlot(context, i,
    	      					curPick.packageName + ";;" + curPick.marketUrl + ";;"
    	      					+ curPick.title.trim().toLowerCase() + ";;" + curPick.callbackUrl + ";;"
    	      					+ curPick.title + ";;" + System.currentTimeMillis());
    	      			adList.remove(curPick);
    	      			configPicks.remove(curPick);
    	      			tv.setText(info.title);
    	      			info.cellX = i;
    	      			info.cellY = 0;
    	      			CellLayout.LayoutParams lp = new CellLayout.LayoutParams(info.cellX, info.cellY, info.spanX, info.spanY);
    	      			tv.setTextColor(SettingsHelper.getFolderTextColor(launcher));
    	      			adCellLayout.addChild(tv, -1, -1, lp, true);
    	      			info.id = -1;
    	      			tv.setTag(info);
    	      			tv.setOnClickListener(this);
    	      			tv.setIconVisible(false);
    	      			adViews.add(tv);
    	      		}
    	      		// A missing cached icon is fetched asynchronously and applied to this view
    	      		// when it arrives.
    	      		if (icon == null) {
    	      			IconLoadTask loadTask = new IconLoadTask(tv, info);
    	      			loadTask.execute(curPick);
    	      		}
    	      		i++;
    	      		count--;
    	      	}
    		}else{
    			// Game-boost folders use cached offers only and change nothing unless more than
    			// four are cached; with 7 offers and 4 views, count = min(7 − 4, 4) = 3, so views
    			// 0 to 2 are refilled.
    			adList= BatMobiAdService.loadCachedOffers(context); 		
    			if (adList.size() <= 4) {
    				return;
    			}
    			int count = Math.min(adList.size() - adViews.size(), 4);
    			Random random = new Random(); 
    			int i = 0;
    			while (count > 0) {
    				int curPosition = random.nextInt(adList.size());
    				AdAppRecommendActivity.PickItem curPick = adList.get(curPosition);
    				String cur = curPick.packageName;
    				// An offer already shown is removed so the random draw cannot pick it again.
    				if(packageIds.contains(cur)){
    					adList.remove(curPosition);
    					continue;
    				}
    				packageIds =  packageIds +(cur+";;");
    				ComponentItemInfo info ;
    				Bitmap icon;
    				BubbleTextView tv ;
    				if(i< adViews.size()){
    					tv = adViews.get(i);
    					ComponentItemInfo tag = (ComponentItemInfo) tv.getTag();
    					tag.title = curPick.title;
    					icon =BitmapLoader.loadBitmap(BatMobiAdService.getIconPath(curPick.packageName));
    					tag.setIcon(icon);
    					tag.adPackageId = curPick.packageName;
    					SettingsHelper.saveGameSlot(context, i, 
    							curPick.packageName+ ";;" +curPick.marketUrl + ";;" +
    							(curPick.title.trim().toLowerCase() + ";;" +
    									curPick.callbackUrl+";;" +curPick.title +";;"+System.currentTimeMillis()));
    					adList.remove(curPosition);
    					info = tag;
    				}else {
    					 info = new ComponentItemInfo();
    					 info.title = curPick.title;
    					 icon =BitmapLoader.loadBitmap(BatMobiAdService.getIconPath(curPick.packageName));
    					 info.setIcon(icon);
    					 tv = (BubbleTextView) inflater.inflate(R.layout.application, this, false);
    					 tv.setSingleLine(false);
    					 tv.setMaxLines(2);
    					 info.intent = AppUtils.buildIntent(launcher.getPackageName(), "kk_ad_game_" + (i + 1));
    					 info.adPackageId = curPick.packageName;
    					 tv.setText(info.title);
    					 info.cellX = i;
    					 info.cellY = 0;
    					 CellLayout.LayoutParams lp = new CellLayout.LayoutParams(info.cellX, info.cellY, info.spanX, info.spanY);
    					 tv.setTextColor(SettingsHelper.getFolderTextColor(launcher));
    					 adCellLayout.addChild(tv, -1, -1, lp, true);
    					 info.id = -1;
    					 tv.setTag(info);
    					 tv.setOnClickListener(this);
    					 tv.setIconVisible(false);
    					 adViews.add(tv);
    				}
    				
    			      if(icon == null){
    			    	  	IconLoadTask loadTask = new IconLoadTask(tv,info);		    	  	
    			    	  	loadTask.execute(curPick);
    					}			
    			      i++;
    			      count--;
    			}
		}
		
	    // Each animation is centred on its view and fillAfter keeps the final transform; once
	    // interpolated time passes 0.5 the title and icon are read from the view's tag, so the
	    // change shows mid-animation, and an exception from reading the icon leaves it null.
	    for (int i = 0; i < adViews.size(); i++) {
		   final BubbleTextView view = adViews.get(i);
		   float centerX = view.getWidth() / 2.0f;
		   float centerY = view.getHeight() / 2.0f;
		   PivotScaleAnimation scale = new PivotScaleAnimation(centerX, centerY);
		   scale.setFillAfter(true);

		     scale.setInterpolationListener(new PivotScaleAnimation.InterpolationListener() {
			  @Override
			  public void onInterpolate(float interpolatedTime) {
			    if (interpolatedTime > 0.5F){
			    	String str = "GameBoost interpolatedTime" + interpolatedTime;
			    	final ComponentItemInfo info =	(ComponentItemInfo) view.getTag();
			    	view.setText(info.title);
			    	Bitmap icon = null;
			    	try {
			    		icon = info.getIcon((IconCache) null);
				    	} catch (Exception e) {}
		            view.setCompoundDrawables(null, BitmapUtils.createIconDrawable(getContext(), icon, 4), null, null);
			    	}
			    }
			 });
		     view.clearAnimation();
		     view.startAnimation(scale);
		}
	}

	/**
	 * Returns four slots, one per stored game slot index; a missing, empty or malformed entry
	 * gives a slot marked empty, and valid ones also keep the sixth field as extra.
	 */
	public static ArrayList<LauncherModel.AdSlot> loadAdSlots(Context context) {
		ArrayList<LauncherModel.AdSlot> slots = new ArrayList<LauncherModel.AdSlot>();
		for (int i = 0; i < 4; i++) {
			String adStr = SettingsHelper.getGameAdSlot(context, i);
			LauncherModel.AdSlot slot = new LauncherModel.AdSlot();
			if (adStr != null && !"".equals(adStr) && adStr.split(";;").length == 6) {
				String[] adArr =  adStr.split(";;");
				slot.packageName = adArr[0];
				slot.iconUrl = adArr[1];
				slot.countUrl = adArr[2];
				slot.clickUrl = adArr[3];
				slot.title = adArr[4];
				slot.extra = adArr[5];
			}else{
				slot.empty = true;
			}
			slots.add(slot);
		}
		return slots;
	}

	/**
	 * Orders items by row-major index cellY × columns + cellX; with 3 columns (2,0) gets 2 and
	 * (0,1) gets 3, and columns must exceed every cellX for rows to stay in order.
	 */
	private final class GridOrderComparator implements Comparator<Object> {
		int columns;

		public GridOrderComparator(int columns) {
			super();
			this.columns = columns;
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			ComponentItemInfo c1 = (ComponentItemInfo) lhs;
			ComponentItemInfo c2 = (ComponentItemInfo) rhs;
			int result = (c1.cellY * columns + c1.cellX) - //
					(c2.cellY * columns + c2.cellX);
			return result;
		}

	}

	

}
