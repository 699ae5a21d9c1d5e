/*
 * Creates the host view for a widget whose id has already been bound, records it on the holder and
 * adds it invisibly to the drag layer at the size its cell span would take. It moves addState from
 * 1 to 2, so it does nothing if binding failed or the view was already made.
 */
package com.pelvozo.launcher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.view.View;

final class CreateWidgetViewRunnable implements Runnable {
	private final EditModePagedView pagedView;
	private final AppWidgetProviderInfo providerInfo;
	private final WidgetHolder holder;
	
	CreateWidgetViewRunnable(EditModePagedView aPagedView,
			AppWidgetProviderInfo info, WidgetHolder newHolder) {
		pagedView = aPagedView;
		providerInfo = info;
		holder = newHolder;
	}
	
	@Override
	public final void run() {
		// addState 1: bound, 2: view created
		if (pagedView.addState == 1) {
			/* Inflate the widget */
			AppWidgetHostView view = pagedView.launcher2.getAppWidgetHost().
					createView(pagedView.getContext(), pagedView.boundWidgetId,
							providerInfo);
			holder.hostView = view;
			pagedView.addState = 2;

			/* Add the dynamic pending add widget */
			view.setVisibility(View.INVISIBLE);
						
			Launcher launcher = pagedView.launcher2;
			int width, height;
	
			// The size is the grid's unscaled estimate for spanX by spanY cells, used as is for
			// both width and height.
			int[] unScaledSize = launcher.getGrid().estimateItemSize(holder.spanX,
					holder.spanY, false);
			int visibleWidth = unScaledSize[0];
			int visibleHeight = unScaledSize[1];
			width = visibleWidth;
			height = visibleHeight;
	
			DragLayer.LayoutParams lp = new DragLayer.LayoutParams(width, height);
			lp.y = 0;
			lp.x = 0;
			// A custom position with x and y of 0 pins the view to the drag layer's top-left
			// corner.
			lp.customPosition = true;
			view.setLayoutParams(lp);
			pagedView.launcher2.getDragLayer().addView(view);				
		}
	}

}
