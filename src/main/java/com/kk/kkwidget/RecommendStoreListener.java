/*
 * Handles a tap on the popup's store button. It hides the popup and removes it from the drag
 * layer, records an analytics event, and opens the store page through AppUtils.
 */
package com.kk.kkwidget;

import android.view.View;

import com.pelvozo.launcher.util.AppUtils;

final class RecommendStoreListener implements View.OnClickListener {
	final CleanProgressWidget widget;
	private final View recommendView;

    RecommendStoreListener(CleanProgressWidget maincleanprocesswidget, View view) {
		widget = maincleanprocesswidget;
		recommendView = view;
	}

	@Override
	public void onClick(View v) {
		recommendView.setVisibility(View.GONE);
		widget.dragLayer.removeView(recommendView);
		com.umeng.analytics.MobclickAgent.onEvent(widget.context, "boost_popup_click_playstore");
		AppUtils.openStorePage(widget.getContext(), "play.google.com/store/apps/developer?id=ExampleDeveloper");
	}

}
