/*
 * Shows a settings screen that maps desktop gestures and a long press on the menu button to
 * launcher actions, and offers two checkboxes that turn the screen off by the home button or by a
 * desktop double tap. onCreate inflates the preference XML and attaches click listeners that pass
 * each click to LauncherSetting helpers. It also styles several entries as pro items when
 * AppUtils.hasKey finds no premium key. Both screen-off checkboxes depend on one device-admin
 * component. Checking either one asks the system to add that admin, and the box is only ticked in
 * onActivityResult once the request succeeds. Unchecking the last one removes the admin. Action
 * summaries are rebuilt in onCreate and again on every resume.
 */
package com.pelvozo.launcher.setting.pref;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.pelvozo.launcher.DeviceAdminHomeButtonReceiver;
import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class GestureAndButtonsPrefActivity extends PreferenceActivity {
	private Preference swipeDownPref;
	private Preference swipeUpPref;
	private Preference pinchInPref;
	private Preference pinchOutPref;
	private Preference desktopDoubleTapPref;
	private Preference longPressMenuPref;
	private Preference twoFingersUpPref;
	private Preference twoFingersDownPref;
	private Preference twoFingersRotateCcwPref;
	private Preference twoFingersRotateCwPref;
	/**
	 * These two checkboxes are kept package-visible, and each one's listener reads the other's
	 * checked state to decide whether the shared device admin may be removed.
	 */
	CheckBoxPreference homeButtonOffScreenPref;
	CheckBoxPreference desktopDoubleTapOffScreenPref;
	
	/**
	 * Set once in onCreate and never changed afterwards. It controls whether entries get the pro
	 * layout, whether their action summaries are filled in, and whether onPreferenceTreeClick
	 * forwards their clicks to the pro handler.
	 */
	private boolean premiumUnlocked = false;
	/**
	 * Holds the admin receiver's component while an activation is pending or active. The removal
	 * path sets it back to null.
	 */
	private ComponentName mDeviceAdminComponent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_gesture_and_buttons);

		homeButtonOffScreenPref = (CheckBoxPreference) findPreference("pref_guesture_home_button_to_turn_off_screen");
		if (homeButtonOffScreenPref != null) homeButtonOffScreenPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				LauncherSetting.handlePreferenceClick(preference);

				// When the listener runs, the checkbox has already toggled, so a checked state
				// here means the user has just switched the option on.
				if (homeButtonOffScreenPref.isChecked()){
					new AlertDialog.Builder(GestureAndButtonsPrefActivity.this).setTitle(R.string.notice)
						.setMessage(R.string.pref_guesture_home_button_to_turn_off_screen_dialog_msg)
						.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setDeviceAdminActive(GestureAndButtonsPrefActivity.this, true, 3101);
							}
						})
						.show();
					// The box is unticked at once, while the dialog is still open. It only becomes
					// ticked again in onActivityResult when request 3101 returns RESULT_OK, so the
					// option does not show as on without admin rights.
					homeButtonOffScreenPref.setChecked(false);
				}else{
					// The admin is removed only when the double-tap option is also off, because
					// both screen-off options rely on the same admin component.
					if (!desktopDoubleTapOffScreenPref.isChecked()){
						deactivateDeviceAdmin(GestureAndButtonsPrefActivity.this);
					}
				}

				// Returning false does not consume the click, so onPreferenceTreeClick below still
				// runs for this preference.
				return false;
			}
		});

		desktopDoubleTapOffScreenPref = (CheckBoxPreference) findPreference("pref_guesture_desktop_double_tap_to_turn_off_screen");
		if (desktopDoubleTapOffScreenPref != null) desktopDoubleTapOffScreenPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				LauncherSetting.handlePreferenceClick(preference);
				// This mirrors the home-button listener and uses request code 3102. Turning this
				// option off removes the admin only when the home-button option is also off.
				if (desktopDoubleTapOffScreenPref.isChecked()){
					new AlertDialog.Builder(GestureAndButtonsPrefActivity.this).setTitle(R.string.notice)
						.setMessage(R.string.pref_guesture_home_button_to_turn_off_screen_dialog_msg)
						.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setDeviceAdminActive(GestureAndButtonsPrefActivity.this, true, 3102);
							}
						})
						.show();
					desktopDoubleTapOffScreenPref.setChecked(false);
				}else{
					if (!homeButtonOffScreenPref.isChecked()){
						deactivateDeviceAdmin(GestureAndButtonsPrefActivity.this);
					}
				}
				return false;
			}
		});

		// Each gesture entry first gets the shared click bookkeeping and then the gesture handler,
		// which receives this activity as its context. Every listener returns false so the
		// tree-click path also runs.
		swipeDownPref = findPreference("pref_guesture_swipe_down");
		if (swipeDownPref != null) swipeDownPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				LauncherSetting.handlePreferenceClick(preference);
				LauncherSetting.handleGesturePreferenceClick(GestureAndButtonsPrefActivity.this, preference);
				return false;
			}
		});

		swipeUpPref = findPreference("pref_guesture_swipe_up");
		if (swipeUpPref != null) swipeUpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				LauncherSetting.handlePreferenceClick(preference);
				LauncherSetting.handleGesturePreferenceClick(GestureAndButtonsPrefActivity.this, preference);
				return false;
			}
		});

		pinchInPref = findPreference("pref_guesture_pinch_in");
		if (pinchInPref != null) pinchInPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				LauncherSetting.handlePreferenceClick(preference);
				LauncherSetting.handleGesturePreferenceClick(GestureAndButtonsPrefActivity.this, preference);
				return false;
			}
		});

		pinchOutPref = findPreference("pref_guesture_pinch_out");
		if (pinchOutPref != null) pinchOutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				LauncherSetting.handlePreferenceClick(preference);
				LauncherSetting.handleGesturePreferenceClick(GestureAndButtonsPrefActivity.this, preference);
				return false;
			}
		});

		desktopDoubleTapPref = findPreference("pref_guesture_desktop_double_tap");
		if (desktopDoubleTapPref != null) desktopDoubleTapPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				LauncherSetting.handlePreferenceClick(preference);
				LauncherSetting.handleGesturePreferenceClick(GestureAndButtonsPrefActivity.this, preference);
				return false;
			}
		});

		twoFingersUpPref = findPreference("pref_guesture_two_fingers_up");
		if (twoFingersUpPref != null) twoFingersUpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				LauncherSetting.handlePreferenceClick(preference);
				LauncherSetting.handleGesturePreferenceClick(GestureAndButtonsPrefActivity.this, preference);
				return false;
			}
		});

		twoFingersDownPref = findPreference("pref_guesture_two_fingers_down");
		if (twoFingersDownPref != null) twoFingersDownPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				LauncherSetting.handlePreferenceClick(preference);
				LauncherSetting.handleGesturePreferenceClick(GestureAndButtonsPrefActivity.this, preference);
				return false;
			}
		});

		twoFingersRotateCcwPref = findPreference("pref_guesture_two_fingers_rotate_ccw");
		if (twoFingersRotateCcwPref != null) twoFingersRotateCcwPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				LauncherSetting.handlePreferenceClick(preference);
				LauncherSetting.handleGesturePreferenceClick(GestureAndButtonsPrefActivity.this, preference);
				return false;
			}
		});

		twoFingersRotateCwPref = findPreference("pref_guesture_two_fingers_rotate_cw");
		if (twoFingersRotateCwPref != null) twoFingersRotateCwPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				LauncherSetting.handlePreferenceClick(preference);
				LauncherSetting.handleGesturePreferenceClick(GestureAndButtonsPrefActivity.this, preference);
				return false;
			}
		});

		// This entry is never switched to the pro layout and its summary is always refreshed, so
		// it stays available without the premium key.
		longPressMenuPref = (Preference) findPreference("pref_guesture_long_press_menu_button");
		if (longPressMenuPref != null) longPressMenuPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				LauncherSetting.handlePreferenceClick(preference);
				LauncherSetting.handleGesturePreferenceClick(GestureAndButtonsPrefActivity.this, preference);
				return false;
			}
		});

		// The two strings are passed to AppUtils.hasKey as given, and the result decides
		// premiumUnlocked for the whole lifetime of this activity.
		this.premiumUnlocked = AppUtils.hasKey(this, "com.pelvozo.launcher.prokey", "com.pelvozo.launcher.PREMIUN_KEY");

		if (!premiumUnlocked){
			// The home-button option has its own unlock path. If it is already unlocked, nothing
			// is done. If it can be unlocked now, it is unlocked. Otherwise it gets the pro
			// layout. The entries below become pro items whenever premium is missing, whatever
			// this branch decides.
			if (LauncherSettings.isHomeButtonTurnOffUnlocked(this)){
				// nothing to lock
			}else if (LauncherSettings.canUnlockHomeButtonTurnOff(this)){
				LauncherSettings.unlockHomeButtonTurnOff(this);
			}else{
				homeButtonOffScreenPref.setLayoutResource(R.layout.preference_layout_pro);
				LauncherSetting.setupProPreference(this, homeButtonOffScreenPref);
			}
			desktopDoubleTapOffScreenPref.setLayoutResource(R.layout.preference_layout_pro);
			LauncherSetting.setupProPreference(this, desktopDoubleTapOffScreenPref);

			pinchInPref.setLayoutResource(R.layout.preference_layout_pro);
			LauncherSetting.setupProPreference(this, pinchInPref);
			pinchOutPref.setLayoutResource(R.layout.preference_layout_pro);
			LauncherSetting.setupProPreference(this, pinchOutPref);
			desktopDoubleTapPref.setLayoutResource(R.layout.preference_layout_pro);
			LauncherSetting.setupProPreference(this, desktopDoubleTapPref);
			twoFingersUpPref.setLayoutResource(R.layout.preference_layout_pro);
			LauncherSetting.setupProPreference(this, twoFingersUpPref);
			twoFingersDownPref.setLayoutResource(R.layout.preference_layout_pro);
			LauncherSetting.setupProPreference(this, twoFingersDownPref);
			twoFingersRotateCcwPref.setLayoutResource(R.layout.preference_layout_pro);
			LauncherSetting.setupProPreference(this, twoFingersRotateCcwPref);
			twoFingersRotateCwPref.setLayoutResource(R.layout.preference_layout_pro);
			LauncherSetting.setupProPreference(this, twoFingersRotateCwPref);
		}

		// This runs after the pro layouts are applied, and the summaries of pro entries are filled
		// in only when premiumUnlocked is true.
		updateActionSummaries();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics session is paused here and resumed in onResume, so the two calls stay
		// paired across the activity's lifecycle.
		MobclickAgent.onPause(this);
	}

	@Deprecated
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// This is reached for every preference after its own listener returns false. With premium,
		// the nine pro-capable entries are also passed by key to the pro click handler. Swipe up,
		// swipe down and the menu long press are not in that set.
		LauncherSetting.handlePreferenceTreeClick(preference);
		if (premiumUnlocked){
			if (preference == homeButtonOffScreenPref || preference == desktopDoubleTapOffScreenPref ||
				preference == pinchInPref || preference == pinchOutPref || 
				preference == desktopDoubleTapPref ||
				preference == twoFingersUpPref || preference == twoFingersDownPref ||
				preference == twoFingersRotateCcwPref || preference == twoFingersRotateCwPref){
				LauncherSetting.handleProPreferenceClick(preference.getKey(), preference.getContext());
			}
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Summaries are rebuilt on every resume, not only in onCreate, so an action saved while
		// another screen was in front shows up when the user comes back.
		updateActionSummaries();
		MobclickAgent.onResume(this);
	}

	private void updateActionSummaries() {
		// One array of action titles is shared by every call. Entries behind the premium check are
		// skipped while premium is missing, so their summaries stay as they already were.
		String[] actionTitles = getResources().getStringArray(R.array.pref_guesture_action_entries);
		if (swipeDownPref != null) LauncherSetting.updateActionSummary(this, LauncherSettings.getSwipeDownAction(this), "pref_guesture_swipe_down_string", swipeDownPref, actionTitles);
		if (swipeUpPref != null) LauncherSetting.updateActionSummary(this, LauncherSettings.getSwipeUpAction(this), "pref_guesture_swipe_up_string", swipeUpPref, actionTitles);
		if (premiumUnlocked && pinchInPref  != null) LauncherSetting.updateActionSummary(this, LauncherSettings.getPinchInAction(this), "pref_guesture_pinch_in_string", pinchInPref, actionTitles);
		if (premiumUnlocked && pinchOutPref  != null) LauncherSetting.updateActionSummary(this, LauncherSettings.getPinchOutAction(this), "pref_guesture_pinch_out_string", pinchOutPref, actionTitles);
		if (premiumUnlocked && desktopDoubleTapPref  != null) LauncherSetting.updateActionSummary(this, LauncherSettings.getDesktopDoubleTapAction(this), "pref_guesture_desktop_double_tap_string", desktopDoubleTapPref, actionTitles);
		if (longPressMenuPref != null) LauncherSetting.updateActionSummary(this, LauncherSettings.getLongPressMenuButtonAction(this), "pref_guesture_long_press_menu_button_string", longPressMenuPref, actionTitles);
		if (premiumUnlocked && twoFingersUpPref  != null) LauncherSetting.updateActionSummary(this, LauncherSettings.getTwoFingersUpAction(this), "pref_guesture_two_fingers_up_string", twoFingersUpPref, actionTitles);
		if (premiumUnlocked && twoFingersDownPref  != null) LauncherSetting.updateActionSummary(this, LauncherSettings.getTwoFingersDownAction(this), "pref_guesture_two_fingers_down_string", twoFingersDownPref, actionTitles);
		if (premiumUnlocked && twoFingersRotateCcwPref  != null) LauncherSetting.updateActionSummary(this, LauncherSettings.getTwoFingersRotateCcwAction(this), "pref_guesture_two_fingers_rotate_ccw_string", twoFingersRotateCcwPref, actionTitles);
		if (premiumUnlocked && twoFingersRotateCwPref  != null) LauncherSetting.updateActionSummary(this, LauncherSettings.getTwoFingersRotateCwAction(this), "pref_guesture_two_fingers_rotate_cw_string", twoFingersRotateCwPref, actionTitles);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request codes match the ones passed by the two checkbox dialogs. A result other than
		// RESULT_OK leaves the box unticked, and any other request code is ignored.
		switch (requestCode) {
		case 3101:
			if (resultCode == RESULT_OK) {
				homeButtonOffScreenPref.setChecked(true);
			}
			break;

		case 3102:
			if (resultCode == RESULT_OK) {
				desktopDoubleTapOffScreenPref.setChecked(true);
			}
			break;
		}
	}

	/**
	 * This flag is cleared when removal of the admin starts and set back to true one second later.
	 * An activation request made during that second is dropped without any message.
	 */
	private boolean admin_request_allowed = true;

	/**
	 * Removal ignores the request code, so -1 is passed only to fill the parameter.
	 */
	final synchronized void deactivateDeviceAdmin(Context context){
		setDeviceAdminActive(context, false, -1);
	}
	/**
	 * Both paths are synchronized on the activity. For activation, the context must be an Activity
	 * because the result comes back through onActivityResult. Any exception is swallowed, which
	 * leaves the checkbox unticked.
	 */
	final synchronized void setDeviceAdminActive(Context context, boolean active, int requestCode) {
		if (active){
			try{
				if (admin_request_allowed){
					//activate device administration
					mDeviceAdminComponent = new ComponentName(context.getApplicationContext(), DeviceAdminHomeButtonReceiver.class);
					Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminComponent);
					((Activity)context).startActivityForResult(intent, requestCode);
				}
			}catch(Exception e){
				//ignore
			}
		}else{
			try{
				admin_request_allowed = false;
				// Null when no activation was requested in this activity instance. The same
				// component is then rebuilt so that an admin added earlier is still removed.
				if (mDeviceAdminComponent == null){
					// Rebuilding the component here means an admin added in an earlier instance of
					// this screen can still be removed.
					mDeviceAdminComponent = new ComponentName(context.getApplicationContext(), DeviceAdminHomeButtonReceiver.class);
				}
				if (mDeviceAdminComponent != null){
					DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
					// removeActiveAdmin is called before the component is cleared, and the stored
					// device-admin setting is only updated later in the delayed task.
					devicePolicyManager.removeActiveAdmin(mDeviceAdminComponent);
				}
				mDeviceAdminComponent = null;

				// The Handler is created on the calling thread, which is the UI thread when a
				// checkbox listener calls this. After 1000 ms it allows activation requests again
				// and records the device admin as disabled in LauncherSettings.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						admin_request_allowed = true;
						LauncherSettings.setDeviceAdminEnabled(GestureAndButtonsPrefActivity.this, Boolean.valueOf(false));
					}}, 1000);
			}catch(Exception e){
				//ignore
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Once the activity is destroyed, it drops its references to every preference object it
		// looked up in onCreate.
		swipeDownPref = null;
		swipeUpPref = null;
		pinchInPref = null;
		pinchOutPref = null;
		desktopDoubleTapPref = null;
		longPressMenuPref = null;
		twoFingersUpPref = null;
		twoFingersDownPref = null;
		twoFingersRotateCcwPref = null;
		twoFingersRotateCwPref = null;
		homeButtonOffScreenPref = null;
		desktopDoubleTapOffScreenPref = null;
	}

	/**
	 * Starts this screen from any context and then logs a "StartPrefActivity" analytics event
	 * tagged with this activity's type. The event is sent right after startActivity returns.
	 */
	public static void launchSettings(Context context) {
		context.startActivity(new Intent(context, GestureAndButtonsPrefActivity.class));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "GestureAndButtonsPrefActivity");
		MobclickAgent.onEvent(context, "StartPrefActivity", map);
	}
}
