/*
 * Lets the user pick apps in one of two modes chosen by an intent extra. In select mode the chosen
 * component names go back to the caller as a result, together with the select type and folder id
 * it was given. In widget mode the slots of a free-style widget are loaded and apps beyond the
 * height limit are set aside. On OK, still-chosen apps keep their slots, new ones fill free slots
 * from the clicked position, the set-aside apps are added back, and the result is saved and
 * broadcast. start() stores the widget's apps before launching widget mode.
 */
package com.pelvozo.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.kk.kkwidget.freestyle.util.FreeStylePrefs;
import com.kk.kkwidget.freestyle.util.FreeStyleAppInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

public class AppsSelectActivity extends Activity {

	private SimpleAllAppsView appsView;
	
	private Button okButton;
	private Button cancelButton;
	/**
	 * Stays -100 when the caller sends no select type; widget mode never reads one, so it passes
	 * -100 to the view.
	 */
	private int selectType = -100;
	private long folderId = -1;
	
	//app widget变量
	private static final String START_TYPE = "intent_start_type";
	private static final String WIDGET_ID = "intent_widget_id";
	private static final String WIDGET_CLICK_POSITION = "intent_widget_onclick_position";
	private static final String WIDGET_BROADCAST_RECEIVER_ACTION = "intent_widget_broadcast_receiver_action";
	/**
	 * When the start type is missing, the activity runs in select mode (201).
	 */
	private static final int INTENT_START_TYPE_WIDGET = 202;
	private static final int INTENT_START_TYPE_SELECT_APP = 201;
	private static final String WIDGET_SELECT_HIGHT_LIMIT = "intent_widget_select_hight_limit";
	private int startType;
	private int widgetId;
	private int clickPosition;
	private String action;
	private ArrayList<FreeStyleAppInfo> widgetApps = null;
	/**
	 * Number of visible widget slots: positions 0 to heightLimit - 1 are shown, and any higher
	 * position counts as hidden.
	 */
	private int heightLimit;
	/**
	 * Apps whose stored position is at or beyond heightLimit; they are kept out of the picker and
	 * restored when saving.
	 */
	private ArrayList<FreeStyleAppInfo> hiddenApps = new ArrayList<FreeStyleAppInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.apps_selected_activity);
		appsView = (SimpleAllAppsView) findViewById(R.id.apps_content);
		Intent intent = getIntent();
    	startType = intent.getIntExtra(START_TYPE, INTENT_START_TYPE_SELECT_APP);
		switch (startType) {
		case INTENT_START_TYPE_SELECT_APP:
	    	// Previously chosen apps, if any, start out selected.
	    	ArrayList<ComponentName> selectedApps = intent.getParcelableArrayListExtra("apps");
	    	selectType = intent.getIntExtra("appSelType", -100);
	    	folderId = intent.getLongExtra("appDrawerFolderId", -1);
	        if (selectedApps != null) {
	        	appsView.setSelectedApps(selectedApps);
	        }
	        appsView.setSelectType(selectType);
			break;
		case INTENT_START_TYPE_WIDGET:
	        widgetId = intent.getIntExtra(WIDGET_ID, -1);
	        clickPosition = intent.getIntExtra(WIDGET_CLICK_POSITION, 0);
	        action = intent.getStringExtra(WIDGET_BROADCAST_RECEIVER_ACTION);
	        
	        widgetApps = FreeStylePrefs.loadApps(this, widgetId, true);
	        if (widgetApps != null) {
	            // Example: with a limit of 4, apps at positions 0 to 3 stay selectable and an app
	            // at position 5 moves to hiddenApps.
	            heightLimit = intent.getIntExtra(WIDGET_SELECT_HIGHT_LIMIT, 1000);
	            appsView.heightLimit = heightLimit;
	            hiddenApps.clear();
	            for (FreeStyleAppInfo appInfo : widgetApps) {
	                //超出了widget高度的限制
	                if (appInfo.getPosition() > heightLimit - 1) {
	                    hiddenApps.add(appInfo);
	                }
	            }
	            //将已选应用中所有的超出widget高度的应用剔除
	            for (FreeStyleAppInfo appInfo : hiddenApps) {
	                widgetApps.remove(appInfo);
	            }
	            appsView.setSelectedApps(widgetApps);
	        }
	        appsView.setSelectType(selectType);
			break;
		default:
			break;
		}
        
        okButton = (Button) findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (startType) {
				case INTENT_START_TYPE_SELECT_APP:
					saveSelectedApps();
					break;
				case INTENT_START_TYPE_WIDGET:
					saveWidgetApps();
					break;
				default:
					break;
				}
			}
		});
        
        cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

    protected final void saveWidgetApps() {
        // First pass: a previously placed app whose component name is the same object as a chosen
        // one keeps its slot. That name is then taken out of chooseApps, leaving only newly chosen
        // apps.
        ArrayList<ComponentName> chooseApps = appsView.getSelectedApps();
        
        //处理之前选中的应用
        ArrayList<ComponentName> needDeleteComponentNames = new ArrayList<ComponentName>();
        ArrayList<FreeStyleAppInfo> myAppInfos = new ArrayList<FreeStyleAppInfo>();
        for (FreeStyleAppInfo appInfo : widgetApps) {
        	for (ComponentName componentName : chooseApps) {
				if (appInfo.getComponentName() == componentName) {
					myAppInfos.add(appInfo);
					needDeleteComponentNames.add(componentName);
					break;
				}
			}
        }
        
        for (ComponentName componentName : needDeleteComponentNames) {
        	chooseApps.remove(componentName);
        }

        //处理新添加的应用
        ArrayList<AppInfo> cloneItems = (ArrayList<AppInfo>) appsView.model.allAppsList.data.clone();
        ArrayList<AppInfo> needDeleteds = new ArrayList<AppInfo>();
        
        for (AppInfo appInfo : cloneItems) {
            for (ComponentName chooseApp : chooseApps) {
                if (appInfo.componentName == chooseApp) {
                	needDeleteds.add(appInfo);
                    break;
                }
            }
        }
        
        // New apps fill slots in the order given by the launcher's app-name comparator.
        Collections.sort(needDeleteds, LauncherModel.getAppNameComparator());

        // Each new app walks forward from clickPosition, wrapping at heightLimit, and takes the
        // first slot that no entry in myAppInfos holds, including apps placed earlier in this
        // loop; j shrinks the remaining tries for later apps. Example: limit 4, click 2, a kept
        // app at 3, new apps A and B: A takes 2, then B skips 3, wraps to 0 and takes it. An app
        // that finds no free slot in its tries is left out.
        for (int i = 0, j = 0; i < needDeleteds.size(); i++) {
        	AppInfo needDeleted = needDeleteds.get(i);
            for (int k = j; k < heightLimit; k++) {
                boolean canInsert = true;
                for (FreeStyleAppInfo freeStyleAppInfo : myAppInfos) {
                    //如果已选应用中有其他应用占据了此空间则不可插入
                    if (freeStyleAppInfo.getPosition() == clickPosition) {
                        canInsert = false;
                        break;
                    }
                }

                if (canInsert) {
                    //插入一应用
                    myAppInfos.add(new FreeStyleAppInfo(clickPosition, needDeleted.componentName));
                    clickPosition++;
                    if (clickPosition > heightLimit - 1) {
                        clickPosition = 0;
                    }
                    j = k + 1;
                    break;
                } else {
                    clickPosition++;
                    if (clickPosition > heightLimit - 1) {
                        clickPosition = 0;
                    }
                }
            }
        }

        // Added after placement, so hidden apps keep their old positions beyond the limit and
        // never block a visible slot.
        restoreHiddenApps(myAppInfos);
        
        Intent broadcastIntent = new Intent();
        // The action decides both the flag passed to saveApps and the broadcast action. For any
        // other action nothing is saved and the broadcast carries no action.
        if (TextUtils.equals(action, "com.kk.kkwidget.ACTION_FREE_STYLE_WIDGET_CHANGE")) {
            FreeStylePrefs.saveApps(AppsSelectActivity.this, widgetId, myAppInfos, false);
            broadcastIntent.setAction("com.kk.kkwidget.ACTION_FREE_STYLE_WIDGET_CHANGE");
        } else if (TextUtils.equals(action, "com.kk.kkwidget.ACTION_FREE_STYLE_SETTING_CHANGE")) {
            FreeStylePrefs.saveApps(AppsSelectActivity.this, widgetId, myAppInfos, true);
            broadcastIntent.setAction("com.kk.kkwidget.ACTION_FREE_STYLE_SETTING_CHANGE");
        }
        
        broadcastIntent.putExtra(WIDGET_ID, widgetId);
        sendBroadcast(broadcastIntent);
        
        finish();
    }

    /**
     * Adds each hidden app only if no entry in myAppInfos has the same flattened component name,
     * so an app that was chosen again and placed in a visible slot is not listed twice.
     */
    private void restoreHiddenApps(ArrayList<FreeStyleAppInfo> myAppInfos) {
        if (hiddenApps.size() > 0) {
            for (FreeStyleAppInfo hiddenApp : hiddenApps) {
                boolean needAdd = true;
                for (FreeStyleAppInfo appinfo : myAppInfos) {
                    if (TextUtils.equals(hiddenApp.getComponentName().flattenToString(), appinfo.getComponentName().flattenToString())) {
                        needAdd = false;
                    }
                }

                if (needAdd) {
                    myAppInfos.add(hiddenApp);
                }
            }
        }
    }

    /**
     * Returns the picks under the same extra keys that onCreate read, so the caller gets back its
     * own select type and folder id unchanged.
     */
    protected final void saveSelectedApps() {
    	ArrayList<ComponentName> selectedApps = appsView.getSelectedApps();
    	
    	Intent intent = new Intent();
    	intent.putParcelableArrayListExtra("apps", selectedApps);
    	intent.putExtra("appSelType", selectType);
    	intent.putExtra("appDrawerFolderId", folderId);
    	
    	setResult(RESULT_OK, intent);
    	
    	finish();
    }
    
    /**
     * Launches widget mode. The given apps are first saved under widgetId with flag true, the same
     * flag onCreate passes to loadApps, and positionCount becomes the height limit.
     */
    public static void start(Context context, int widgetId, int clickPosition, String action, ArrayList<FreeStyleAppInfo> myAppInfos, int positionCount) {
        Intent intent = new Intent(context, AppsSelectActivity.class);
        intent.putExtra(START_TYPE, INTENT_START_TYPE_WIDGET);
        intent.putExtra(WIDGET_ID, widgetId);
        intent.putExtra(WIDGET_BROADCAST_RECEIVER_ACTION, action);
        intent.putExtra(WIDGET_CLICK_POSITION, clickPosition);
        intent.putExtra(WIDGET_SELECT_HIGHT_LIMIT, positionCount);
        FreeStylePrefs.saveApps(context, widgetId, myAppInfos, true);
        context.startActivity(intent);
    }

}
