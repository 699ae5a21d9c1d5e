/*
 * Gives a FragmentActivity the same forwarding as the other sliding activities: lifecycle, layout,
 * view lookup, saved state and key-up events go to a SlidingHelper built in onCreate, and the
 * helper's menu is exposed to callers. No forwarder may run before onCreate has created the
 * helper.
 */
package com.kk.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.kk.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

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
		// The activity's own views win; the helper is asked only when the normal lookup returns
		// null.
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

	public final SlidingMenu getSlidingMenu() {
		// Valid only after onCreate, since it reads the helper created there.
		return this.helper.getSlidingMenu();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The helper sees each key-up first; when it returns true the event counts as handled and
		// the default handling is skipped.
		boolean b = this.helper.onKeyUp(keyCode);
		if (b)
			return b;
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
