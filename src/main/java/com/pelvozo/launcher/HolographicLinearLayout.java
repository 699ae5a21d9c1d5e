/*
 * A LinearLayout that drives the holographic pressed and focused effect of one child ImageView
 * from the layout's own touch and focus state. The child is named by an attribute id and looked up
 * on the first onDraw, so drawableStateChanged does nothing until the layout has drawn once. After
 * that, each state change lets the HolographicHelper regenerate the child's states and copies the
 * layout's drawable state into the child's StateListDrawable.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class HolographicLinearLayout extends LinearLayout {    
	private final HolographicHelper holoHelper;
	private int imageViewId;
	private boolean hotwordEnabled;
	private ImageView holoImageView;
	public HolographicLinearLayout(Context context) {
		this(context, null);
	}

	public HolographicLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public HolographicLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, ListItemStyleables.ItemViewAttrs.holographicView, defStyle, 0);
		// Index 0 gives the child ImageView's id, or -1 if the attribute is absent.
		imageViewId = a.getResourceId(0, -1);
		hotwordEnabled = a.getBoolean(1, false);
		a.recycle();
		
		// Needed so that onDraw runs for this layout, since onDraw is where the child image is
		// found.
		setWillNotDraw(false);
		holoHelper = new HolographicHelper(context);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a change of pressed state triggers a refresh. Returning false lets the
				// layout's own touch handling continue.
				if (HolographicLinearLayout.this.isPressed() != wasPressed) {
					wasPressed = HolographicLinearLayout.this.isPressed();
					refreshDrawableState();
				}
				return false;
			}
		});
		setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (HolographicLinearLayout.this.isFocused() != wasFocused) {
					wasFocused = HolographicLinearLayout.this.isFocused();
					refreshDrawableState();
				}
			}
		});
	}
	private boolean wasFocused;
	private boolean wasPressed;
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (holoImageView != null) {
			holoHelper.generatePressedFocusedStates(holoImageView);
	
			Drawable imageDrawable = holoImageView.getDrawable();
			if (imageDrawable instanceof StateListDrawable) {
				StateListDrawable stateList = (StateListDrawable) imageDrawable;
				// Uses the layout's state rather than the image's, so the image follows presses
				// anywhere in the layout.
				stateList.setState(getDrawableState());
				stateList.invalidateSelf();
			}
		}
	}
	final void refreshHoloEffect() {
		// Invalidates the helper's states for the child and redraws, so onDraw generates them
		// again.
		holoHelper.invalidatePressedFocusedStates(holoImageView);
		invalidate();
	}   
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (holoImageView == null) {
			// Found once and kept; later draws reuse it.
			holoImageView = (ImageView) findViewById(imageViewId);
		}
		holoHelper.generatePressedFocusedStates(holoImageView);
	}
	
	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Reserves one extra slot so stateHotwordOn can be merged in.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (hotwordEnabled)
			mergeDrawableStates(drawableState, new int[] {R.attr.stateHotwordOn});

		return drawableState;
	}
}
