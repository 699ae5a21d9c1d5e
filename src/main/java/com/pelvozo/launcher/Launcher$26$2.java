/*
 * Cancel button of the search-bar dialog. Its only work is logging the click_desktop_search_cancel
 * analytics event; closing the dialog is left to AlertDialog's own button handling.
 */
package com.pelvozo.launcher;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;

final class Launcher$26$2 implements DialogInterface.OnClickListener {
	final Launcher$26 launcher;

	Launcher$26$2(Launcher$26 launcher) {
		this.launcher = launcher;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MobclickAgent.onEvent(this.launcher.launcher.getApplicationContext(), "click_desktop_search_cancel");
		
	}

}
