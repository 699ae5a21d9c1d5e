/*
 * Records in shared preferences that the super folder intro has been seen, whichever dialog button
 * is clicked, saving synchronously with commit.
 */
package com.pelvozo.launcher;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class SuperFolderIntroListener implements
		DialogInterface.OnClickListener {
	final EditModePagedView pagedView;
	private final SharedPreferences prefs;
	
	SuperFolderIntroListener(EditModePagedView aPagedView, SharedPreferences aPrefs) {
		pagedView = aPagedView;
		prefs = aPrefs;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		prefs.edit().putBoolean("KEY_EVER_INTRO_SUPER_FOLDER", true).commit();
	}
}
