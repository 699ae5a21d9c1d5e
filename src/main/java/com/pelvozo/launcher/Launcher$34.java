/*
 * Deferred handler for the launcher menu. The tapped view's id picks one of eight menu entries,
 * and each branch logs an analytics event whose type names the entry. Seven entries log under
 * Launcher_Menu: edit, theme, wallpaper, screen manager, AppManage, launcher settings and system
 * settings. The eighth passes a package string to AppUtils.openInStore and logs under Prime.
 * Whether an id matched or not, the menu panel and its shadow are hidden afterwards if the menu is
 * still open.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.view.View;

import com.pelvozo.launcher.theme.store.config.ThemeConfigService;
import com.pelvozo.launcher.util.GestureConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

final class Launcher$34 implements Runnable {
	final Launcher launcher;
	private final View view;

	Launcher$34(Launcher launcher, View v) {
		this.launcher = launcher;
		this.view = v;
	}

	@Override
	public final void run() {
		// The edit entry calls prepareForEdit before openEditMode.
		if (this.view.getId() == R.id.menu_app_layout1) {
			Launcher.prepareForEdit();
			this.launcher.openEditMode();
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "Edit");
			MobclickAgent.onEvent(this.launcher.getApplicationContext(), "Launcher_Menu", map);
		} else if (this.view.getId() == R.id.menu_app_layout2) {
			// The theme entry calls Launcher.prepareThemes with the launcher as context, then sets
			// the theme-new flag in ThemeConfigService to false.
			Launcher.prepareThemes((Context) this.launcher);
			ThemeConfigService.setThemeNew(this.launcher, false);
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "Theme");
			MobclickAgent.onEvent(this.launcher.getApplicationContext(), "Launcher_Menu", map);
		} else if (this.view.getId() == R.id.menu_app_layout3) {
			this.launcher.openWallpaperPicker();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "Wallpaper");
			MobclickAgent.onEvent(this.launcher.getApplicationContext(), "Launcher_Menu", map);
		} else if (this.view.getId() == R.id.menu_app_layout4) {
			this.launcher.openScreenManager();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "ScreenManage");
			MobclickAgent.onEvent(this.launcher.getApplicationContext(), "Launcher_Menu", map);
		} else if (this.view.getId() == R.id.menu_app_layout5) {
			// This entry calls Launcher.access$7500 with the launcher and logs type AppManage.
			Launcher.access$7500(this.launcher);
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "AppManage");
			MobclickAgent.onEvent(this.launcher.getApplicationContext(), "Launcher_Menu", map);
		} else if (this.view.getId() == R.id.menu_app_layout6) {
			this.launcher.openLauncherSettings();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "Examplesoft Setting");
			MobclickAgent.onEvent(this.launcher.getApplicationContext(), "Launcher_Menu", map);
		} else if (this.view.getId() == R.id.menu_app_layout7) {
			GestureConfig.openSystemSettings((Context) this.launcher);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "Sys Setting");
			MobclickAgent.onEvent(this.launcher.getApplicationContext(), "Launcher_Menu", map);
		} else if (this.view.getId() == R.id.menu_app_layout8) {
			// The package string goes to AppUtils.openInStore as given; the click is logged under
			// the Prime event, not Launcher_Menu, with type clickPrimeInMenuGotoStore.
			com.pelvozo.launcher.util.AppUtils.openInStore((Context) this.launcher, "com.pelvozo.launcher.prokey");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "clickPrimeInMenuGotoStore");
			MobclickAgent.onEvent(this.launcher.getApplicationContext(), "Prime", map);
		}
		// This runs after every branch, including when no id matched, so any handled tap leaves
		// the panel and shadow gone and menuOpen false.
		if (this.launcher.menuOpen) {
			this.launcher.menuPanel.setVisibility(View.GONE);
			this.launcher.menuShadow.setVisibility(View.GONE);
			this.launcher.menuOpen = false;
		}
	}
}
