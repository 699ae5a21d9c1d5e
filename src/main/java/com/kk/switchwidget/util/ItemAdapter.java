/*
 * Position-indexed item contract: count, item lookup, per-position view and reordering.
 */
package com.kk.switchwidget.util;

import android.view.View;

public interface ItemAdapter {
	
	public int getCount();

	public Object getItem(int position); 

	public View getView(int position); 

	public void moveItem(int from, int to); 
	}
