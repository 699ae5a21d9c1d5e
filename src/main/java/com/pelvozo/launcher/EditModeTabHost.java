/*
 * Edit-mode tab host with four tabs (settings, apps, widgets, wallpapers) that all share one paged
 * view as their content. Pressing a tab slides the underline image to that tab's slot, starts a
 * scale animation on the paged view, selects the tab and sets the paged view's content type. The
 * edit mode type read from settings sets the layout: type 0 gets four underline slots, and types
 * 2, 3 and 4 hide the settings tab and open on apps. The tab row stays transparent until a measure
 * pass can size it to the paged view's content width.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import com.pelvozo.launcher.setting.SettingsHelper;

public class EditModeTabHost extends TabHost 
		implements View.OnTouchListener, TabHost.OnTabChangeListener, TabController{
	
	private final LayoutInflater inflater;

	private Context context;
	
	/**
	 * This single view is the content of every tab, and TabIndicatorAnimationListener also reads
	 * it to run the scale animation.
	 */
	EditModePagedView pagedView;

	private ViewGroup tabWidget;
	private LinearLayout contentLayout;
	private ViewGroup tabContainer;
	private ImageView tabLineImage;
	
	private Runnable layoutRunnable;
	
	/**
	 * The edit mode type; onFinishInflate replaces this with the value from settings.
	 */
	int mode = 1;
	/**
	 * The underline slot used by the last slide; it is where the next slide starts.
	 */
	private int lastTabIndex = 0;
	public EditModeTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Run from onMeasure once the tab widget has a width: it lays out the tabs again and
		// reveals the container hidden in onFinishInflate.
		layoutRunnable = new Runnable() {
			public void run() {
				tabWidget.requestLayout();
				tabContainer.setAlpha(1f);
			}
		};	
	}

	@Override
	protected void onFinishInflate() {
		// TabHost needs setup() before addTab can be called.
		setup();
		
		final ViewGroup tabs = (ViewGroup) findViewById(R.id.tabs_container);
		final TabWidget tabWidget = getTabWidget();
		final EditModePagedView paneView = (EditModePagedView) 
				findViewById(R.id.edit_mode_pane_content);
		
		this.tabWidget = tabWidget;
		this.tabContainer = tabs;
		this.pagedView = paneView;
		this.contentLayout = (LinearLayout) findViewById(R.id.edit_mode_content);
		this.tabLineImage = (ImageView) findViewById(R.id.tab_widget_line_image);
		mode = SettingsHelper.LauncherSettings.getEditModeType(context);
		
		LinearLayout lineLayout = (LinearLayout) findViewById(R.id.tab_widget_line);
		ImageView image4 = (ImageView) findViewById(R.id.tab_widget_line_image_4);
		// Mode 0 gets a fourth underline slot, matching the one-slot shift that onTouch adds in
		// that mode.
		if (mode == 0) {
			if (lineLayout != null) {
				lineLayout.setWeightSum(4.0f);
			}
			if(image4 != null) {
				image4.setVisibility(View.VISIBLE);
			}
		} else {
			if (lineLayout != null) {
				lineLayout.setWeightSum(3.0f);
			}
			if(image4 != null) {
				image4.setVisibility(View.GONE);
			}
		}
		// This check comes after the underline changes; a layout without the tab widget or the
		// pane fails inflation here.
		if (tabWidget == null || paneView == null) {
			throw new Resources.NotFoundException();
		}

		// Every tab returns the same pane, so switching tabs changes what it shows only through
		// setContentType.
		TabContentFactory contentFactory = new TabContentFactory() {
			public View createTabContent(String tag) {
				return paneView;
			}
		};
		
		String label = getContext().getString(R.string.menu_tab_label);
		View tabIndicator = createTabIndicator(tabWidget, label, "SETTING");
		// In these modes the settings tab is still added, but its indicator is hidden.
		if(mode == 2 || mode == 4 || mode == 3){
			tabIndicator.setVisibility(GONE);
		} else {
			Launcher.prepareSettingTab();
		}

		addTab(newTabSpec("SETTING")
				.setIndicator(tabIndicator)
				.setContent(contentFactory));
		
		label = getContext().getString(R.string.all_apps_button_label);
		tabIndicator  = createTabIndicator(tabWidget, label, "APPS");
		addTab(newTabSpec("APPS")
				.setIndicator(tabIndicator)
				.setContent(contentFactory));
		
		label = getContext().getString(R.string.widgets_tab_label);
		tabIndicator = createTabIndicator(tabWidget, label, "WIDGETS");
		addTab(newTabSpec("WIDGETS")
				.setIndicator(tabIndicator)
				.setContent(contentFactory));
		
		label = getContext().getString(R.string.wallpapers_tab_label);
		tabIndicator = createTabIndicator(tabWidget, label, "WALLPAPERS");
		addTab(newTabSpec("WALLPAPERS")
				.setIndicator(tabIndicator)
				.setContent(contentFactory));
		
		setOnTabChangedListener(this);
		
		// Each tab indicator gets this touch listener, because tab switching is driven from
		// onTouch rather than onTabChanged.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			final View tabView = tabWidget.getChildAt(i);
			tabView.setOnTouchListener(this);
		}

		// The tab row stays hidden until onMeasure gives the tab widget a real width.
		tabContainer.setAlpha(0f);
		if(mode == 2 || mode == 4 || mode == 3){
			setCurrentTabByTag("APPS");
		}
		super.onFinishInflate();
	}

	
	/**
	 * Inflates an indicator without attaching it; the tag set on its text view is what onTouch
	 * reads to tell the tabs apart.
	 */
	private View createTabIndicator(TabWidget tabWidget, final String label,
			String tag) {
		View tabIndicator = inflater.inflate(R.layout.tab_widget_editmode_indicator,
					tabWidget, false);
		TextView tv = (TextView) tabIndicator.findViewById(R.id.text_id);
		tv.setText(label);
		tv.setContentDescription(label);
		tv.setTag(tag);
		return tabIndicator;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean needsUpdate = false;

		// A width of 0 or less means the tab widget has not been sized to the paged view yet.
		if (tabWidget.getLayoutParams().width <= 0) {
			needsUpdate = true;
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (needsUpdate) {
			int contentWidth = pagedView.getContentWidth();
			// If the content width is still 0, nothing changes and the check runs again on the
			// next measure.
			if (contentWidth > 0 && tabWidget.getLayoutParams().width != contentWidth) {
				tabWidget.getLayoutParams().width = contentWidth;
				layoutRunnable.run();
			}

			// A second pass lets the new tab widget width take effect within this same measure.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public final void onShowEditMode(Launcher launcher, boolean isShownAlready, boolean animated) {}

	@Override
	public final void onHideEditMode(Launcher launcher, boolean animated) {}

	@Override
	public final void onScrollProgress(float progress) {}

	@Override
	public void onTabChanged(String tabId) {}

	@Override
	public final void onEditModeExit(Launcher launcher, boolean animated, boolean reset) {}

	@Override
	public final View getContentLayout() {
		return contentLayout;
	}

	public final void refreshPagedView(){
		pagedView.resetDragState();
	}

	@Override
	public boolean onTouch(View tabView, MotionEvent event) {
		// Only ACTION_DOWN is handled, and returning false lets the tab view still receive the
		// rest of the touch.
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK)  
		{   
			case MotionEvent.ACTION_DOWN:{  
				// The indicator's first child is the text view that createTabIndicator tagged.
				String tag = (String) ((FrameLayout)tabView).getChildAt(0).getTag();
				EditModePagedView.ContentType contentType;
				if (tag.equals("APPS")) {
					contentType = EditModePagedView.ContentType.APP;
				} else if (tag.equals("WIDGETS")) {
					contentType = EditModePagedView.ContentType.WIDGET;
				} else if (tag.equals("WALLPAPERS")) {
					contentType = EditModePagedView.ContentType.WALLPAPER;
				} else {
					contentType = EditModePagedView.ContentType.SETTING;
				}
				
				AnimationSet animationSet = new AnimationSet(true);  
			    TranslateAnimation translateAnimation;  
			    
			    int[] tabBar = new int[2];

			    int from;
			    // Underline slot: apps 0, widgets 1, wallpapers 2, settings -1, each shifted up by
			    // one in mode 0. For example, with a 120-pixel underline in mode 0, moving from
			    // apps (slot 1) to wallpapers (slot 3) translates from 120 to 360.
			    if (tag.equals("APPS")) {
			    	from = 0;
			    } else if (tag.equals("WIDGETS")) {
			    	from = 1;
			    } else if (tag.equals("WALLPAPERS")) {
			    	from = 2;
			    } else if (tag.equals("SETTING")) {
			    	from = -1;
			    } else {
			    	from = 0;
			    }
			    if(mode == 0){
			    	from += 1;
			    }
			    
			    int offsetWidth = tabLineImage.getWidth();
				
			    tabBar[0] =  (offsetWidth * lastTabIndex);
			    tabBar[1] =  (offsetWidth * from);
			    lastTabIndex = from;
			    translateAnimation = new TranslateAnimation(tabBar[0], tabBar[1], 0, 0);
			    // Fill-after keeps the underline drawn at its new slot once the animation ends,
			    // since the translation does not move the view's layout position.
			    translateAnimation.setFillEnabled(true);
			    translateAnimation.setFillAfter(true);

			    Animation animationScale = AnimationUtils.loadAnimation(context, R.anim.edit_mode_scale);
			    animationSet.addAnimation(translateAnimation);   
			    animationSet.setFillEnabled(true);
			    animationSet.setFillAfter(true);
			    animationSet.setDuration(300);  
			    // The listener starts the scale animation on the paged view when the slide begins.
			    animationSet.setAnimationListener(new TabIndicatorAnimationListener(this, animationScale));
			    
			    tabLineImage.startAnimation(animationSet);
			   
				// The listener is detached during the switch so that this programmatic tab change
				// does not call onTabChanged.
				setOnTabChangedListener(null);
				String tagId;
				if (contentType == EditModePagedView.ContentType.APP) {
					tagId = "APPS";
				} else if (contentType == EditModePagedView.ContentType.WIDGET) {
					tagId = "WIDGETS";
				} else if (contentType == EditModePagedView.ContentType.WALLPAPER) {
					tagId = "WALLPAPERS";
				} else {
					tagId = "SETTING";
				}
				setCurrentTabByTag(tagId);
				setOnTabChangedListener(this);
				pagedView.setContentType(contentType);
				// The flag is set on every press, even when the same tab is pressed again.
				Launcher.editModeTabChanged = true;
				break;
			}
			default:
				break;
		}
		return false;
	}
}
