/*
 * Arranges a widget's app slots on a ring and builds one view per slot, for the shape view that
 * drives it through ShapeView.ShapeStyle. The caller sets the item count, widget id and saved slot
 * list, where each FreeStyleAppInfo names a slot index and a component, and may switch to show
 * mode; getPosition and getView then read that state. A slot whose component matches an installed
 * app gets an icon view, and a slot with no saved entry gets an add button. Clicks either launch
 * the app or open AppsSelectActivity for that slot. Installed apps come from a copy of the
 * launcher model's list, or from the package manager when that list is empty.
 */
package com.kk.kkwidget.freestyle.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvozo.launcher.AppInfo;
import com.pelvozo.launcher.AppsSelectActivity;
import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.LauncherApp;
import com.pelvozo.launcher.LauncherModel;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;

import java.util.ArrayList;
import java.util.List;

public final class FreeStyleShapeAdapter implements ShapeView.ShapeStyle{
	/**
	 * Display width in pixels, read once. Half of it is the ring's centre on both axes, and it
	 * also sets the radius.
	 */
	private int screenWidth;
	/**
	 * Shows titles under icons when true; this is separate from mode.
	 */
	private boolean editMode = false;
	Context context;
	private List<AppInfo> installedApps;
	/**
	 * Slots that have an app. A slot index with no entry here is shown as an add button.
	 */
	private List<FreeStyleAppInfo> appInfos = new ArrayList<FreeStyleAppInfo>();
	private int itemCount;
	private int appWidgetId;
	
	private static final int WIDGET_FREESTYLE_EDIT = 0;	
	private static final int WIDGET_FREESTYLE_SHOW = 1;
	
	/**
	 * Starts in edit mode. setShowMode is the only place mode changes, and nothing here sets it
	 * back.
	 */
	private int mode = WIDGET_FREESTYLE_EDIT;
	
	public FreeStyleShapeAdapter(Context context) {
		this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        LauncherModel model = LauncherApp.getInstance().getModel();
        // clone gives a shallow copy of the model's list, so apps added by loadInstalledApps go
        // into this copy only.
        installedApps = (ArrayList<AppInfo>) model.allAppsList.data.clone();
        if (installedApps.size() == 0) {
        	loadInstalledApps(model, context);
        }
	}
	
	 private void loadInstalledApps(LauncherModel model,
				Context context) {
			// Asks the package manager for every activity that answers MAIN with the LAUNCHER
			// category, and turns each one into an AppInfo.
			Intent intent = new Intent("android.intent.action.MAIN", null);
			intent.addCategory("android.intent.category.LAUNCHER");
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
			if (resolveInfos == null)
				return;
			if (resolveInfos.isEmpty())
				return;
			String str = null;
			// With hiding off, str stays null and no app is skipped.
			if (Launcher.hideAppsEnabled)
				str = LauncherSettings.getHiddenApps(context);
	
			for (int i = 0; i < resolveInfos.size(); i++) {
				ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
				ComponentName componentName = new ComponentName(
						resolveInfo.activityInfo.applicationInfo.packageName,
						resolveInfo.activityInfo.name);
				// Hidden apps are package names, each followed by ';' (as the hide apps screen saves
				// them). A ';' on each side keeps a name from matching a longer name that it only starts or ends.
				if ((str != null)
						&& ((";" + str).contains(";" + componentName.getPackageName() + ";")))
					continue;
	
				AppInfo appInfo = new AppInfo(pm,
						resolveInfo, model.iconCache, null);
	
				installedApps.add(appInfo);
			}
		}

