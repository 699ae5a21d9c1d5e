package com.pelvozo.launcher.importer;

/**
 * Describes the stock launcher. The package is com.android.launcher, but its settings authority is
 * com.android.launcher2.settings.
 */
public final class NativeLauncherInfo extends LauncherInfo {

	private final String settingsAuthority = "com.android.launcher2.settings";
	private final String packageName = "com.android.launcher";
	private final String label = "Native Launcher";

	@Override
	public final String getSettingsAuthority() {
		return "com.android.launcher2.settings";
	}

	@Override
	public final String getPackageName() {
		return "com.android.launcher";
	}

	@Override
	public final String getLabel() {
		return "Native Launcher";
	}
}
