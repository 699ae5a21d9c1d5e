/*
 * Delayed task that branches on the launcher's editState. Outside states 2, 3 and 4 it calls
 * Launcher.prepareForEdit and then opens the launcher settings. In those three states it instead
 * opens the system settings and logs an editMode analytics event with type SYS_setting.
 */
package com.pelvozo.launcher;

import android.content.Context;

import com.pelvozo.launcher.util.GestureConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

final class Launcher$20$1 implements Runnable {
	final Launcher$20 parent;

	Launcher$20$1(final Launcher$20 layout) {
		this.parent = layout;
	}

	@Override
	public final void run() {
		if ((this.parent.launcher.editState != 2) && (this.parent.launcher.editState != 4) && (this.parent.launcher.editState != 3)) {
			Launcher.prepareForEdit();
			this.parent.launcher.openLauncherSettings();
			return;
		}
		GestureConfig.openSystemSettings((Context) this.parent.launcher);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "SYS_setting");
		MobclickAgent.onEvent(this.parent.launcher.getApplicationContext(), "editMode", map);
	}
}
