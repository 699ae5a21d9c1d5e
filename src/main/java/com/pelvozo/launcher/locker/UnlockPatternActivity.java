/*
 * Shows a pattern-entry screen whose icon and title depend on an integer request code taken from
 * the launching intent. The drawn pattern is encoded through ChooseLockPattern.patternToString and
 * compared with the unlock pattern that onCreate loads from LauncherSettings. On a match, code
 * 1103 starts the app named in the intent, and the other known codes report RESULT_OK to the
 * caller. A mismatch shows a toast, and either outcome finishes the screen. startUnlock builds the
 * intent this activity reads, and onDestroy ends the whole process.
 */
package com.pelvozo.launcher.locker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class UnlockPatternActivity extends Activity {

	protected LockPatternView patternView;
	/**
	 * Read once in onCreate; a pattern changed elsewhere while this screen is open is not picked
	 * up.
	 */
	private String savedPattern;
	/**
	 * Read again on a successful unlock to choose between returning a result and launching the
	 * component.
	 */
	private int requestCode;
	/**
	 * Set only for request code 1103; for every other code it stays null, which launchComponent
	 * treats as nothing to start.
	 */
	private ComponentName component;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unlock_pattren_activity_layout);
		ImageView titleIcon = (ImageView) findViewById(R.id.titleIcon);
		TextView titleText = (TextView) findViewById(R.id.titleText);
        TextView messageText = (TextView) findViewById(R.id.messageText);
        // Defaults to 1100 when no code is passed. 1100 matches no case here or in the listener,
        // so the views keep their layout defaults and a correct pattern finishes without calling
        // setResult.
        requestCode = getIntent().getIntExtra("extra_requestcode_tag", 1100);
        switch (requestCode) {
        case 1101:
            titleIcon.setImageResource(R.drawable.setting_security_and_privacy);
            titleText.setText(R.string.hide_apps_show_title);
            messageText.setText(R.string.unlock_draw_pattern);
            break;
        case 1102:
            titleIcon.setImageResource(R.drawable.setting_security_and_privacy);
            titleText.setText(R.string.pref_common_security_and_privacy_title);
            messageText.setText(R.string.unlock_draw_pattern);
            break;
        case 1103:
            String componentName = getIntent().getStringExtra("extra_componentname");
            // Parses the package/class string written by startUnlock; the lookup below turns its
            // package into the target app's icon and label.
            component = ComponentName.unflattenFromString(componentName);
            PackageManager pckMgr = getPackageManager();
            try {
                ApplicationInfo app = pckMgr.getApplicationInfo(component.getPackageName(), 0);
                Drawable appIcon = pckMgr.getApplicationIcon(app);
                String appName = pckMgr.getApplicationLabel(app).toString();
                titleIcon.setImageDrawable(appIcon);
                titleText.setText(appName);
                messageText.setText(R.string.unlock_draw_pattern);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case 1104:
            Bundle bundle = getIntent().getBundleExtra("extra_bundle");
            // startUnlock always attaches this bundle, so it is present here, but the bitmap
            // inside it may be null.
            Bitmap privateFolderIcon = bundle.getParcelable("extra_icon_bitmap");
            titleIcon.setImageBitmap(privateFolderIcon);
            titleText.setText(R.string.editmode_private_folder_title);
            messageText.setText(R.string.unlock_draw_pattern);
            break;
        case 1105:
            titleIcon.setImageResource(R.drawable.kk_guest_mode_on);
            titleText.setText(R.string.guest_mode_enter);
            titleText.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
            messageText.setText(R.string.unlock_draw_pattern);
            break;
        case 1106:
            titleIcon.setImageResource(R.drawable.kk_guest_mode_off);
            titleText.setText(R.string.guest_mode_exit);
            titleText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            messageText.setText(R.string.unlock_draw_pattern);
            break;
        }
		patternView = (LockPatternView) findViewById(R.id.unlockPattern);
		// Turns off framework state saving for the grid, so a recreated screen starts with an
		// empty pattern.
		patternView.setSaveEnabled(false);
		patternView.setFocusable(false);
		patternView.setOnPatternListener(new PatternListener());
		
		savedPattern = LauncherSettings.getUnlockPattern(this);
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
	 * Clears the grid; onPatternStart removes any pending post of it so a stroke just begun is not
	 * wiped.
	 */
	private Runnable resetRunnable = new Runnable() {
		@Override
		public final void run() {
			patternView.clearPattern();
		}
	};

	private final class PatternListener implements LockPatternView.OnPatternListener {
		
		@Override
		public final void onPatternStart() {
			patternView.removeCallbacks(resetRunnable);
		}

		@Override
		public final void onPatternCleared() {
		}

		@Override
		public final void onPatternDetected(List<LockPatternView.Cell> pattern) {
			// Encoding through ChooseLockPattern gives the same string form as the stored pattern.
			// If savedPattern is null, equals returns false, so every attempt counts as wrong.
			String inputtedPattern = ChooseLockPattern.patternToString(pattern);
			if (inputtedPattern.equals(savedPattern)) {
				resetPattern();
				// 1103 starts the locked app instead of reporting back, since startUnlock opens
				// that case with startActivity and no caller waits for a result.
				switch (requestCode) {
				case 1101:
				    setResult(Activity.RESULT_OK);
					break;
				case 1102:
				    setResult(Activity.RESULT_OK);
					break;
                case 1103:
                    launchComponent();
                    break;
                case 1104:
                    setResult(Activity.RESULT_OK);
                    break;
                case 1105:
                    setResult(Activity.RESULT_OK);
                    break;
                case 1106:
                    setResult(Activity.RESULT_OK);
                    break;
                default:
                    break;
				}
				// setResult must come before finish; finishing leads to onDestroy, which kills the
				// process.
				finish();
			} else {
                // The grid switches to Wrong mode, but finish follows at once, so each opening of
                // this screen allows a single attempt.
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                Toast.makeText(UnlockPatternActivity.this, getString(R.string.unlock_false_toast),
                        Toast.LENGTH_LONG).show();
                finish();
            }
		}
	}

	/**
	 * Re-enables input and empties the grid; called on a successful match just before finishing.
	 */
	public final void resetPattern() {
		patternView.enableInput();
		patternView.setEnabled(true);
		patternView.clearPattern();
	}
	
	public final void launchComponent() {
	    if(component == null) {
	        return;
	    }
	    String packageName = component.getPackageName();
	    String className = component.getClassName();
	    AppUtils.startApp(this, packageName, className);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		patternView.clearPattern();
		patternView = null;
		// Ends the app's process after teardown, and anything else running in the same process
		// goes down with it.
		Process.killProcess(Process.myPid());
	}

	/**
	 * Packs the request code, a bundle holding the bitmap (always added, even when null), and the
	 * component string when it is non-empty. Codes other than 1103 start for a result and cast
	 * context to Activity. 1103 uses plain startActivity. If the first start throws, each branch
	 * retries once with FLAG_ACTIVITY_NEW_TASK added.
	 */
	public static void startUnlock(Context context, int requestCode, 
	        String component, Bitmap bitmap) {
        Intent intent = new Intent(context, UnlockPatternActivity.class);
        intent.putExtra("extra_requestcode_tag", requestCode);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_icon_bitmap", bitmap);
        intent.putExtra("extra_bundle", bundle);
        if (component != null && !component.isEmpty()) {
            intent.putExtra("extra_componentname", component);
        }
        if (requestCode != 1103) {
            try {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        } else {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
	
}
