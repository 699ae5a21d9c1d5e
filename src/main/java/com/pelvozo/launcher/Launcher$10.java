/*
 * Dialog button listener that passes the stored package name to AppUtils.handlePackageAction with
 * the launcher, but only when it was built with mode 1; with any other mode a click does nothing.
 */
package com.pelvozo.launcher;

import android.content.DialogInterface;

import com.pelvozo.launcher.util.AppUtils;

final class Launcher$10 implements DialogInterface.OnClickListener {
	final Launcher launcher;
	private final int mode;
	private final String packageName;

	Launcher$10(final Launcher launcher, final int i,
			final String packageName) {
		this.launcher = launcher;
		this.mode = i;
		this.packageName = packageName;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		if (mode == 1)
			AppUtils.handlePackageAction(launcher, packageName);
	}
}
