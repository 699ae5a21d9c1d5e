/*
 * Shows one of two app lists, chosen by the launch request code: 1001 for hidden apps and 1002 for
 * the private folder's apps. onCreate reads the stored list string from settings into
 * hiddenAppsList, adapts the layout on small portrait screens and wires the edit and notify
 * buttons. It then calls reloadApps, which parses that string and hands the result to the
 * SimpleHideAppsView. The edit button opens ChoseAppsActivity, and onActivityResult saves the
 * chosen list to settings and reloads through setHiddenApps. A screen-off receiver is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.pelvozo.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.setting.pref.CommonPrefActivity;
import com.pelvozo.launcher.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HideAppsShowActivity extends Activity {
	/**
	 * Raw list from settings. In mode 1001 it holds package names separated by ';'; in mode 1002
	 * it is a string handed whole to AppUtils.parseComponentNames.
	 */
	private String hiddenAppsList;
	private ArrayList<String> hiddenPackageNames = new ArrayList<String>();
	private ArrayList<ComponentName> hiddenComponents = new ArrayList<ComponentName>();
	private SimpleHideAppsView hideAppsView;
	/**
	 * Selects the branch taken by reloadApps and by both button handlers. It stays 1001 when the
	 * intent has no extra, and onActivityResult may reset it.
	 */
	private int requestCode = 1001;

	/**
	 * Static, so the value is shared by every instance of this screen; onCreate reloads it from
	 * settings each time the activity is created.
	 */
	public static boolean sFinishOnScreenOff = false;
	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Closes the screen only when the screen turns off and the setting read in onCreate
			// asks for it.
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				if (sFinishOnScreenOff)
					finish();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hide_apps_show_activity_layout);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenOffReceiver, filter);

		requestCode = getIntent().getIntExtra("extra_request_code", 1001);
		sFinishOnScreenOff = LauncherSettings.isHideAppsCloseOnScreenOff(this);

		// The small-screen adjustment applies only in portrait.
		boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (!isLandscape) {
			Display display = getWindowManager().getDefaultDisplay();

	        DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);

			// Squared pixel diagonal, turned into inches on the next line. Example: 480x800 at 240
			// dpi gives sqrt(870400) ≈ 933 px, about 3.9 inches, so the smaller margin and height
			// apply. 720x1280 at 320 dpi gives about 4.6 inches and keeps the defaults.
			int shortSize = display.getWidth() * display.getWidth() + display.getHeight() * display.getHeight();
			float inchs = (float) Math.sqrt(shortSize) / metrics.densityDpi;
			if (inchs < 4.1f) {
				// 小屏幕时，使用较小的标题上边距
				LinearLayout titleLayout = (LinearLayout) findViewById(R.id.hide_apps_linearlayout);
				RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
				titleParams.topMargin = getResources().getDimensionPixelSize(R.dimen.hide_app_title_height_small);
				titleLayout.setLayoutParams(titleParams);

				// 小屏幕时，使用较小的内容区域高度
				SimpleHideAppsView viewGroup = (SimpleHideAppsView) findViewById(R.id.hide_app_viewgroup);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
				params.height = getResources().getDimensionPixelSize(R.dimen.hide_app_content_port_height_small);
				viewGroup.setLayoutParams(params);
			}
		}

		// 初始化控件
		hideAppsView = (SimpleHideAppsView) findViewById(R.id.hide_app_viewgroup);

		// 从settings里读取数据
		switch (requestCode) {
		// Any other request code leaves hiddenAppsList null and gives the edit button no action.
		case 1001:
			hiddenAppsList = LauncherSettings.getHiddenApps(this);
			break;
		case 1002:
			TextView titleView = (TextView) findViewById(R.id.hide_apps_show_title);
			titleView.setText(R.string.editmode_private_folder_title);
			hiddenAppsList = LauncherSettings.getPrivateFolderApps(this);
			break;
		default:
			break;
		}

		// 设置编辑按钮
		ImageView gotoImageView = (ImageView) findViewById(R.id.hide_app_edit_button);
		gotoImageView.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (requestCode) {
				case 1001:
					// Passes the raw stored string to the chooser; its reply is handled in
					// onActivityResult.
					ChoseAppsActivity.startWithPackages(HideAppsShowActivity.this, hiddenAppsList, getString(R.string.select_app_to_hide));
					break;
				case 1002:
					// onActivityResult treats a request code of 69 as a private-folder result and
					// switches back to mode 1002.
					ChoseAppsActivity.startWithFilter(HideAppsShowActivity.this, hiddenComponents, null, getString(R.string.pref_common_select_application_title), 69);
					break;
				default:
					break;
				}
			};
		});
		// The notify button is shown only for hidden apps. Its dialog's confirm button opens
		// CommonPrefActivity.
		ImageView notifyImageView = (ImageView) findViewById(R.id.hide_app_notify_button);
		switch (requestCode) {
		case 1001:
			notifyImageView.setVisibility(View.VISIBLE);
			notifyImageView.setOnClickListener(new ImageView.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(HideAppsShowActivity.this);
					builder.setTitle(R.string.hide_apps_notify_dialog_title);
					builder.setMessage(R.string.hide_apps_notify_dialog_content);
					builder.setPositiveButton(R.string.confirm, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CommonPrefActivity.start(HideAppsShowActivity.this);
						}
					});
					builder.setNegativeButton(R.string.cancel, null);
					builder.show();
				}
			});
			break;
		case 1002:
			notifyImageView.setVisibility(View.GONE);
		default:
			break;
		}
		// Passes false so the view also loads its app items now.
		reloadApps(false);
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
	/**
	 * Rebuilds the parsed list for the current mode and gives it to hideAppsView. loadApps runs
	 * only when showLoadingView is false, so refresh() updates the data without loading items.
	 */
	private void reloadApps(boolean showLoadingView) {
		switch (requestCode) {
		case 1001:
			if (hiddenPackageNames == null)
				hiddenPackageNames = new ArrayList<String>();
			else
				hiddenPackageNames.clear();

			// 解析隐藏的应用列表，生成结构体，更加方便后续处理
			if (hiddenAppsList != null) {
				// Favourites are matched by package name only, so any favourite component keeps
				// its whole package off this list.
				ArrayList<ComponentName> favoriteapplications = null;
				if (Launcher.sFavoriteAppsEnabled)
					favoriteapplications = AppUtils.parseComponentNames(LauncherSettings.getFavoriteApps(this));

				// Empty pieces from a trailing or doubled ';' are skipped. Example: "a;b;;c;" with
				// favourite package b yields [a, c].
				String []rawPackageList = hiddenAppsList.split(";");
				for (int i = 0; i < rawPackageList.length; i++) {
					if (rawPackageList[i] == null ||
							rawPackageList[i].isEmpty())
						continue;

					boolean isFavorite = false;
					if (favoriteapplications != null) {
						for(ComponentName component : favoriteapplications) {
							if (TextUtils.equals(component.getPackageName(), rawPackageList[i])) {
								isFavorite = true;
								break;
							}
						}
					}
					if (!isFavorite)
						hiddenPackageNames.add(rawPackageList[i]);
				}
			}
			if (hideAppsView != null)
				hideAppsView.setHiddenPackages(hiddenPackageNames);
			break;

		case 1002:
			// The whole string is parsed as component names and replaces hiddenComponents, which
			// the edit button later passes to the chooser.
			hiddenComponents = AppUtils.parseComponentNames(hiddenAppsList);
			if (hideAppsView != null)
				hideAppsView.setComponents(hiddenComponents);
			break;
		default:
			break;
		}

		if (hideAppsView != null && !showLoadingView)
			hideAppsView.loadApps();
	}
	/**
	 * Re-parses the current list without calling loadApps.
	 */
	public final void refresh() {
		reloadApps(true);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		// Only RESULT_OK with an intent changes anything; a cancel leaves the stored list alone.
		switch (resultCode) {
		case RESULT_OK:
			if (returnedIntent != null) {
				// Request code 33 carries a list of packages, each joined with a trailing ';'.
				// Example: [a, b] becomes "a;b;", which reloadApps splits back into a and b.
				if (requestCode == 33) {
					this.requestCode = 1001;
					StringBuffer sb = new StringBuffer();
					if (returnedIntent != null) {
						ArrayList<String> apps = returnedIntent.getStringArrayListExtra("intent_key_apps");
						for (String app: apps) 
							sb.append(app).append(";");
					}
					String apps = sb.toString();
					try {
						// A failure to save is printed and ignored, and the screen still shows the
						// new list.
						LauncherSettings.setHiddenApps(this, apps);
					} catch (Exception e) {
						e.printStackTrace();
					}
					setHiddenApps(apps);
				} else if (requestCode == 69) {
					this.requestCode = 1002;
					if (returnedIntent != null) {
						String apps = returnedIntent.getStringExtra("intent_key_apps");
						LauncherSettings.setPrivateFolderApps(this, apps);
						setHiddenApps(apps);
					}
				}
			}
			
			break;
		case RESULT_CANCELED:
			break;
		}
	}

	/**
	 * Replaces the list string, then reloads and calls loadApps.
	 */
	private void setHiddenApps(String appList) {
		hiddenAppsList = appList;
		reloadApps(false);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		Launcher.onChildActivityRestart(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any error while unregistering is ignored.
		if (screenOffReceiver != null) {
			try {
				unregisterReceiver(screenOffReceiver);
			} catch (Exception e) {
				
			}
		}
		// Empties and drops both lists and the view's item list, then removes the view's children
		// without a new layout pass.
		hiddenPackageNames.clear();
		hiddenPackageNames = null;
		hiddenComponents.clear();
		hiddenComponents = null;
		hideAppsView.appItems.clear();
		hideAppsView.appItems = null;
		hideAppsView.removeAllViewsInLayout();
	}
	/**
	 * Records in settings that the screen was opened, then starts it with the given request code.
	 * The lists load only for 1001 or 1002.
	 */
	public static void start(Activity activity, int requestCode) {
		LauncherSettings.setHideAppsOpened(activity, true);
		Intent settingsIntent = new Intent(activity, HideAppsShowActivity.class);
		settingsIntent.putExtra("extra_request_code", requestCode);
		activity.startActivity(settingsIntent);
	}
}
