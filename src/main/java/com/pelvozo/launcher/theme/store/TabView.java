/*
 * Base page type: a FrameLayout whose lifecycle and refresh hooks are empty, so the activity can
 * call them on any page, and only the overrides in subclasses do any work.
 */
package com.pelvozo.launcher.theme.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TabView extends FrameLayout {

	public TabView(Context context) {
		super(context);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void initView(Bundle state) {
	}

	protected void onShow() {
	}

	protected void onHide() {
	}

	protected void onDestroyView() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void refresh() {
	}

	public void setCurrentTheme(String theme) {
	}

}
