/*
 * Closes the recommendation popup shown after a clean by hiding it and removing it from the
 * widget's drag layer.
 */
package com.kk.kkwidget;

import android.view.View;

final class RecommendCloseListener implements View.OnClickListener {
	final CleanProgressWidget widget;
	private final View recommendView;


    RecommendCloseListener(CleanProgressWidget maincleanprocesswidget, View view) {
		widget = maincleanprocesswidget;
		recommendView = view;
	}

	@Override
	public void onClick(View v) {
		recommendView.setVisibility(View.GONE);
		widget.dragLayer.removeView(recommendView);
	}

}
