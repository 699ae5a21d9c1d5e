/*
 * Base layout for sidebar sections. Subclasses override the empty onReady, onShow and onHide
 * hooks, and refresh() simply re-runs onShow. While the launcher's touchDisabled flag is set,
 * every touch is consumed here and no child receives it.
 */
package com.kk.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.pelvozo.launcher.Launcher;

public class BaseContainer extends LinearLayout {

	public BaseContainer(Context context) {
		super(context);
	}

	public BaseContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onReady() {
	}

	public void onShow() {
	}

	public void onHide() {

	}

	/** Brings the section up to date when the sidebar panel has come in. */
	public void refresh() {
		onShow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (Launcher.touchDisabled) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

}
