package com.pelvozo.launcher.importer;

/**
 * Describes Nova Launcher; listInstalled matches it by the package name com.teslacoilsw.launcher.
 */
public final class NovaLauncherInfo extends LauncherInfo {

	private final String settingsAuthority = "com.teslacoilsw.launcher.settings";
	private final String packageName = "com.teslacoilsw.launcher";
	private final String label = "Nova Launcher";

	@Override
	public final String getSettingsAuthority() {
		return "com.teslacoilsw.launcher.settings";
	}
	
	@Override
	public final String getPackageName() {
		return "com.teslacoilsw.launcher";
	}

	@Override
	public final String getLabel() {
		return "Nova Launcher";
	}
}
