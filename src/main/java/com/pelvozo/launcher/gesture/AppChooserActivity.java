/*
 * Lets the user pick what a launcher gesture does from three tabbed lists: built-in actions,
 * launchable apps and activities that create shortcuts. The launch mode decides where the choice
 * goes. Mode 0 writes it to shared preferences under the preference key passed in. Modes 3 and 4
 * write it into the up or down slot of the active gesture dialog. Shortcut picks go through a
 * second activity whose result arrives in onActivityResult, and each completed pick ends in
 * applyGestureAndFinish, which updates the workspace's gesture flags for that key and closes the
 * activity.
 */
package com.pelvozo.launcher.gesture;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvozo.launcher.AppInfo;
import com.pelvozo.launcher.BitmapUtils;
import com.pelvozo.launcher.GestureDialog;
import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.LauncherApp;
import com.pelvozo.launcher.LauncherModel;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.Workspace;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AppChooserActivity extends Activity {
	/**
	 * Request code that onActivityResult matches to recognise the shortcut-creation result.
	 */
	private static int REQUEST_SHORTCUT = 1;
	/**
	 * Intent extra names written by startActivityWithExtras and read back in onCreate; the mode
	 * extra defaults to 0 when absent.
	 */
	private static String GESTURE_TYPE_EXTRA = "fling_gesture";
	private static String PREFERENCE_KEY_EXTRA = "preference_key";

	private AppListAdapter actionsAdapter;
	private ListView actionsList;

	private AppListAdapter appsAdapter;
	private ListView appsList;

	private AppListAdapter shortcutsAdapter;
	private ListView shortcutsList;

	private Context context;
	/**
	 * Null when started through startWithMode; applyGestureAndFinish then skips the flag updates
	 * and only finishes.
	 */
	private String preferenceKey;
	/**
	 * 0 saves into preferences, and 3 and 4 target the up and down slots of the active gesture
	 * dialog; any other value saves nothing but still finishes.
	 */
	private int launchMode;

	/**
	 * Uses mode 0, so the choice is persisted under gesturePref.
	 */
	public static void startWithPreference(Activity activity, String gesturePref) {
		startActivityWithExtras(activity, gesturePref, 0);
	}

	/**
	 * No preference key is passed, so for modes 3 and 4 the choice goes only to the active gesture
	 * dialog.
	 */
	public static void startWithMode(Activity activity, int gestureMode) {
		startActivityWithExtras(activity, null, gestureMode);
	}

	private static void startActivityWithExtras(Activity activity, String gesturePref, int gestureMode) {
		Intent i = new Intent(activity, AppChooserActivity.class);
		i.putExtra(GESTURE_TYPE_EXTRA, gestureMode);
		if (gesturePref != null) {
			i.putExtra(AppChooserActivity.PREFERENCE_KEY_EXTRA, gesturePref);
		}
		activity.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		launchMode = this.getIntent().getIntExtra(GESTURE_TYPE_EXTRA, 0);
		preferenceKey = this.getIntent().getStringExtra(PREFERENCE_KEY_EXTRA);

		View content = LayoutInflater.from(context).inflate(R.layout.dialog_app_chooser, null);
		ViewGroup tabs = (ViewGroup) content.findViewById(R.id.dialog_tabs);
		ViewPager pager = (ViewPager) content.findViewById(R.id.pager);
		// A 16 dp gap between pager pages, converted to pixels for the current screen density.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		DialogTabsAdapter adapter = new DialogTabsAdapter(context, tabs, pager);
		adapter.addTab(R.string.shortcut_kk_actions, R.id.kk_shortcuts_list);
		adapter.addTab(R.string.group_applications, R.id.apps_list);
		adapter.addTab(R.string.group_shortcuts, R.id.shortcuts_list);

		actionsList = (ListView) content.findViewById(R.id.kk_shortcuts_list);
		actionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int action = 0;
				boolean notDefaultAction = true;
				// Position 0 with id -1 is the adapter's default header row: it stores action 0
				// and passes false, so applyGestureAndFinish recomputes the flag from stored
				// settings instead of forcing it on.
				if (id == -1 && position == 0) {
					notDefaultAction = false;
					action = 0;
				} else {
					// Subtracts one for the header row; e.g. position 1 maps to items[0], the
					// first built-in action.
					AppInfo info = actionsAdapter.items.get(position - (actionsAdapter.hasActionHeader ? 1 : 0));
					action = info.action;
					if (action == -1)
						return;
				}
				switch (launchMode) {
				case 0:
					// The action code is stored as its decimal string, e.g. "4", and commit writes
					// it before the activity finishes.
					PreferenceManager.getDefaultSharedPreferences(context).edit().putString(preferenceKey, "" + action).commit();
					break;
				case 3:
				case 4:
					// Updates the dialog slot without touching preferences; appcut, shortcut URI
					// and label are null, so the slot's name and URI become the placeholder string
					// and its label is refreshed from the action.
					applyShortcutToGesture(Workspace.GestureDialogHolder.activeDialog, action, null, null, null, launchMode);
					break;
				}
				applyGestureAndFinish(notDefaultAction);
			}
		});

		appsList = (ListView) content.findViewById(R.id.apps_list);
		appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppInfo info = appsAdapter.items.get(position - (appsAdapter.hasActionHeader ? 1 : 0));
				StringBuffer sb = new StringBuffer();
				if (info != null) {
					// Encoded as package;class;title; with a trailing separator, e.g. pkg,
					// pkg.Main and Mail give "pkg;pkg.Main;Mail;".
					sb.append(info.componentName.getPackageName()).append(";").append(info.componentName.getClassName()).append(";").append(info.title).append(";");
				}
				String appcut = sb.toString();
				if (appcut == "") {
					Toast.makeText(context, R.string.pre_more_notification_unsave, Toast.LENGTH_SHORT).show();
				} else if (appcut != null) {
					switch (launchMode) {
					case 0:
						// Stores action code 6 under the key and the encoded app under the key
						// plus "_string", so readers need both entries.
						PreferenceManager.getDefaultSharedPreferences(context).edit().putString(preferenceKey, "6").commit();
						LauncherSettings.saveStringValue(context, appcut, preferenceKey + "_string");
						Toast.makeText(context, R.string.pre_more_notification_save, Toast.LENGTH_SHORT).show();
						break;
					case 3:
					case 4:
						// Action 6, with the encoded app as the slot name and the app title as its
						// label.
						applyShortcutToGesture(Workspace.GestureDialogHolder.activeDialog, 6, appcut, null, info.title, launchMode);
						break;
					}
					applyGestureAndFinish(true);
				}
			}
		});

		shortcutsList = (ListView) content.findViewById(R.id.shortcuts_list);
		shortcutsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the item's shortcut-creation activity; the built shortcut returns to
				// onActivityResult under REQUEST_SHORTCUT, which saves it and finishes.
				startActivityForResult(shortcutsAdapter.createIntentForItem(position), REQUEST_SHORTCUT);
			}
		});

		// Actions get a default header row, apps come from the model's launcher apps, and
		// shortcuts from a package-manager query for ACTION_CREATE_SHORTCUT.
		if (actionsAdapter == null && appsAdapter == null && shortcutsAdapter == null) {
			actionsAdapter = new AppListAdapter(null, true, false);
			appsAdapter = new AppListAdapter(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), false, true);
			shortcutsAdapter = new AppListAdapter(new Intent(Intent.ACTION_CREATE_SHORTCUT).addCategory(Intent.CATEGORY_DEFAULT), false, false);
		}
		if (actionsAdapter != null && actionsList != null && appsAdapter != null && appsList != null && shortcutsAdapter != null && shortcutsList != null) {
			actionsList.setAdapter(actionsAdapter);
			appsList.setAdapter(appsAdapter);
			shortcutsList.setAdapter(shortcutsAdapter);
		}

		setContentView(content);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired analytics session calls in onResume and onPause.
		com.umeng.analytics.MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
	/**
	 * true forces the gesture family's flag on; false (the default row was chosen) recomputes it
	 * from the stored action, where a nonzero action means enabled, and turns double tap off.
	 */
	private final void applyGestureAndFinish(boolean inDirectMode) {
		if (preferenceKey != null) {
			if (inDirectMode) {
				// Up and down swipes share one flag, as do the pinch, two-finger and rotate pairs,
				// so choosing either direction enables the pair.
				if (preferenceKey.equals("pref_guesture_swipe_down") || preferenceKey.equals("pref_guesture_swipe_up")) {
					Workspace.swipeGestureEnabled = true;
				} else if (preferenceKey.equals("pref_guesture_pinch_in") || preferenceKey.equals("pref_guesture_pinch_out")) {
					Workspace.pinchGestureEnabled = true;
				} else if (preferenceKey.equals("pref_guesture_desktop_double_tap")) {
					Workspace.doubleTapGestureEnabled = true;
				} else if (preferenceKey.equals("pref_guesture_two_fingers_up") || preferenceKey.equals("pref_guesture_two_fingers_down")) {
					Workspace.twoFingerSwipeGestureEnabled = true;
				} else if (preferenceKey.equals("pref_guesture_two_fingers_rotate_ccw") || preferenceKey.equals("pref_guesture_two_fingers_rotate_cw")) {
					Workspace.rotateGestureEnabled = true;
				}
			} else {
				// Each recompute reads only the direction being edited, so the shared flag follows
				// that direction's stored action.
				if (preferenceKey.equals("pref_guesture_swipe_down")) {
					Workspace.swipeGestureEnabled = (LauncherSettings.getSwipeDownAction(context) != 0) ? true : false;
				} else if (preferenceKey.equals("pref_guesture_swipe_up")) {
					Workspace.swipeGestureEnabled = (LauncherSettings.getSwipeUpAction(context) != 0) ? true : false;
				} else if (preferenceKey.equals("pref_guesture_pinch_in")) {
					Workspace.pinchGestureEnabled = (LauncherSettings.getPinchInAction(context) != 0) ? true : false;
				} else if (preferenceKey.equals("pref_guesture_pinch_out")) {
					Workspace.pinchGestureEnabled = (LauncherSettings.getPinchOutAction(context) != 0) ? true : false;
				} else if (preferenceKey.equals("pref_guesture_desktop_double_tap")) {
					Workspace.doubleTapGestureEnabled = false;
				} else if (preferenceKey.equals("pref_guesture_two_fingers_up")) {
					Workspace.twoFingerSwipeGestureEnabled = (LauncherSettings.getTwoFingersUpAction(context) != 0) ? true : false;
				} else if (preferenceKey.equals("pref_guesture_two_fingers_down")) {
					Workspace.twoFingerSwipeGestureEnabled = (LauncherSettings.getTwoFingersDownAction(context) != 0) ? true : false;
				} else if (preferenceKey.equals("pref_guesture_two_fingers_rotate_ccw")) {
					Workspace.rotateGestureEnabled = (LauncherSettings.getRotateCcwAction(context) != 0) ? true : false;
				} else if (preferenceKey.equals("pref_guesture_two_fingers_rotate_cw")) {
					Workspace.rotateGestureEnabled = (LauncherSettings.getRotateCwAction(context) != 0) ? true : false;
				}
			}
		}
		// Finishes whether or not a preference key was given.
		finish();
	}
	/**
	 * Choosing 14 logs an event. The broadcast goes out only when the slot being set (up for mode
	 * 3, down for mode 4) held 14 and differs from the new action.
	 */
	private void applyShortcutToGesture(GestureDialog mGestureDialog, int action, String appcut, String shourcut, CharSequence label, int launchMode2) {
		switch (action) {
		case 14:
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "save_gesture_open_cover_widget");
			com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "LongClickMenu", map);
			break;
		default:
			if ((launchMode2 == 4 ? mGestureDialog.swipeDownAction : mGestureDialog.swipeUpAction) == 14 && action != 14) {
				// The broadcast carries the dialog's component under extra_widget_componentname
				// and is skipped when that component is null.
				ComponentName cname = mGestureDialog.getComponent();
				if (cname != null) {
					Intent intent = new Intent("com.pelvozo.launcher.ACTION_GESTURE_COVER_WIDGET_EVENT");
					intent.putExtra("extra_widget_componentname", cname);
					sendBroadcast(intent);
				}
			}
			break;
		}
		// Mode 3 fills the up slot and mode 4 the down slot; a missing name or URI becomes the
		// literal "null_string", and without a label the slot text comes from the action through
		// updateUpAction or updateDownAction.
		switch (launchMode2) {
		case 3:
			mGestureDialog.swipeUpAction = action;
			if (appcut != null) {
				mGestureDialog.swipeUpName = appcut;
			} else {
				mGestureDialog.swipeUpName = "null_string";
			}
			if (shourcut != null) {
				mGestureDialog.swipeUpUri = shourcut;
			} else {
				mGestureDialog.swipeUpUri = "null_string";
			}
			if (label != null) {
				mGestureDialog.setUpLabel(label);
			} else {
				mGestureDialog.updateUpAction(action);
			}
			break;
		case 4:
			mGestureDialog.swipeDownAction = action;
			if (appcut != null) {
				mGestureDialog.swipeDownName = appcut;
			} else {
				mGestureDialog.swipeDownName = "null_string";
			}
			if (shourcut != null) {
				mGestureDialog.swipeDownUri = shourcut;
			} else {
				mGestureDialog.swipeDownUri = "null_string";
			}
			if (label != null) {
				mGestureDialog.setDownLabel(label);
			} else {
				mGestureDialog.updateDownAction(action);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or other results leave the chooser open for another pick.
		if (requestCode == REQUEST_SHORTCUT && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Intent shortcutIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
				if (shortcutIntent != null) {
					// The shortcut name travels inside the intent so it survives in the URI string
					// made by toURI.
					shortcutIntent.putExtra("shortcut_extra_name", name);
					switch (launchMode) {
					case 0:
						// Mode 0 stores the shortcut URI and action code 7 through
						// LauncherSettings under the preference key.
						LauncherSettings.setGestureShortcutUri(context, preferenceKey, shortcutIntent.toURI());
						LauncherSettings.setGestureAction(context, preferenceKey, "7");
						break;
					case 3:
					case 4:
						// Action 7, with the shortcut URI as the slot URI and its name as the
						// label.
						applyShortcutToGesture(Workspace.GestureDialogHolder.activeDialog, 7, null, shortcutIntent.toURI(), name, launchMode);
						break;
					}
				}
			}
			// Runs even when data or its shortcut intent is null, so an empty result still closes
			// the chooser with the flag forced on.
			applyGestureAndFinish(true);
		}
	}

	/**
	 * Backs all three lists. With the header flag, row 0 is a synthetic default entry and every
	 * other position maps to items[position - 1]; without it positions map one to one.
	 */
	private final class AppListAdapter extends BaseAdapter {
		PackageManager packageManager;
		ArrayList<AppInfo> items;
		Intent launchIntent;
		boolean hasActionHeader;

		private AppListAdapter(Intent intent, boolean actionHeader, boolean useLauncherActivities) {
			launchIntent = intent;
			packageManager = context.getPackageManager();
			hasActionHeader = actionHeader;
			items = new ArrayList<AppInfo>();
			if (!hasActionHeader) {
				if (!useLauncherActivities) {
					// Lists the activities answering the intent and sorts them by label text with
					// String.compareTo, so capitals sort before lowercase.
					List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
					for (ResolveInfo info : infos) {
						AppInfo aInfo = new AppInfo();
						aInfo.iconBitmap = BitmapUtils.createIconBitmap(info.loadIcon(packageManager), context);
						aInfo.title = info.loadLabel(packageManager);
						aInfo.componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
						items.add(aInfo);
					}
					Collections.sort(items, new Comparator() {
						@Override
						public final int compare(Object o1, Object o2) {
							AppInfo left = (AppInfo) o1;
							AppInfo right = (AppInfo) o2;
							return left.title.toString().compareTo(right.title.toString());
						}
					});
				} else {
					// Launcher apps come from the model's all-apps data, passed through
					// Launcher.processAppList and sorted with the model's name comparator.
					items = (ArrayList<AppInfo>) LauncherApp.getInstance().getModel().allApps.data.clone();
					Launcher.processAppList(context, items);
					Collections.sort(items, LauncherModel.getAppNameComparator());
				}
			} else {
				// API 16 and up use a different label string for the same action 14.
				if (Build.VERSION.SDK_INT >= 16) {
					addAction(R.drawable.kk_action_open_cover_widget, R.string.kk_action_open_cover_widget, 14);
				} else {
					addAction(R.drawable.kk_action_open_cover_widget, R.string.kk_action_open_cover_widget_4_0, 14);
				}
				// Display order follows the addAction calls; the numbers are the action codes
				// later saved or set on the dialog.
				addAction(R.drawable.all_apps_button_icon, R.string.shortcut_appdrawer, 4);
				addAction(R.drawable.kk_action_system_setting, R.string.shortcut_system_settings, 2);
				addAction(R.drawable.kk_action_edit_mode, R.string.shortcut_edit_mode, 8);
				addAction(R.drawable.kk_action_toggle_notification_bar, R.string.shortcut_toggle_notificationbar, 10);
				addAction(R.drawable.kk_action_expand_notification_bar, R.string.shortcut_expand_notificationbar, 1);
				addAction(R.drawable.kk_action_recent_apps, R.string.shortcut_recent_apps, 9);
				addAction(R.drawable.kk_action_default_screen, R.string.shortcut_default_page, 5);
				addAction(R.drawable.kk_action_search, R.string.shortcut_search, 11);
				addAction(R.drawable.kk_action_voice, R.string.shortcut_voice, 12);
				addAction(R.drawable.kk_action_menu, R.string.shortcut_kk_menu, 13);
				addAction(R.mipmap.kk_setting, R.string.shortcut_settings, 3);
			}
		}
		private void addAction(int drawable, int strId, int action) {
			AppInfo info = new AppInfo();
			info.iconBitmap = BitmapUtils.createIconBitmap(context.getResources().getDrawable(drawable), context);
			info.title = context.getResources().getString(strId);
			info.action = action;
			items.add(info);
		}

		@Override
		public final int getCount() {
			// One extra row for the header; e.g. the 12 actions give 13 rows.
			return items.size() + (hasActionHeader ? 1 : 0);
		}

		@Override
		public final Object getItem(int position) {
			if (hasActionHeader && position == 0)
				return null;
			else {
				return items.get(position - (hasActionHeader ? 1 : 0));
			}
		}

		/**
		 * new Intent(launchIntent) copies the base intent, so each item gets its own intent with
		 * its component set; the header row yields null.
		 */
		public final Intent createIntentForItem(int position) {
			if (hasActionHeader && position == 0)
				return null;
			else {
				return new Intent(launchIntent).setComponent(items.get(position - (hasActionHeader ? 1 : 0)).componentName);
			}
		}

		@Override
		public final long getItemId(int position) {
			// -1 marks the header row, which the actions click handler checks together with
			// position 0.
			if (hasActionHeader && position == 0) {
				return -1;
			} else {
				try {
					return (items.get(position - (hasActionHeader ? 1 : 0))).componentName.hashCode();
				} catch (Exception e) {
					return position;
				}
			}
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the list passes one in.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_intent, parent, false);
			}
			// The header row shows the default-action label and clears any icon left from a
			// recycled row.
			if (hasActionHeader && position == 0) {
				((TextView) convertView.findViewById(android.R.id.text1)).setText(getString(R.string.pref_guesture_action_default));
				((ImageView) convertView.findViewById(android.R.id.icon)).setImageDrawable(null);
			} else {
				AppInfo info = items.get(position - (hasActionHeader ? 1 : 0));
				((TextView) convertView.findViewById(android.R.id.text1)).setText(info.title);
				((ImageView) convertView.findViewById(android.R.id.icon)).setImageDrawable(new BitmapDrawable(info.iconBitmap));
			}
			return convertView;
		}
	}
}
