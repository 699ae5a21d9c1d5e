/*
 * Shows a checkable list of installed apps and returns the user's choice to the calling activity.
 * One of the static starters puts the current selection, an optional filter string, a title and a
 * request code into the intent. onCreate reads those extras, copies the model's app list, filters
 * and sorts it with selected entries first, and binds AppListAdapter. Row taps in ItemClick change
 * either selectedPackageNames or selectedComponents, depending on whether a package string was
 * passed. The done button validates the selection and returns it in a form chosen by the request
 * code, while cancel returns RESULT_CANCELED.
 */
package com.pelvozo.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.util.AppUtils;
import com.pelvozo.launcher.util.PinyinHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChoseAppsActivity extends Activity{
	
	/**
	 * Semicolon-separated package string from the intent; when it is non-null, selection works per
	 * package rather than per component.
	 */
	private String selectedPackage;
	private ListView listView;
	private static final String KEY_SELECTED_PACKAGES = "bound_selected_pkg";
	private static final String KEY_SELECTED_APPS = "bound_selected_apps";
	private static final String ACTIVITY_TITLE = "bound_activity_title";
	private static final String FILTER_APPS = "bound_filter_apps";
	private static final String REQUEST_CODE = "bound_request_code";
	
    /**
     * Selection in component mode, changed in place by ItemClick and handed back on done.
     */
    ArrayList<ComponentName> selectedComponents;
    ArrayList<String> selectedPackageNames = new ArrayList<String>();
    ArrayList<AppInfo> appList;
    LauncherModel launcherModel;
    Drawable defaultIcon;
    /**
     * Package names each followed by ';' whose apps are dropped from the list in
     * removeFilteredApps.
     */
    String filterApps;
    String activityTitle;
    /**
     * Falls back to 33 when the extra is absent; it decides which controls show, which filters run
     * and what the done button returns.
     */
    int requestCode;
    private LinearLayout buttonLayout;
    CheckBox hideSystemCheckBox;
	boolean isPremium = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.applist_activity);
    	
		// Only consulted to lift the selection limit for request 70.
		isPremium = AppUtils.isKeyInstalled(this,"com.pelvozo.launcher.prokey", "com.pelvozo.launcher.PREMIUN_KEY");
		
		LauncherApp launcherApp = LauncherApp.getInstance();
		launcherModel = launcherApp.getModel();
		defaultIcon = launcherApp.getIconCache().getDefaultIcon();
		
		selectedPackage = getIntent().getStringExtra(KEY_SELECTED_PACKAGES);
		selectedComponents = getIntent().getParcelableArrayListExtra(KEY_SELECTED_APPS);
		filterApps = getIntent().getStringExtra(FILTER_APPS);
		
		requestCode = getIntent().getIntExtra(REQUEST_CODE, 33);
		activityTitle = getIntent().getStringExtra(ACTIVITY_TITLE);

		listView = (ListView)findViewById(R.id.appList);
		buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
		
		// The hide-system-wide option appears only for request 33, which is also the only path
		// that saves it, in returnPackageNames.
		if(requestCode == 33){
    		View temp = findViewById(R.id.hide_system_wide);
    		if(temp != null){
    			temp.setVisibility(View.VISIBLE);
    			
    			hideSystemCheckBox = (CheckBox)findViewById(R.id.hide_system_wide_checkbox);
    			hideSystemCheckBox.setChecked(LauncherSettings.isHideAppsSystemWide(ChoseAppsActivity.this));
    			// Tapping anywhere on the option row toggles the checkbox.
    			temp.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(hideSystemCheckBox != null){
							hideSystemCheckBox.setChecked(!hideSystemCheckBox.isChecked());
						}
					}
				});
    		}
			
		}
		String title = activityTitle;
		if(title != null)
			getActionBar().setTitle(title);
		
		// split drops trailing empty strings, so "a;b;" yields just "a" and "b".
		selectedPackageNames.clear();
		if(selectedPackage != null){
			String[] packages = selectedPackage.split(";");
			for(int i=0; i<packages.length; i++){
				selectedPackageNames.add(packages[i]);
			}
		}
		
		//store all the checked data when press the done button
    	buttonLayout.setVisibility(View.VISIBLE);
    	Button doneButton = (Button)findViewById(R.id.done);
    	doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit branches return before finish(), so the chooser stays open and the
				// user can adjust the selection.
				switch (requestCode) {
				case 33:
					returnPackageNames();
					break;
				case 34:
				case 35:
				case 36:
				case 37:
					// Requests 34 to 37 need at least two components; a null list also shows the
					// toast.
					if(selectedComponents == null || selectedComponents.size() < 2){
						Toast.makeText(ChoseAppsActivity.this, R.string.new_drawer_folder_limit, Toast.LENGTH_SHORT).show();
						return;
					}else{
						returnComponents();
					}
					break;
				case 51:
					// Request 51 accepts at most nine components.
					if(selectedComponents.size() > 9){
						Toast.makeText(ChoseAppsActivity.this, R.string.sidebar_favorite_app_select_limit, Toast.LENGTH_SHORT).show();
						return;
					}else{
						returnFlattenedComponents();
					}
					break;
				case 68:
				case 69:
					returnFlattenedComponents();
					break;
				case 70:
					// Request 70 allows at most five components unless isPremium is set.
					if (selectedComponents.size() > 5 && !isPremium) {
						Toast.makeText(ChoseAppsActivity.this,
								R.string.kidzone_app_select_limit,
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						returnFlattenedComponents();
					}
					break;
				case 71:
					returnFlattenedComponents();
					break;
		    	// No result is set here, so the caller gets the Activity default of
		    	// RESULT_CANCELED.
		    	default:
		    		break;
				}
				finish();
			}
		});
    	
    	//cancel chooser without any data changed
		Button cancelButton = (Button)findViewById(R.id.cancel);
    	cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
    	
        // ArrayList.clone is shallow, so filtering and sorting leave the model's list intact while
        // the AppInfo objects stay shared.
        appList = (ArrayList<AppInfo>) launcherModel.allAppsList.data.clone();
        // For request 51, previously chosen components missing from the model's list are resolved
        // through PackageManager and appended, so they still appear and can be unchecked.
        if(requestCode == 51){
        	if(selectedComponents != null && selectedComponents.size() > 0){
        		ArrayList<AppInfo> appList_temp = new ArrayList<AppInfo>();
        		PackageManager pm = getPackageManager();
        		for(ComponentName cn : selectedComponents){
        			boolean isEquals = false;
        			for(AppInfo info : appList){
        				ComponentName compName = info.componentName;
        				// Components are matched by their string form.
        				isEquals = TextUtils.equals(cn.toString(), compName.toString());
        				if(isEquals)break;
        			}
        			if(!isEquals){
        				try {
        					Intent intent = new Intent();
        					intent.setComponent(cn);
        					ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
        					appList_temp.add(new AppInfo(pm, resolveInfo, launcherModel.iconCache,null));
        				} catch (Exception e2) {
        					// components that can't be resolved are skipped
        				} 
        			}
        		}
        		appList.addAll(appList_temp);
        	}
        }
		// Request 34 also gets the folder filter, and hidden apps are removed for every code
		// except 33, 68, 69 and 71.
		if (requestCode == 34)
			Launcher.filterFolderApps(appList);
		if (requestCode != 33 &&
				requestCode != 68 &&
				requestCode != 69 &&
				requestCode != 71)
			Launcher.filterHiddenApps(this, appList);
		removeFilteredApps();
        // Ordering is selected apps first, then titles by Collator, then component name.
        Collections.sort(appList, new Comparator<AppInfo>() {
			@Override
			public int compare(AppInfo lhs, AppInfo rhs) {
				if(null == lhs || null == rhs)
					return 0;
				Collator c = Collator.getInstance();
				boolean lhsSelected = false,rhsSelected = false;
				// A non-empty package list takes precedence, otherwise the component list decides
				// which items count as selected.
				if(null != selectedPackageNames && !selectedPackageNames.isEmpty()) {
			    	lhsSelected = selectedPackageNames.indexOf(lhs.componentName.getPackageName()) >= 0;
			    	rhsSelected = selectedPackageNames.indexOf(rhs.componentName.getPackageName()) >= 0;
				} else if (null != selectedComponents && !selectedComponents.isEmpty()) {
			    	lhsSelected = selectedComponents.indexOf(lhs.componentName) >= 0;
			    	rhsSelected = selectedComponents.indexOf(rhs.componentName) >= 0;
				}
				if(lhsSelected && !rhsSelected)
					return -1;
				else if(rhsSelected && !lhsSelected)
					return 1;
				// A title whose first character is an ASCII letter is compared as is; any other
				// title is compared by its PinyinHelper conversion, and a blank title stays empty.
				String str1 = lhs.title.toString().trim();
				if (str1.length() == 0)
					str1 = "";
				else
					str1 = str1.substring(0, 1).matches("[a-zA-Z]+") ? str1 : PinyinHelper.getInstance().toPinyin(str1);
				String str2 = rhs.title.toString().trim();
				if (str2.length() == 0)
					str2 = "";
				else
					str2 = str2.substring(0, 1).matches("[a-zA-Z]+") ? str2 : PinyinHelper.getInstance().toPinyin(str2);
				int cp = c.compare(str1, str2);
				if(0 == cp) {
					// The component name breaks ties, so apps with equal titles still get a fixed
					// order.
					cp = lhs.componentName.compareTo(rhs.componentName);
				}
				return cp;
			}
		});
		
        AppListAdapter adapter = new AppListAdapter();
        listView.setAdapter(adapter);
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * For example, with filterApps "com.a;com.b;" an app whose package is com.a matches "com.a;"
     * and is removed. Matches are collected first and removed afterwards, because removing inside
     * the for-each loop would throw ConcurrentModificationException.
     */
    private void removeFilteredApps(){
    	if(TextUtils.isEmpty(filterApps) || appList == null)return;
    	ArrayList<AppInfo> list = new ArrayList<AppInfo>();
    	for(AppInfo app : appList){
    		ComponentName cp = app.componentName;
    		if(filterApps.contains(cp.getPackageName()+";")){
    			list.add(app);
    		}
    	}
    	appList.removeAll(list);
		list.clear();
    }
    
    /**
     * Saves the system-wide hide choice before returning the package names as a string list under
     * "intent_key_apps".
     */
    protected final void returnPackageNames(){
    	if(hideSystemCheckBox != null)
    		LauncherSettings.setHideAppsSystemWide(this,hideSystemCheckBox.isChecked());
		Intent intent = new Intent();
		intent.putStringArrayListExtra("intent_key_apps", selectedPackageNames);
		setResult(RESULT_OK,intent);
    }
    
    /**
     * Returns the component list itself as parcelables under the same key.
     */
    protected final void returnComponents(){
    	if(selectedComponents == null)
			setResult(RESULT_CANCELED);
		else{
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("intent_key_apps", selectedComponents);
			setResult(RESULT_OK,intent);
		}
    }
    
    /**
     * Joins each non-null component's flattened form with a trailing ';', so two components give
     * "p/p.A;q/q.B;" and an empty list gives "".
     */
    protected final void returnFlattenedComponents(){
    	if(selectedComponents == null)
			setResult(RESULT_CANCELED);
		else{
			StringBuffer buffer = new StringBuffer();
			for(ComponentName cn : selectedComponents){
				if(cn != null){
					buffer.append(cn.flattenToString()).append(";");
				}
			}
			String packages = buffer.toString();
			Intent intent = new Intent();
			intent.putExtra("intent_key_apps", packages);
			setResult(RESULT_OK,intent);
		}
    }
    
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Drops references to the list, icon and checkbox once the activity is gone.
	 */
	@Override
	protected void onDestroy(){
        super.onDestroy();
		selectedPackage = null;
		appList.clear();
		appList = null;
		defaultIcon = null;
		hideSystemCheckBox = null;
	}

    /**
     * Package mode is chosen by selectedPackage being non-null, the same test ItemClick uses, so
     * the checkbox and the toggle always agree.
     */
    final boolean isSelected(ComponentName cn){
    	if(selectedPackage != null){
    		return selectedPackageNames.contains(cn.getPackageName());
    	}else if(selectedComponents != null){
			return selectedComponents.contains(cn);
		}
    	return false;
    }
    
	/**
	 * Expects a row view whose tag is the AppInfo set in getView. It flips membership in the
	 * active selection and updates that row's checkbox directly, and getView re-reads isSelected
	 * when rows are rebound.
	 */
	public void ItemClick(View v){
		AppInfo tag = (AppInfo) v.getTag();
		CheckBox selectedOne = (CheckBox) v.findViewById(R.id.mark);
		String p = tag.componentName.getPackageName();
		boolean flag = isSelected(tag.componentName);
		if (flag) {
			if(selectedPackage != null){
				selectedPackageNames.remove(p);
			}else if(selectedComponents != null){
				selectedComponents.remove(tag.componentName);
			}
			selectedOne.setChecked(false);
		}else{
			if(selectedPackage != null){
				selectedPackageNames.add(p);
			}else if(selectedComponents != null){
				selectedComponents.add(tag.componentName);
			}
			selectedOne.setChecked(true);
		}
	}
    
	/**
	 * Rows are recycled, so getView resets the title, icon, check state and tag on every call.
	 */
	final class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appList != null ? appList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return appList != null ? appList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null){
                view = getLayoutInflater().inflate(R.layout.hidden_app_list_item, viewGroup, false);
            }
            if (appList != null) {
                AppInfo app = appList.get(i);
                ImageView iconImageView = (ImageView)view.findViewById(R.id.icon);
                CheckBox selectedOne = (CheckBox)view.findViewById(R.id.mark);
                TextView names = (TextView)view.findViewById(R.id.appName);
                names.setText(app.title);
                // A missing or recycled bitmap falls back to the shared default icon.
                if (app.iconBitmap != null && !app.iconBitmap.isRecycled()) {
                    iconImageView.setImageBitmap(app.iconBitmap);
                } else {
                    iconImageView.setImageDrawable(defaultIcon);
                }
                selectedOne.setChecked(isSelected(app.componentName));
                view.setTag(app);
            }
            return view;
        }
    }

    /**
     * Package mode always uses request code 33 for both the extra and startActivityForResult.
     */
    public static void startWithPackages(Activity source, String selectedPackages, String title){
    	Intent intent = new Intent(source,ChoseAppsActivity.class);
    	intent.putExtra(KEY_SELECTED_PACKAGES, selectedPackages);
    	intent.putExtra(REQUEST_CODE, 33);
		intent.putExtra(ACTIVITY_TITLE, title);
    	source.startActivityForResult(intent, 33);
    }
    
    /**
     * Fails fast on a null list; an empty list starts with nothing selected.
     */
    public static void startWithComponents(Activity source,ArrayList<ComponentName> selectedComponents,String title, int requestCode){
    	if(selectedComponents == null)
    		throw new NullPointerException("the param list cannot be null,you can make it a new ArrayList<ComponentName>() ");
    	Intent intent = new Intent(source,ChoseAppsActivity.class);
    	intent.putParcelableArrayListExtra(KEY_SELECTED_APPS, selectedComponents);
    	intent.putExtra(REQUEST_CODE, requestCode);
		intent.putExtra(ACTIVITY_TITLE, title);
    	source.startActivityForResult(intent, requestCode);
    }
    
	/**
	 * Like startWithComponents, but also passes the filter string used by removeFilteredApps.
	 */
	public static void startWithFilter(Activity source,ArrayList<ComponentName> selectedComponents,String filterApps,String title, int requestCode){
		if(selectedComponents == null)
			throw new NullPointerException("the param list cannot be null,you can make it a new ArrayList<ComponentName>() ");
		Intent intent = new Intent(source,ChoseAppsActivity.class);
		intent.putParcelableArrayListExtra(KEY_SELECTED_APPS, selectedComponents);
		intent.putExtra(FILTER_APPS, filterApps);
		intent.putExtra(REQUEST_CODE, requestCode);
		intent.putExtra(ACTIVITY_TITLE, title);
		source.startActivityForResult(intent, requestCode);
	}
    
}
