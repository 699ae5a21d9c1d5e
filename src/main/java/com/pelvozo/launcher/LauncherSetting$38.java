/*
 * Reacts to the debug preference being switched. Turning it on enables debug logging if it is not
 * already on, shows a one-time notice, and logs every launcher activity on the device. Turning it
 * off while debug is enabled builds a send intent that carries the debug log file, so the user can
 * mail it. The method always returns true, so the new value is stored either way.
 */
package com.pelvozo.launcher;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;

import com.pelvozo.launcher.debug.DebugHelper;
import com.pelvozo.launcher.util.AppUtils;
import com.pelvozo.launcher.util.Slog;

import java.io.File;
import java.util.List;

	final class LauncherSetting$38 implements
			android.preference.Preference.OnPreferenceChangeListener {

		LauncherSetting$38(LauncherSetting activity) {
			setting = activity;
		}

		public final boolean onPreferenceChange(Preference preference,
				Object obj) {
			// The cast below assumes a Boolean value and throws a ClassCastException on any other
			// type.
			LauncherSetting.logChange(preference, obj);
			if (((Boolean) obj).booleanValue()) {
				// The notice appears only on the change from disabled to enabled; if debug is
				// already on, only the activity list is logged again.
				if (!DebugHelper.isEnabled()) {
					DebugHelper.enableDebug(setting);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							setting);
					builder.setTitle(R.string.pref_help_to_debug_title);
					builder.setMessage(R.string.debug_notice_msg);
					builder.setPositiveButton(setting.getString(R.string.confirm),
							new LauncherSetting$38$1(this));
					builder.show();
				}
				// Runs on every change to true, so the log gets a fresh list of launchable apps
				// even when debug was already on.
				logLauncherActivities();
			} else if (DebugHelper.isEnabled()) {
				// The log path may be null, in which case the mail is sent without an attachment.
				String s = DebugHelper.getLogPath();
				Intent intent = new Intent("android.intent.action.SEND");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String s1 = "feedback@sample-team.example";
				String[] as = { s1 };
				String s2 = " Sample Home debug log";
				// The subject is a fixed label followed by the app name and version in brackets,
				// e.g. name X and version Y give a suffix of " (X_Y)".
				s2 = (new StringBuilder(String.valueOf(s2))).append(" (")
						.append(AppUtils.getAppName(setting)).append("_").append(
								AppUtils.getVersionName(setting)).append(
								")").toString();
				String s4 = "";
				intent.putExtra("android.intent.extra.EMAIL", as);
				intent.putExtra("android.intent.extra.SUBJECT", s2);
				intent.putExtra("android.intent.extra.TEXT", s4);
				// The file is attached as a file Uri only when a log path exists.
				if (s != null) {
					Uri uri = Uri.fromFile(new File(s));
					intent.putExtra("android.intent.extra.STREAM", uri);
				}
				intent.setType("plain/text");
				// Any exception from startActivity, such as no app handling the intent, is caught,
				// and the preference change still returns true.
				try {
					setting.startActivity(intent);
				} catch (Exception exception) {
				}
			}
			return true;
		}

		private void logLauncherActivities() {
			// Builds the same MAIN and LAUNCHER query a home screen uses to find app icons.
			Intent intent = new Intent("android.intent.action.MAIN", null);
			intent.addCategory("android.intent.category.LAUNCHER");
			List<ResolveInfo> list = null;
			PackageManager pkgManager = null;
			// If the query throws, the list stays null and the guard below skips logging.
			try {
				pkgManager = setting.getPackageManager();
				list = pkgManager.queryIntentActivities(intent, 0);
			} catch (Exception ex) {
			}
			if (pkgManager != null && list != null) {
				int activityCount = list.size();
				// Each entry is logged under the tag "Allapps" with its label, class name and
				// package name.
				for (int i = 0; i < activityCount; i++) {
					ResolveInfo resolveInfo = list.get(i);
					CharSequence charsequence = resolveInfo.activityInfo
							.loadLabel(pkgManager);
					Slog.log(
							"Allapps",
							(new StringBuilder(
									"Allapp___name=")).append(
									charsequence.toString()).append(", class=")
									.append(resolveInfo.activityInfo.name)
									.append(", pkg=").append(
											resolveInfo.activityInfo.packageName)
									.toString());
				}

			}
		}

		final LauncherSetting setting;

	
	}
