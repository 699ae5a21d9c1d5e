/*
 * An ImageView that keeps a HolographicHelper's pressed and focused images in step with its
 * drawable state. Touch and focus listeners call refreshDrawableState only when the pressed or
 * focused state actually changes. drawableStateChanged then lets the helper regenerate its states
 * and pushes the view's state into a StateListDrawable image. An optional hotword attribute adds
 * stateHotwordOn to the drawable state.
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

public class HolographicImageView extends ImageView {
	private final HolographicHelper holoHelper;
	private boolean hotwordEnabled;

	public HolographicImageView(Context context) {
		this(context, null);
	}

	public HolographicImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HolographicImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		holoHelper = new HolographicHelper(context);
		TypedArray a = context.obtainStyledAttributes(attrs, ListItemStyleables.ItemViewAttrs.holographicView, defStyle, 0);
		// Index 1 of the holographicView attributes; defaults to false when absent.
		hotwordEnabled = a.getBoolean(1, false);
		a.recycle();
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Refreshes only on a real change of pressed state. Returning false lets normal
				// touch handling, including clicks, still run.
				if (HolographicImageView.this.isPressed() != wasPressed) {
					wasPressed = HolographicImageView.this.isPressed();
					refreshDrawableState();
				}
				return false;
			}
		});
		setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (HolographicImageView.this.isFocused() != wasFocused) {
					wasFocused = HolographicImageView.this.isFocused();
					refreshDrawableState();
				}
			}
		});
	}
	private boolean wasFocused;
	private boolean wasPressed;

	final void refreshHoloEffect() {
		holoHelper.invalidatePressedFocusedStates(this);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		holoHelper.generatePressedFocusedStates(this);

		// The view's current state is copied into a StateListDrawable image so it shows the
		// matching item.
		Drawable imageDrawable = getDrawable();
		if (imageDrawable instanceof StateListDrawable) {
			StateListDrawable stateList = (StateListDrawable) imageDrawable;
			stateList.setState(getDrawableState());
			stateList.invalidateSelf();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Regenerates the helper's states after every draw; refreshHoloEffect invalidates them
		// first.
		holoHelper.generatePressedFocusedStates(this);
	}
	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so mergeDrawableStates has room for stateHotwordOn.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (hotwordEnabled)
			mergeDrawableStates(drawableState, new int[] {R.attr.stateHotwordOn});
		return drawableState;
	}
}
