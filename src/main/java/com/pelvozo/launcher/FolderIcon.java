/*
 * Renders a launcher folder as a grid icon (label plus preview) and acts as its drop target. The
 * static inflate methods build the view, bind a Folder panel to the FolderInfo and register the
 * icon as that info's listener. During a drag, acceptDrop and onDragEnter check the item, and
 * onDragEnter shows a FolderRingAnimator ring in the parent CellLayout. onDragExit shrinks the
 * ring, and onDrop animates the item into the preview through the cached FolderPreview style. The
 * drag and draw callbacks read folder, info, launcher and ringAnimator, so one of the inflate
 * methods must run before they are used.
 */
package com.pelvozo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;

import java.util.ArrayList;

/**
 * Because it is a FolderListener, changes to the bound FolderInfo arrive through onRefresh,
 * onItemChanged, onItemUpdated and setTitle. Each of these redraws or relabels the icon.
 */
public class FolderIcon extends LinearLayout implements FolderInfo.FolderListener {
    /**
     * Shared by every icon in the process. It is true until the first FolderRingAnimator loads the
     * static ring resources, and onSaveInstanceState sets it back to true.
     */
    private static boolean pendingResourceLoad = true;
    public static boolean dropAnimationEnabled = false;
    private Launcher launcher;
    Folder folder;
    private BubbleTextView label;
    ImageView previewBackground;
    private FolderInfo info;
    /**
     * Stays null until an inflate method creates it; onDragEnter and onDragExit call it without a
     * null check.
     */
    FolderRingAnimator ringAnimator = null;
    private int lastPosition = -1;
    /**
     * Cached by getPreviewStyleProvider and rebuilt when the preview-style setting changes in
     * portal mode; resetPreviewStyle clears it.
     */
    private FolderPreview previewStyle;
    /**
     * When true, dispatchDraw refreshes the preview image slots even while the folder has no
     * items.
     */
    boolean needsPreview = false;
    private FolderIconState startState = new FolderIconState();
    private FolderIconState endState = new FolderIconState();
    
    /**
     * Holds items dropped with a drag view; each one stays listed for 400 ms, until its delayed
     * runnable in addItemWithAnimation removes it.
     */
    ArrayList<ComponentItemInfo> pendingItems = new ArrayList<ComponentItemInfo>();
    
    /** When false, releasing a touch replays the release animation. */
    boolean canPress = true;
    /**
     * Posts and cancels the long-press check from onTouchEvent and cancelLongPress, so both
     * constructors must create it.
     */
    private LongPressHelper touchHelper;
    