	/**
	 * Plays a press animation on the slot icon. sweep_down lets only the first ACTION_DOWN start
	 * it, until 100 ms after ACTION_UP or ACTION_CANCEL. It returns false in every case so the click listener still
	 * gets the tap. context must be an Activity for the handler lookup.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
	        boolean sweep_down = true;
	
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            boolean handledHere = false;
	
	            // A view with no icon child gets no animation.
	            final View imageView = v.findViewById(R.id.icon);
	            if(imageView == null){
	                return handledHere;
	            }
	
	            if(event.getAction() == MotionEvent.ACTION_DOWN && sweep_down){
	                Animation sweep_down = AnimationUtils.loadAnimation(context, R.anim.menu_customize_icon_down);
	                sweep_down.setFillAfter(true);
	                imageView.startAnimation(sweep_down);
	                this.sweep_down = false;
	                handledHere = false;
	            }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
	                Animation sweep_up = AnimationUtils.loadAnimation(context, R.anim.menu_customize_icon_up);
	                sweep_up.setFillAfter(true);
	                // re-arms the press animation shortly after release
	                Runnable runnable = new Runnable(){
	
	                    @Override
	                    public void run() {
	                        sweep_down = true;
	                    }
	
	                };
	                imageView.startAnimation(sweep_up);
	                handledHere = false;
	
	                ((Activity)context).getWindow().getDecorView().getHandler().removeCallbacks(runnable);
	                ((Activity)context).getWindow().getDecorView().getHandler().postDelayed(runnable, 100);
	            }
	
	            return handledHere;
	
	        }
	
	    };
	
	@Override
	public ShapeView.Point getPosition(int num) {
		// Places slot num on a circle centred at (w/2, w/2) with radius w/2.5, starting at the top
		// and stepping 360/itemCount degrees. Screen y grows downward, so the slots go clockwise.
		// With w = 1080 and 6 items the centre is 540, the radius 432 and the step 60; slot 0 at
		// -90 degrees lands at (540, 108), and slot 1 at -30 degrees lands at (914, 324).
		int i = screenWidth / 2;
		float f = context.getResources().getDisplayMetrics().density;
		int j = (int) (screenWidth / 2.5F);
		// This is integer division, so itemCount must be set to a non-zero value before this runs,
		// or it throws ArithmeticException.
		double d = 360 / itemCount;
		// The constant is pi/180, which turns degrees into radians.
		int x = (int)(i + j * Math.cos(0.017453292519943295D * (d * num - 90.0D)));
        int y = (int)(j * Math.sin(0.017453292519943295D * (d * num - 90.0D)) + i);
        return new ShapeView.Point(x, y);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// getView sets each view's id to its slot number, so id is the slot index passed on to
			// AppsSelectActivity.
			final int id = v.getId();
			switch (mode) {
			case WIDGET_FREESTYLE_SHOW:
				// Only app views are tagged with a ComponentName. The add button has no tag, so a
				// null tag means an empty slot.
				final ComponentName comp = (ComponentName) v.getTag();
				// An empty slot in show mode opens the picker with the widget change action.
				// appInfos must be an ArrayList here, or the cast throws.
				if(comp == null)
					AppsSelectActivity.start(context,appWidgetId,id,"com.kk.kkwidget.ACTION_FREE_STYLE_WIDGET_CHANGE",(ArrayList<FreeStyleAppInfo>)appInfos,itemCount);
				else {
					Intent intent=new Intent();
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            intent.setAction(Intent.ACTION_MAIN);
		            intent.setComponent(comp);
		            // Any exception from startActivity is caught, and the tap then does nothing.
		            try {
		                context.startActivity(intent);    
		            } catch (Exception e) {
		            }
				}
				break;
			case WIDGET_FREESTYLE_EDIT:
				// In edit mode every slot, filled or empty, opens the picker with the settings
				// change action.
				AppsSelectActivity.start(context,appWidgetId,id,"com.kk.kkwidget.ACTION_FREE_STYLE_SETTING_CHANGE",(ArrayList<FreeStyleAppInfo>)appInfos,itemCount);
				break;
			}
			
		}
	};

	@Override
	public View getView(int num) {
		View v = null;
		// Width depends on mode: the launcher icon size in show mode and the add-item size in edit
		// mode. It sizes both app views and the add button.
		int width = 0;
		switch (mode) {
		case WIDGET_FREESTYLE_SHOW:
			width = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
			break;
		case WIDGET_FREESTYLE_EDIT:
			width = context.getResources().getDimensionPixelSize(R.dimen.kk_freewidget_add_itrm_size);
			break;
		default:
			break;
		}
		// A linear search over the saved slots finds the one for num; if two entries share an
		// index, the first wins.
		for(FreeStyleAppInfo appInfo:appInfos){
			if(appInfo.getIndex() == num){
				ComponentName comp = appInfo.getComponentName();
				AppInfo app = null;
				// Matches by component name against the installed apps. An app that is not
				// installed leaves app null.
				for(AppInfo app2:installedApps){
					if(app2.componentName.equals(comp)){
						app = app2;
						break;
					}
				}
				
				if(app != null){
					
					switch (mode) {
					case WIDGET_FREESTYLE_SHOW:
						v = View.inflate(context, R.layout.kk_freestyle_widget_shapetemplate_app_item_showmodel, null);
						break;
					case WIDGET_FREESTYLE_EDIT:
						v = View.inflate(context, R.layout.kk_freestyle_widget_shapetemplate_app_item_editmodle, null);
						break;
					default:
						break;
					}
					
					// Both slot layouts must contain icon and title views.
					ImageView imageView = (ImageView) v.findViewById(R.id.icon);
					TextView textView = (TextView)v.findViewById(R.id.title);
					imageView.setImageBitmap(app.iconBitmap);
					v.setOnTouchListener(touchListener);
					if(editMode){
						textView.setText(app.title);
					}else{
						textView.setVisibility(View.GONE);
					}
					
					// The tag lets the click listener launch this component in show mode.
					v.setTag(comp);
				}
				
				// a slot whose app is not installed yields no view
				if(v != null){
					v.setLayoutParams(new ViewGroup.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT));
					v.setOnClickListener(clickListener);
					v.setId(num);
				}
				return v;
			}
		}
		
		// With no saved slot for num, this builds an add button, square at width by width, which
		// opens the picker when clicked.
		v = View.inflate(context, R.layout.kk_freestyle_widget_additem, null);
		v.setLayoutParams(new ViewGroup.LayoutParams(width,width));
		v.setOnClickListener(clickListener);
		v.setId(num);
		return v;
	}

	@Override
	public int getItemCount() {
		return itemCount;
	}

	@Override
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	public int getMinItems() {
		return 6;
	}

	@Override
	public int getMaxItems() {
		return 20;
	}

	@Override
	public int getItemSpacing() {
		return 14;
	}

	/**
	 * The list is kept by reference, not copied. The click listener casts it to ArrayList when
	 * opening the picker.
	 */
	@Override
	public void setAppInfos(List<FreeStyleAppInfo> appInfos) {
		this.appInfos = appInfos;
	}

	@Override
	public void setItemCount(int itemCount) {
		// Must be non-zero before getPosition is called.
		this.itemCount = itemCount; 
	}

	@Override
	public void setShowMode() {
		mode = WIDGET_FREESTYLE_SHOW;
		
	}

	@Override
	public int getShapeType() {
		return 101;
	}

	@Override
	public void setAppWidgetId(int id) {
		appWidgetId = id;
		
	}

}
