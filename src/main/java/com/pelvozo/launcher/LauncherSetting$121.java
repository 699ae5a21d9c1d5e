package com.pelvozo.launcher;

import android.app.Activity;
import android.content.DialogInterface;

final class LauncherSetting$121 implements DialogInterface.OnClickListener {

	LauncherSetting$121(final LauncherSetting setting, final Activity activity) {
		super();
		this.setting = setting;
		this.activity = activity;
	}

	public void onClick(final DialogInterface dialog, final int id) {
		// Confirming restarts the app from the given activity. The dialog id is ignored.
		LauncherSetting.restartApp(activity);
	}

	private final LauncherSetting setting;
	private final Activity activity;
}
