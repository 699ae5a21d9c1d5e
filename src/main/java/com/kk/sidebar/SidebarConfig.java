/*
 * Holds one shared set of sidebar sizes, colors and handle positions, all in screen pixels. The
 * constructor reads display density, converts fixed dp values to pixels, then loads user
 * preferences; loadPreferences can run again later to refresh the preference-driven fields. The
 * position helpers turn a percentage of screen height or the stored handle offset into pixel
 * coordinates using the display metrics at call time, while fields computed during loading keep
 * the values from that moment.
 */
package com.kk.sidebar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.kk.sidebar.ui.ThumbnailDrawable;

public final class SidebarConfig {
	/**
	 * Created lazily by getInstance and never replaced, so the context passed first is the one
	 * whose display and resources are used.
	 */
	public static SidebarConfig instance;
    public Drawable thumbnailDrawable;
    public float scale = 1.0F;
    public int thumbnailWidth;
    public int thumbnailHeight;
    public boolean enabled;
    /**
     * Overwritten from preferences on every load; 1 is both the initial value and the preference
     * default.
     */
    public int handleLocation = 1;

    private WindowManager windowManager;
    public boolean animate = true;
    public int transparentColor;
    public int handleDepth;
    public int handleStyle;
    public int dragHandleColor;
    public float dragHandleOpacity;
    public boolean dragHandleEnabled = false;
    public int handleSize = 60;


    public int handleLength = 100;
    public int handleThickness = 60;
    public int handleSizeBase = 60;
    public int handleWidthPx = 60;	
    public boolean autoHideHandle;
    public int maxHandleY;
    public int minHandleY;
    public int handleMargin = 8;
    public boolean loaded;
    public int handleWidth;
    public int handleTouchWidth;
    public int handleSpacing;
    public int handleHeight;
    public int handlePosStartRelative;
    public boolean showRamBar;
    public float density;
    
    @SuppressWarnings("deprecation")
	private int screenOffset = -1;
    private int handleSizePx;
    private int handleInset;
    
