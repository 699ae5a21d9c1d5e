/*
 * Gives a PreferenceActivity the same helper forwarding as the other sliding activities:
 * lifecycle, layout, view lookup, saved state and key-up events go to a SlidingHelper. Here the
 * helper must exist before the superclass onCreate runs.
 */
package com.kk.slidingmenu.lib.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingPreferenceActivity extends PreferenceActivity {

	private SlidingHelper helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate because PreferenceActivity's own onCreate can call the
		// overridden setContentView, which dereferences the helper.
		helper = new SlidingHelper(this);
		super.onCreate(savedInstanceState);
		this.helper.onCreate();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		this.helper.onPostCreate(savedInstanceState);
	}

	@Override
	public View findViewById(int id) {
		// Preference views come from the activity's hierarchy; only ids not found there are looked
		// up through the helper.
		View v = super.findViewById(id);
		if (v != null)
			return v;
		return this.helper.findViewById(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.helper.onSaveInstanceState(outState);
	}

	@Override
	public void setContentView(int id) {
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		this.helper.setContentView(v);
	}

	public void setBehindContentView(View v) {
		new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		this.helper.setBehindContentView(v);
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The helper handles the key first; a true result skips the default handling.
		boolean b = this.helper.onKeyUp(keyCode);
		if (b)
			return b;
		return super.onKeyUp(keyCode, event);
	}

}
