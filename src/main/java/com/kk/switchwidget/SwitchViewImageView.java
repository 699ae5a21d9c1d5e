/*
 * An image view that forwards every click to the SwitchItem bound to it. bind releases any
 * previous item first, so each view holds at most one live item.
 */
package com.kk.switchwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class SwitchViewImageView extends ImageView implements View.OnClickListener, View.OnLongClickListener{
	private SwitchItem item;
	public SwitchViewImageView(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public SwitchViewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public SwitchViewImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(item != null) {
			item.onClick();
		}
	}
	public final void bind(SwitchItem item) { 
		unbind();
		this.item = item;
		item.bindImageView(this);
	}
	public final void unbind() {
		// Releases the item and drops it, so a second unbind or a later click does nothing.
		if(this.item != null) {
			this.item.release();
			this.item = null;
		}
	}
	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
