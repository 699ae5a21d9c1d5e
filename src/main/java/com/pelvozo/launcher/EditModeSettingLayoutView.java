/*
 * Settings section layout for edit mode; reset does nothing and the default tab is always index 0.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EditModeSettingLayoutView extends LinearLayout implements EditModeSection {
	
	private final static int DEFAULT_TAB_INDEX = 0;

	public EditModeSettingLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onReset() {
		
	}
	
	@Override
	public final int getDefaultTab() {
		return DEFAULT_TAB_INDEX;
	}
	
}
