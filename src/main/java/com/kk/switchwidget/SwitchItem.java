/*
 * Base for one toggle shown by a SwitchViewImageView: subclasses draw into the image view, react
 * to clicks and free their resources in release, while the activity and a position, 0 by default,
 * are kept for them.
 */
package com.kk.switchwidget;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

public abstract class SwitchItem {
	protected String title;
	private int position = 0;
	private Activity activity;

	public SwitchItem(Activity activity) {
		this.activity = activity;
	}
	
	public abstract void bindImageView(ImageView view);
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public abstract String getTitle();

	public abstract void onClick();
	
	public abstract void release();

	public final Context getActivity() {
		return activity;
	}
	
	public void onMoved(int oldPosition, int newPosition) {
		
	}
}
