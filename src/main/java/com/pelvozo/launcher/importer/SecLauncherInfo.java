package com.pelvozo.launcher.importer;

/**
 * Describes the launcher under com.sec.android.app.launcher; its layout is read from the matching
 * .settings authority.
 */
public final class SecLauncherInfo extends LauncherInfo {

	private final String settingsAuthority = "com.sec.android.app.launcher.settings";
	private final String packageName = "com.sec.android.app.launcher";
	private final String label = "Sec Launcher";

	@Override
	public final String getSettingsAuthority() {
		return "com.sec.android.app.launcher.settings";
	}
	
	@Override
	public final String getPackageName() {
		return "com.sec.android.app.launcher";
	}

	@Override
	public final String getLabel() {
		return "Sec Launcher";
	}
}
