/*
 * Records in shared preferences that the game boost folder intro has been seen, whichever dialog
 * button is clicked, saving synchronously with commit.
 */
package com.pelvozo.launcher;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class GameBoostIntroListener implements
		DialogInterface.OnClickListener {
	final EditModePagedView pagedView;
	private final SharedPreferences prefs;
	
	GameBoostIntroListener(EditModePagedView aPagedView, SharedPreferences aPrefs) {
		pagedView = aPagedView;
		prefs = aPrefs;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		prefs.edit().putBoolean("KEY_EVER_INTRO_GAMEBOOST_FOLDER", true).commit();
	}
}
