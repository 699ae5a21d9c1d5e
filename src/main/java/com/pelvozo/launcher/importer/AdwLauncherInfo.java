package com.pelvozo.launcher.importer;

/**
 * Describes the ADW launcher; LayoutImporter applies extra hotseat remapping only when given this
 * type.
 */
public final class AdwLauncherInfo extends LauncherInfo {

	private final String settingsAuthority = "org.adw.launcher.settings";
	private final String packageName = "org.adw.launcher";
	private final String label = "AWD Launcher";

	@Override
	public final String getSettingsAuthority() {
		return "org.adw.launcher.settings";
	}
	
	@Override
	public final String getPackageName() {
		return "org.adw.launcher";
	}

	@Override
	public final String getLabel() {
		return "AWD Launcher";
	}
}
