/*
 * Hosts content next to a behind view by forwarding lifecycle, layout, view lookup, saved state
 * and key-up events to a SlidingHelper created in onCreate. Every forwarder dereferences that
 * helper, so none of them may run before onCreate.
 */
package com.kk.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingActivity extends Activity {

	private SlidingHelper helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.helper = new SlidingHelper(this);
		this.helper.onCreate();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		this.helper.onPostCreate(savedInstanceState);
	}

	@Override
	public View findViewById(int id) {
		// Views missing from the activity's own hierarchy are looked up through the helper, so ids
		// inside the behind view resolve too.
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
		// Inflating with a null parent drops the layout root's own size attributes; the View
		// overload below replaces them with fill-parent params.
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
		boolean b = this.helper.onKeyUp(keyCode);
		if (b)
			return b;
		return super.onKeyUp(keyCode, event);
	}


}
