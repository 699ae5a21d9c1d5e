/*
 * Click listener that calls closeMenu only while the launcher's menuOpen flag is set; otherwise it
 * does nothing.
 */
package com.pelvozo.launcher;

import android.view.View;

final class Launcher$25 implements View.OnClickListener {
	final Launcher launcher;

	Launcher$25(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public final void onClick(View v) {
		if (this.launcher.menuOpen)
			this.launcher.closeMenu();
	}
}