    public FolderIcon(Context context) {
        super(context);
        setUpHelper();
    }

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpHelper();
    }
    private void setUpHelper()
    {
        touchHelper = new LongPressHelper(this);
    }
    /**
     * Holder for a preview offset, scale and slot index; every field starts at zero.
     */
    final class FolderIconState {
        float offsetX = 0.0F;
        float offsetY = 0.0F;
        float scale = 0.0F;
        int slot = 0;
        FolderIconState() {
        }
    }

    /**
     * Animates the ring shown while an item hovers over a folder. The animators only write
     * outerScale and innerScale and invalidate the parent CellLayout, which reads these values
     * (and offsetX/offsetY) when it draws. The static fields are shared by all instances and are
     * filled once by the constructor.
     */
    public static final class FolderRingAnimator {
        /**
         * These three statics keep their -1/null values until the first constructor call with
         * pendingResourceLoad set.
         */
        public static int paddingPx = -1;
        public static Drawable outerRing = null;
        public static int previewSize = -1;
        private ValueAnimator hideAnimator;
        private CellLayout parentLayout;
        private ValueAnimator showAnimator;
        public int offsetX;
        public int offsetY;
        public float innerScale;
        public float outerScale;
        public FolderIcon icon = null;

        public FolderRingAnimator(Launcher launcher, FolderIcon fi) {
            this.icon = fi;
            Resources resources = launcher.getResources();
            // The thread check applies only when a load is pending, so later constructions on
            // other threads do not throw.
            if (FolderIcon.pendingResourceLoad) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw new RuntimeException("FolderRingAnimator loading drawables on non-UI thread " + Thread.currentThread());
                }
                // Base size for both scales: every animation frame multiplies this value.
                previewSize = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile().folderIconSize;
                paddingPx = resources.getDimensionPixelSize(R.dimen.folder_preview_padding);
                outerRing = resources.getDrawable(R.drawable.portal_ring_outer_holo);
                FolderIcon.pendingResourceLoad = false;
            }
        }

        /**
         * Cancels a running hide first, so that only one animator writes the scales. The value
         * runs from 0 to 1 over 100 ms.
         */
        public final void animateIn() {
            if (this.hideAnimator != null) {
                this.hideAnimator.cancel();
            }
            final CellLayout cellLayout = this.parentLayout;
            this.showAnimator = AnimatorHelper.ofFloat(new float[]{0.0F, 1.0F});
            this.showAnimator.setDuration(100L);
            final int size = previewSize;
            this.showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator anim) {
                    float animVal = ((Float) anim.getAnimatedValue()).floatValue();
                    // The ring grows from 1x to 1.3x (outer) and 1.15x (inner). For example, with
                    // size 96 at animVal 1, outer = 96 * 1.3 = 124.8 and inner = 96 * 1.15 =
                    // 110.4.
                    FolderRingAnimator.this.outerScale = size * (0.3F * animVal + 1.0F);
                    FolderRingAnimator.this.innerScale = size * (1.0F + animVal * 0.15F);
                    if (FolderRingAnimator.this.parentLayout != null) {
                        FolderRingAnimator.this.parentLayout.invalidate();
                    }
                }
            });
            this.showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationStart(Animator animator) {
                    // Hides the plain preview background while the ring is shown, but leaves a
                    // custom folder icon visible. The null check covers icons built by
                    // inflateSuper, which have no preview background.
                    if ((FolderRingAnimator.this.icon != null) 
                    		&& (!FolderRingAnimator.this.icon.getInfo().hasCustomIcon)
                    		&& (FolderRingAnimator.this.icon.previewBackground != null)) {
                        FolderRingAnimator.this.icon.previewBackground.setVisibility(View.INVISIBLE);
                    }
                }
            });
            this.showAnimator.start();
        }

        /**
         * Mirror of animateIn: it cancels the show animator, then drives the scales back from
         * their grown values to 1x over 100 ms.
         */
        public final void animateOut() {
            if (this.showAnimator != null) {
                this.showAnimator.cancel();
            }
            final CellLayout cellLayout = this.parentLayout;
            this.hideAnimator = AnimatorHelper.ofFloat(new float[]{0.0F, 1.0F});
            this.hideAnimator.setDuration(100L);
            final int size = previewSize;
            this.hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animator) {
                    float animVal = ((Float) animator.getAnimatedValue()).floatValue();
                    // Uses 1 - animVal so the ring shrinks. For example, at animVal 0.5 with size
                    // 96, outer = 96 * 1.15 = 110.4 and inner = 96 * 1.075 = 103.2.
                    FolderRingAnimator.this.outerScale = size * (1.0F + 0.3F * (1.0F - animVal));
                    FolderRingAnimator.this.innerScale = size * (1.0F + 0.15F * (1.0F - animVal));
                    if (FolderRingAnimator.this.parentLayout != null) {
                        FolderRingAnimator.this.parentLayout.invalidate();
                    }
                }
            });
            this.hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animator) {
                    // parentLayout is null when onDragExit runs without onDragEnter having placed
                    // the ring; in that case only the background is restored.
                    if (FolderRingAnimator.this.parentLayout != null) {
                        FolderRingAnimator.this.parentLayout.hideFolderAccept(FolderRingAnimator.this);
                    }
                    if ((FolderRingAnimator.this.icon != null) 
                    		&& (FolderRingAnimator.this.icon.previewBackground != null)) {
                        FolderRingAnimator.this.icon.previewBackground.setVisibility(View.VISIBLE);
                    }
                }
            });
            this.hideAnimator.start();
        }

        public final float getOuterScale() {
            return this.outerScale;
        }

        /**
         * Receives the icon's cellX/cellY from onDragEnter, so the offsets are grid cells, not
         * pixels.
         */
        public final void setOffset(int x, int y) {
            this.offsetX = x;
            this.offsetY = y;
        }

        public final void setParentLayout(CellLayout cellLayout) {
            this.parentLayout = cellLayout;
        }
    }

    /**
     * Builds an icon from the given layout and loads the per-folder display, sort and lock
     * options. info, launcher and folder are all assigned before updatePreview, because the
     * non-edit preview path reads info.usePortalPreview, the launcher settings and, in cover mode,
     * the folder's first item view.
     */
    static FolderIcon inflateWithResId(int resId, Launcher launcher, ViewGroup parent, FolderInfo folderInfo) {
        FolderIcon fi = (FolderIcon) LayoutInflater.from(launcher).inflate(resId, parent, false);
        fi.setClipToPadding(false);
    	
        fi.label = ((BubbleTextView)fi.findViewById(R.id.folder_icon_name));
        fi.label.setText(folderInfo.title);
        fi.previewBackground = ((ImageView)fi.findViewById(R.id.preview_background));
        
        DeviceProfile dp = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)fi.previewBackground.getLayoutParams();
        layoutParams.topMargin =dp.folderIconTopMargin;
        // With scaling enabled, the preview size follows the container. For example, a
        // folderIconSize of 96 with a workspace scale of 1.2 gives 115 px, because the int cast
        // drops the .2.
        float scale = 1;
       	if (launcher.iconScaleEnabled)
       		scale = getItemScale(launcher, folderInfo);
        layoutParams.width = ((int)(dp.folderIconSize * scale));
        layoutParams.height = ((int)(dp.folderIconSize * scale));

        // Folders listed in the cover-preview setting show their first item instead of a portal
        long folderId = folderInfo.id;
        // The setting is matched as ":<id>;", so folder 2 does not match an entry ":12;" because
        // the colon bounds the id.
        folderInfo.usePortalPreview = !LauncherSettings.getCoverFolderIds(launcher).contains(":" + folderId + ";");
        folderInfo.displayOption = FolderInfo.loadDisplayOption(launcher, folderInfo.id);
        folderInfo.sortOption = FolderInfo.loadSortOption(launcher, folderInfo.id);
        folderInfo.lockOption = FolderInfo.loadLockOption(launcher, folderInfo.id);

        fi.setTag(folderInfo);
        fi.setOnClickListener(launcher);
        fi.info = folderInfo;
        fi.launcher = launcher;
        // Any exception from the format string leaves the content description unset, and inflation
        // continues.
        try {
        	fi.setContentDescription(String.format(launcher.getString(R.string.folder_name_format), folderInfo.title));
        }
        catch (Exception ignored){ }
        
        Folder folder = Folder.inflateFolder(launcher);
        int panelColor = LauncherSettings.getFolderPanelColor(launcher);
        // -1 from the setting means no chosen colour, so the panel keeps its default.
        if (panelColor!=-1) folder.setPanelColor(panelColor);
        folder.setDragController(launcher.getDragController());
        folder.setFolderIcon(fi);
        folder.bindFolderInfo(folderInfo);
        fi.folder = folder;
        
        fi.updatePreview(folderInfo, false);
        // Created after the views are bound; the first instance in the process loads the shared
        // ring resources and must run on the main thread.
        fi.ringAnimator = new FolderRingAnimator(launcher, fi);
        
        // From here on, changes to folderInfo call back into this icon.
        folderInfo.addListener(fi);
        
        return fi;
    }
    
    /**
     * Like inflateWithResId but with a fixed layout and the preview in edit mode. It does not load
     * usePortalPreview or the display, sort and lock options, so it uses whatever values
     * folderInfo already holds.
     */
    static FolderIcon inflate2(Launcher launcher, ViewGroup parent, FolderInfo folderInfo) {
        FolderIcon fi = (FolderIcon) LayoutInflater.from(launcher).inflate(R.layout.folder_icon, parent, false);
        fi.setClipToPadding(false);
        fi.label = ((BubbleTextView)fi.findViewById(R.id.folder_icon_name));
        fi.label.setText(folderInfo.title);
        fi.previewBackground = ((ImageView)fi.findViewById(R.id.preview_background));
        
        DeviceProfile dp = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)fi.previewBackground.getLayoutParams();
        layoutParams.topMargin =dp.folderIconTopMargin;
        float scale = 1;
       	if (launcher.iconScaleEnabled)
       		scale = getItemScale(launcher, folderInfo);
        layoutParams.width = ((int)(dp.folderIconSize * scale));
        layoutParams.height = ((int)(dp.folderIconSize * scale));

        fi.setTag(folderInfo);
        fi.setOnClickListener(launcher);
        fi.info = folderInfo;
        fi.launcher = launcher;
        try {
        	fi.setContentDescription(String.format(launcher.getString(R.string.folder_name_format), folderInfo.title));
        }
        catch (Exception ignored){ }

        // Safe to run before the Folder is bound: the edit-mode path reads neither folder nor
        // usePortalPreview, only a fixed drawable or the custom icon.
        fi.updatePreview(folderInfo,true);
        
        Folder folder = Folder.inflateFolder(launcher);
        int panelColor = LauncherSettings.getFolderPanelColor(launcher);
        if (panelColor!=-1) folder.setPanelColor(panelColor);
        folder.setDragController(launcher.getDragController());
        folder.setFolderIcon(fi);
        folder.bindFolderInfo(folderInfo);
        fi.folder = folder;
        
        fi.ringAnimator = new FolderRingAnimator(launcher, fi);
        
        folderInfo.addListener(fi);
        
        return fi;
    }
    
    /**
     * Builds the alternative layout: the label text is not set, no click listener is attached to
     * the icon itself, and previewBackground stays null. Instead, up to four image slots show the
     * folder's items.
     */
    static FolderIcon inflateSuper(Launcher launcher, ViewGroup parent, FolderInfo folderInfo) {
        FolderIcon fi = (FolderIcon) LayoutInflater.from(launcher).inflate(R.layout.super_folder_icon, parent, false);
        fi.setClipToPadding(false);
        fi.label = ((BubbleTextView)fi.findViewById(R.id.folder_icon_name));
     
        fi.setTag(folderInfo);
        fi.info = folderInfo;
        fi.launcher = launcher;
        try {
        	fi.setContentDescription(String.format(launcher.getString(R.string.folder_name_format), folderInfo.title));
        }
        catch (Exception ignored){ }      
        
        Folder folder = Folder.inflateFolder(launcher);
        int panelColor = LauncherSettings.getFolderPanelColor(launcher);
        if (panelColor!=-1) folder.setPanelColor(panelColor);
        folder.setDragController(launcher.getDragController());
        folder.setFolderIcon(fi);
        folder.bindFolderInfo(folderInfo);
        fi.folder = folder;
        
        fi.ringAnimator = new FolderRingAnimator(launcher, fi);
        
        folderInfo.addListener(fi);
        
        // Must follow the assignment of fi.folder, because the slots are filled from the folder's
        // item views.
        updatePreviewImages(launcher, fi);
        return fi;
    }

    /**
     * Collects the preview_image_1..4 slots in order, skipping missing ones, and pairs the first
     * min(items, slots) item views with them. For example, 2 items and 4 slots fill slots 1-2 and
     * clear slots 3-4; 6 items fill all 4 slots.
     */
    private static void updatePreviewImages(Launcher launcher, FolderIcon fi){
        ImageView iv1 = (ImageView)fi.findViewById(R.id.preview_image_1);
        ImageView iv2 = (ImageView)fi.findViewById(R.id.preview_image_2);
        ImageView iv3 = (ImageView)fi.findViewById(R.id.preview_image_3);
        ImageView iv4 = (ImageView)fi.findViewById(R.id.preview_image_4);
        
        ArrayList<View> folderViews = fi.folder.getItemViews();
        ArrayList<View> previews = new ArrayList<View>();
        if (iv1!=null)
        	 previews.add(iv1);
        if (iv2!=null)
        	previews.add(iv2);
        if (iv3!=null)
        	previews.add(iv3);
        if (iv4!=null)
        	previews.add(iv4);
        int min = Math.min(folderViews.size(), previews.size());
        
        for (int i=0; i < min; i++){
        	final ImageView iv = (ImageView)previews.get(i);
        	TextView tv = (TextView)folderViews.get(i);
        	// Index 1 of getCompoundDrawables is the top drawable (order left, top, right,
        	// bottom), so this is the item's icon image; the tag lets the launcher's click handler
        	// open the item.
        	iv.setImageDrawable(tv.getCompoundDrawables()[1]);
        	iv.setTag(tv.getTag());
        	iv.setOnClickListener(launcher);
        	
        	// Returns false so the event is not consumed and the click listener still fires after
        	// the press animation.
        	iv.setOnTouchListener(new View.OnTouchListener() {
        		@Override
        		public final boolean onTouch(View v, MotionEvent event) {
        			if (event.getAction() == MotionEvent.ACTION_DOWN) {
        				Animation anim = AnimationUtils.loadAnimation((Context)launcher, R.anim.menu_customize_icon_down);
        				// fillAfter keeps the pressed scale after the down animation ends, until
        				// the up animation replaces it.
        				anim.setFillAfter(true);
        				v.startAnimation(anim);
        			} else if (event.getAction() == MotionEvent.ACTION_UP
        					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
        				Animation anim = AnimationUtils.loadAnimation((Context)launcher, R.anim.menu_customize_icon_up);
        				anim.setFillAfter(true);
        				v.startAnimation(anim);
        			}
        			return false;
        		}
        	});
        }
        // Clears slots beyond the item count, so removed items neither stay visible nor stay
        // clickable.
        if (min < previews.size()){
        	for (int i=min; i < previews.size(); i++){
            	ImageView iv = (ImageView)previews.get(i);
            	iv.setImageDrawable(null);
            	iv.setTag(null);
            	iv.setOnClickListener(null);
            	iv.setOnTouchListener(null);
            }
        }
	}

    /** Makes the next ring animator reload its shared resources. */
    @Override
    protected Parcelable onSaveInstanceState() {
    	
    	pendingResourceLoad=true;
    	
        return super.onSaveInstanceState();
    }
    final Folder getFolder() {
        return this.folder;
    }

    final FolderInfo getInfo() {
        return this.info;
    }

    /**
     * Accepts only items of type 0 or 1. It refuses when the folder is full, when the item is the
     * folder's own info, when the folder is opened, or when this folder's itemType is -4.
     */
    private boolean canAccept(ItemInfo item){
    	int type = item.itemType;
    	 return (!folder.isFull())
                 && (item != info)
                 && (!info.opened)
                 && (info.itemType != -4) && ((type ==0) || (type ==1)) ;
    }
    
    /**
     * Also refuses while the folder panel is closing; onDragEnter applies the same two checks.
     */
    public final boolean acceptDrop(Object item) {
        ItemInfo itemInfo = (ItemInfo)item;
        return (!this.folder.isClosing()) && canAccept(itemInfo);
    }

   
    /**
     * Adds the item to the FolderInfo model only; the icon redraws through the listener callbacks.
     */
    public final void addItem(ComponentItemInfo item) {
      info.add(item);
    }

  
    /**
     * For itemType -2 folders, hovering only sets the pressed state. Other folders place the ring
     * at the icon's cell and start it growing.
     */
    public final void onDragEnter(Object item) {
        if ((this.folder.isClosing()) || (!canAccept((ItemInfo)item)))
            return;
        if (info.itemType == -2){
        	setPressed(true);
        	return;
        }
        	
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams)getLayoutParams();
        // The icon's grandparent is cast to CellLayout, so the icon must sit in a container
        // directly inside a CellLayout.
        CellLayout parent = (CellLayout)getParent().getParent();
        this.ringAnimator.setOffset(lp.cellX, lp.cellY);
        this.ringAnimator.setParentLayout(parent);
        this.ringAnimator.animateIn();
        // Registers the ring so the CellLayout includes it when drawing.
        parent.showFolderAccept(this.ringAnimator);
    }

    
    /**
     * Sizes the preview from the cell view's top drawable, plays a 350 ms add animation for it and
     * adds itemInfo at once. item is then added through the drag-animation path at index 1.
     */
    public final void animateIntoFolder(ComponentItemInfo itemInfo, View cellView, ComponentItemInfo item, DragView dragObject, Rect fromRect, float onShadowL, Runnable postAnimationRunnable) {
        Drawable text = ((TextView)cellView).getCompoundDrawables()[1];
        
        setPreviewOffset(text.getIntrinsicWidth(), cellView.getMeasuredWidth());
        animateDrawable(text, 350, null);
        addItem(itemInfo);
        addItemWithAnimation(item, dragObject, fromRect, onShadowL, 1, postAnimationRunnable);
    }

    /**
     * Same preview measuring as animateIntoFolder, but with a 200 ms animation;
     * postAnimationRunnable runs when it ends.
     */
    public final void animateFromView(View v, Runnable postAnimationRunnable) {

    	Drawable image = ((TextView)v).getCompoundDrawables()[1];
        setPreviewOffset(image.getIntrinsicWidth(), v.getMeasuredWidth());
        animateDrawable(image, 200, postAnimationRunnable);
    }

  
    /**
     * Runs animateOut even when onDragEnter returned early; animateOut then finds no parent layout
     * and only restores the background.
     */
    public final void onDragExit() {
    	ringAnimator.animateOut();
        if (info.itemType == -2){
            setPressed(false);
        }
    }

    private void addItemWithAnimation(ComponentItemInfo itemInfo, DragView dragObject, Rect fromRect, float onShadowL, int toIndex, Runnable postAnimationRunnable) {

    	// The cell position is reset on both paths, before the item joins the folder.
    	itemInfo.cellX= -1;
        itemInfo.cellY= -1;
        
    	if (dragObject!=null){
            DragLayer dragLayer = launcher.getDragLayer();

            Rect from = new Rect();
            dragLayer.getViewRectRelativeToSelf(dragObject, from);
            // onDrop passes null here, so a drop always animates toward this icon's current bounds
            // in the drag layer, using the returned scale as onShadowL.
            if (fromRect == null) {
                fromRect = new Rect();
                float scale = dragLayer.getDescendantRectRelativeToSelf(this, fromRect);
                onShadowL = scale;
            }
            
            getPreviewStyleProvider().animateToFolder(dragLayer, dragObject, from, fromRect, onShadowL, toIndex, postAnimationRunnable);
            addItem(itemInfo);
            
            // Keep the item hidden in the folder until the drop animation has finished
            pendingItems.add(itemInfo);
            folder.hideItem(itemInfo);
            // After 400 ms, the item is taken out of pendingItems, shown in the panel and the icon
            // is redrawn.
            postDelayed(new Runnable(){
				@Override
				public void run() {
					pendingItems.remove(itemInfo);
					folder.showItem(itemInfo);
					invalidate();
				}
            }, 400);
        }else{
        	// Without a drag view, the item is added at once and never hidden.
        	addItem(itemInfo);
        }
    }


   
    /**
     * An AppInfo is converted first; any other payload must already be a ComponentItemInfo or the
     * cast throws. The target index is the current content count, so the item animates into the
     * slot after the last existing item.
     */
    public final void onDrop(DropTarget.DragObject dragInfo) {
        ComponentItemInfo itemInfo = (dragInfo.dragInfo instanceof AppInfo) ? ((AppInfo)dragInfo.dragInfo).toComponentItemInfo() : (ComponentItemInfo)dragInfo.dragInfo;
        
        folder.markDropDeferred();
        addItemWithAnimation(itemInfo, dragInfo.dragView, null, 1.0f,info.contents.size(), dragInfo.postAnimationRunnable);
    }

    /**
     * Forwards the drawable's intrinsic width and the view's measured width to the current preview
     * style's measure.
     */
    private void setPreviewOffset(int intrinsicWidth, int measuredWidth){

        getPreviewStyleProvider().measure(intrinsicWidth, measuredWidth);
    }

    /**
     * Children are drawn first. For itemType 2 the preview style then paints over them; other
     * folders refresh their image slots on every draw, which does nothing for layouts without
     * those slots.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	super.dispatchDraw(canvas);
    	
    	if (info.itemType == 2) {
            FolderPreview ps = getPreviewStyleProvider();
            ps.draw(canvas);
            return;
        }
    	if (folder != null 
    			&& (folder.getItemCount() != 0 || this.needsPreview)){
    		updatePreviewImages(launcher, this);
    	}
    }

    /**
     * The wrapper lets endAction be null; otherwise it runs when the preview style's add animation
     * ends.
     */
    private void animateDrawable(Drawable drawable, int durationMSecs, Runnable endAction) {
       
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
			public final void onAnimationEnd(Animator animation) {
               if (endAction != null) endAction.run();
            };
        };
        FolderPreview ps = getPreviewStyleProvider();
        ps.animateAdd(drawable, durationMSecs, listener);
    }

    /**
     * Folders of itemType -2 never show their label. INVISIBLE keeps the label's space, unlike
     * setLabelOption, which uses GONE.
     */
    public final void setLabelVisible(boolean visible) {
    	 if (visible && info.itemType != -2)
             this.label.setVisibility(View.VISIBLE);
         else
             this.label.setVisibility(View.INVISIBLE);
    }

    public final boolean isLabelVisible() {
        return this.label.getVisibility() == View.VISIBLE;
    }

    @Override
    public final void onRefresh() {
    	if (info.itemType == -2)
    		updatePreviewImages(launcher, this);
    	
        invalidate();
        requestLayout();
    }

    @Override
    public final void onItemChanged(ComponentItemInfo item) {
    	invalidate();
        requestLayout();
    }
    
    @Override
    public final void onItemUpdated(ComponentItemInfo item, boolean refresh) {
        invalidate();
        requestLayout();
	}
    
    /**
     * title must be non-null because toString is called on it; a failing format leaves the old
     * content description in place.
     */
    @Override
    public final void setTitle(CharSequence title) {
        this.label.setText(title.toString());
        try {
        	setContentDescription(String.format(getContext().getString(R.string.folder_name_format), title));
        }catch (Exception ignored){ }
 
    }

	public final void setTextColor(int color) {
		if (label != null)label.setTextColor(color);

	}
    /**
     * super runs first so the normal click and press handling is unchanged. A down event schedules
     * the long-press check, and up or cancel removes it. If canPress is false at that point, the
     * release animation plays and a ClearPressedRunnable posted 100 ms later sets canPress back to
     * true. getContext() must be an Activity for these casts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	boolean flag = super.onTouchEvent(event);
    	
    	switch (event.getAction()) {     
    		case MotionEvent.ACTION_DOWN:
    			touchHelper.postCheckForLongPress();
    			break;      
    		case MotionEvent.ACTION_CANCEL:    
    		case MotionEvent.ACTION_UP:    
    			if (!canPress){
    				Animation refreshAnim = AnimationUtils.loadAnimation(getContext(), R.anim.menu_customize_icon_up);
    				refreshAnim.setFillAfter(true);
    				ClearPressedRunnable mPendingCheckForLongPress = new ClearPressedRunnable(this);
    				this.startAnimation(refreshAnim);
    				((Activity) getContext()).getWindow().getDecorView().getHandler().removeCallbacks(mPendingCheckForLongPress);
    				((Activity) getContext()).getWindow().getDecorView().getHandler().postDelayed(mPendingCheckForLongPress, 100);
    			}
    			
    			touchHelper.cancelLongPress();
    			break;
    	}
    	return flag;
    }

    /**
     * Also cancels the helper's pending check, which the framework's cancelLongPress does not know
     * about.
     */
    @Override
    public void cancelLongPress()
    {
    	super.cancelLongPress();
    	touchHelper.cancelLongPress();
    }

    public static void reset(){
       
    }

    /**
     * Rebinds the preview in normal (non-edit) mode, for example after the custom icon or the
     * cover setting changes.
     */
    public final void bindItem(FolderInfo folderInfo) {
    	updatePreview(folderInfo,false);
    }
    /**
     * The padding of 10 remains for a custom icon and for edit mode. In normal mode, portal style
     * 2 gives 0, style 6 gives 5 and cover mode gives 10.
     */
    private void updatePreview(FolderInfo folderInfo, boolean editMode) {
        int padding = 10;
        Drawable drawable;
        if (folderInfo.hasCustomIcon) {
            drawable = new BitmapDrawable(folderInfo.customIcon);
        }
        else {
        	if (!editMode){
	            drawable = getPreviewDrawable(launcher);
	            // Portal ring styles 1-4 fill the preview; other portal styles keep a small inset
	            int i = 5;
	            if (info.usePortalPreview) {
		            switch (LauncherSettings.getFolderBackgroundStyle(launcher)) {
		            case 1:
		                i = 0;
		                break;
		            case 2:
		                i = 0;
		                break;
		            case 3:
		                i = 0;
		                break;
		            case 4:
		                i = 0;
		                break;
		            default:
		                break;
		            }
	            } else {
	            	i = 10;
	            }
	            padding = i;
        	}else {
    			Resources resources = getResources();
    			drawable = resources.getDrawable(R.drawable.edit_mode_private_folder_preview);
    		}
        }
        // Any exception here is swallowed, so a failure leaves the previous padding and image in
        // place.
        try {
            this.previewBackground.setPadding(padding, padding, padding, padding);
            this.previewBackground.setImageDrawable(drawable);
        }
        catch (Exception ignored){ }
    }

    /**
     * Portal styles 1-6 each map to a drawable; any other style value returns null. Cover mode
     * reads the folder's first item view, so the folder must be bound and non-empty.
     */
    public final Drawable getPreviewDrawable(Context context) {
        Drawable drawable = null;
        Resources resources;
        if (info.usePortalPreview) {
            switch (LauncherSettings.getFolderBackgroundStyle(context)) {
            case 1:
                resources = getResources();
                // Called only for its side effect of creating or refreshing the cached preview
                // style; the result is discarded.
                getPreviewStyleProvider();
                Drawable ringDrawable = resources.getDrawable(R.drawable.portal_ring_inner_holo);
                drawable = ringDrawable;
                break;
            case 2:
                resources = getResources();
                drawable = resources.getDrawable(R.drawable.portal_square_inner_holo);
                break;
            case 3:
                resources = getResources();
                drawable = resources.getDrawable(R.drawable.portal_disc_inner_holo);
                break;
            case 4:
                resources = getResources();
                drawable = resources.getDrawable(R.drawable.portal_ring_inner_holo_dark);
                break;
            case 5:
                drawable = com.pelvozo.launcher.util.DrawableUtils.createPortalBackground(getResources());
                break;
            case 6:
                resources = getResources();
                drawable = resources.getDrawable(R.drawable.portal_touchwiz_style_default);
                break;
            }
        } else {
        	TextView v = (TextView)folder.getItemViews().get(0);
        	drawable = v.getCompoundDrawables()[1];
        }
        return drawable;
    }

    /**
     * The style is rebuilt when none is cached, or when the setting no longer matches the cached
     * type in portal mode. In cover mode, a cached style is kept until resetPreviewStyle clears
     * it. For example, setting 3 gives SixGridPreview, and an unlisted value gives FanPreview.
     */
    private FolderPreview getPreviewStyleProvider() {
        int bid =  LauncherSettings.getFolderPreviewStyle(launcher);
        if ((previewStyle == null) || ((previewStyle.getType() != bid)
        		&& (info.usePortalPreview))) {
	        if (info.usePortalPreview) {
	        	switch (bid) {
	            case 0:
	            	previewStyle = new FolderPreview.FanPreview(this);
	                break;
	            case 1:
	            	previewStyle = new FolderPreview.StackPreview(this);
	                break;
	            case 2:
	            	previewStyle = new FolderPreview.GridPreview(this);
	                break;
	            case 3:
	            	previewStyle = new FolderPreview.SixGridPreview(this);
	                break;
	            case 4:
	            	previewStyle = new FolderPreview.NineGridPreview(this);
	                break;
	            case 5:
	            	previewStyle = new FolderPreview.TiltedStackPreview(this);
	            	break;
	            default: 
	            	previewStyle =  new FolderPreview.FanPreview(this);
	                break;
	            }
	        }else{
	        	previewStyle = new FolderPreview.CoverPreview(this);
	        }
        }
        if (previewStyle == null) throw new RuntimeException("FolderPreviewStyleProvider is null");
        
        return this.previewStyle;
    }

    /**
     * Forces the next getPreviewStyleProvider call to rebuild, for example after a switch between
     * cover and portal mode.
     */
    public final void resetPreviewStyle()
    {
        this.previewStyle = null;
    }

    /**
     * The container id is narrowed to int before lookup.
     */
    public static float getItemScale(Context mCtx,FolderInfo folderInfo){
		int container = (int) folderInfo.container;
	    return getScaleForType(mCtx, container);
	}
    /**
     * Only containers -100 and -200 are scaled, using the workspace and dock settings; any other
     * container gives 1. For example, container -200 with a dock scale of 0.8 returns 0.8.
     */
    public static float getScaleForType(Context mCtx, int container) {
      float scale = 1;
	    switch (container){
		    case -100:
		    	scale *= LauncherSettings.getWorkspaceIconScale(mCtx);
		    	break;
		    case -200:
		    	scale *= LauncherSettings.getDockIconScale(mCtx);
		    	break;
	    }
	    return scale;
	}

	// What the drawer's list rows (AppDrawerPage) ask of a folder icon

	/** The drawer's label option (LauncherSettings.getDrawerLabelOption): 0 shows the name, others hide it. */
	void setLabelOption(int option) {
		// GONE removes the label from the layout, so the row does not reserve space for it.
		label.setVisibility(option == 0 ? VISIBLE : GONE);
	}

	/** The list rows read their style from the settings when they are made: nothing is kept to refresh. */
	static void refreshListStyle() {
	}

	/** Shows or hides the folder's preview image. */
	void setPreviewVisible(boolean visible) {
		// GONE takes the preview out of the layout entirely rather than leaving an empty gap.
		previewBackground.setVisibility(visible ? VISIBLE : GONE);
	}
}