	/**
	 * The order matters: screenOffset, windowManager and handleSizePx are set before
	 * loadPreferences, because loadHandlePosition reads them through getRightPosition and
	 * getScreenHeight.
	 */
	private SidebarConfig(Context context) {
		this.screenOffset = LauncherSettings.getSidebarHandleOffset(context);
		Resources res = context.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		this.density = metrics.density;
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point mSize = new Point();
		this.windowManager.getDefaultDisplay().getSize(mSize);
		this.transparentColor = res.getColor(R.color.sidebar_color_transparent);
		// Rounds 60 dp to pixels; at density 2.0 it is 120, at 1.5 it is 90.
		this.handleSizePx = (int) (this.density * 60.0F + 0.5);
		this.handleInset = Math.round(5.0F * this.density);
		this.enabled = true;
        maxHandleY = Math.round(80F * density);
        minHandleY = Math.round(40F * density);
        
        // Each of these scales a dp value in place, so it must run only once; at density 2.0
        // handleLength becomes 200 and handleWidthPx 120.
        this.handleLength = Math.round(this.handleLength * this.density);
        this.handleThickness = Math.round(this.handleThickness * this.density);
        this.handleWidthPx = Math.round(this.handleSizeBase * this.density);
        
        this.handleDepth = Math.round(60F * this.density);
        // If a dimension lookup fails, both sizes stay 0 and the drawable is built with zero size.
        try{
	    	thumbnailWidth = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_width);
	    	thumbnailHeight = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_height);
        }catch (Exception e) {
		}
	    thumbnailDrawable = new ThumbnailDrawable(thumbnailWidth, thumbnailHeight);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		loadPreferences(context, prefs);
	}
	
	public static SidebarConfig getInstance(Context context) {
		if(instance == null)
			instance = new SidebarConfig(context);
		return instance;
	}
	
	/**
	 * Refreshes the preference-driven fields and the values computed from them; SwitchService
	 * calls it at start and on every preference change.
	 */
	public final void loadPreferences(Context context, SharedPreferences mPrefs) {
        handleLocation = mPrefs.getInt("drag_handle_location_new", 1);
        animate = mPrefs.getBoolean("animate", true);
        // The size is fixed at 60 dp whatever the preferences hold.
        handleSize = Integer.valueOf("60");
        showRamBar = mPrefs.getBoolean("show_rambar", false);
        loadHandlePosition(context, mPrefs);
        // At density 2.0, handleWidth = round(68 × 2) = 136 and handleTouchWidth = round(84 × 2) =
        // 168 pixels.
        handleWidth = Math.round( (handleSize + handleMargin) * density);
        handleTouchWidth = Math.round( (handleSize + handleMargin * 3) * density);
        dragHandleColor = mPrefs.getInt("drag_handle_color", transparentColor);
        // Stored as a whole percent; the default 30 becomes 0.3.
        dragHandleOpacity = ((float)mPrefs.getInt("drag_handle_opacity", 30)) / 100.0F;
        autoHideHandle = mPrefs.getBoolean("auto_hide_handle", false);
        dragHandleEnabled = mPrefs.getBoolean("drag_handle_enable", false);
        loaded = false;
        handleStyle = Integer.valueOf("0");
        handleSpacing = Math.round(20F * density);
    }
	
    public final int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
    
	public final int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
	public final int getUsableWidth(Context ctx) {
		boolean nav = TextUtils.equals(LauncherSettings.getSidebarDisplayMode(ctx), "not full screen");
		return nav ? (getScreenWidth() - ctx.getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset)) : getScreenWidth();
	}
	
	public final int getHandleTop() {
		// The height is divided by 100 first, so a 1920 px screen at 50 percent gives 19 × 50 =
		// 950.
		return getScreenHeight() / 100 * handlePosStartRelative;
	}
	

	public final int percentToPixels(int percent) {
		// Uses the same divide-first arithmetic as getHandleTop.
		int percentPixels = getScreenHeight() / 100 * percent;
		return percentPixels;
	}
	
	/**
	 * Centers a handle of handleSizePx on the stored offset measured from the top; with offset 300
	 * and a 120 px handle it is 240.
	 */
	public final int getLeftPosition() {
		int leftPosition = 0;
		if(screenOffset != -1)
			leftPosition = screenOffset - handleSizePx / 2;
		return leftPosition;
	}
	public final int getCenterPosition() {
		// A 1920 px high screen and a 120 px handle give 960 − 60 = 900.
		return getScreenHeight() / 2 - handleSizePx/2;
	}
	public final int getRightPosition() {
		// Measures the offset up from the bottom edge; with height 1920, offset 300 and a 120 px
		// handle it is 1920 − 300 − 60 = 1560.
		int rightPosition = this.getScreenHeight() - screenOffset - handleSizePx / 2;
		return rightPosition;
	}
	
	public final int getHandleY() {
		// Bottom edge of the handle: its top from the stored percentage plus its stored height.
		int indicatorY = getHandleTop() + handleHeight;
		return indicatorY;
	}
	
	public final int getOffsetPixels(int percent, int offset) {
		int percentPixels = percentToPixels(percent) + offset;
		return percentPixels;
	}
    
	public final int getLeftPositionEnd() {
		return getLeftPosition() + handleSizePx;
	}
	public final int getCenterPositionEnd() {
		return getCenterPosition() + handleSizePx;
	}
	public final int getRightPositionEnd() {
		return getRightPosition() + handleSizePx;
	}
    public final void loadHandlePosition(Context context, SharedPreferences mPrefs) {
    	// The default start is the bottom-anchored position as a whole percent of height: with the
    	// figures above, 1560 / 19 = 82.
    	int defaultTop = getRightPosition() / (getScreenHeight() / 100);
    	boolean isLandscape = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        boolean isTransposed = context.getResources().getBoolean(R.bool.hotseat_transpose_layout_with_orientation);

        // Landscape keys are used only when the resource flag transposes the layout; otherwise
        // landscape shares the portrait values.
        if (isLandscape && isTransposed) {
            handlePosStartRelative = mPrefs.getInt("handle_pos_start_relative_land", defaultTop);
            handleHeight = mPrefs.getInt("handle_height_land", this.handleSizePx);
        } else {
            handlePosStartRelative = mPrefs.getInt("handle_pos_start_relative_port", defaultTop);
            handleHeight = mPrefs.getInt("handle_height_port", this.handleSizePx);
        }
    }
}
