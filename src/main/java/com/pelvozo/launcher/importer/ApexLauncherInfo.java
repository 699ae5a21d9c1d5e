package com.pelvozo.launcher.importer;

/**
 * Describes Apex Launcher; its favorites and screens are read from the settings authority returned
 * here.
 */
public final class ApexLauncherInfo extends LauncherInfo {

	private final String settingsAuthority = "com.anddoes.launcher.settings";
	private final String packageName = "com.anddoes.launcher";
	private final String label = "Apex Launcher";

	@Override
	public final String getSettingsAuthority() {
		return "com.anddoes.launcher.settings";
	}
	
	@Override
	public final String getPackageName() {
		return "com.anddoes.launcher";
	}

	@Override
	public final String getLabel() {
		return "Apex Launcher";
	}
}
