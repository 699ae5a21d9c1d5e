/*
 * Allocates a new widget id from the launcher's widget host, stores it on the paged view and tries
 * to bind it to the held provider component, passing the options when present. A successful bind
 * sets addState to 1, which CreateWidgetViewRunnable checks before it creates the view.
 */
package com.pelvozo.launcher;

import android.appwidget.AppWidgetManager;
import android.os.Build;
import android.os.Bundle;

final class BindWidgetRunnable implements Runnable {
		private final EditModePagedView pagedView;
		private final Bundle options;
		private final WidgetHolder holder;
		
		BindWidgetRunnable(EditModePagedView aPagedView, Bundle newOptions, WidgetHolder newHolder) {
			pagedView = aPagedView;
			options = newOptions;
			holder = newHolder; 
		}

		@Override
		public final void run() {
			// The id is stored even if the bind below fails; before Jelly Bean neither branch
			// runs, so addState is left unchanged.
			pagedView.boundWidgetId = pagedView.launcher2.getAppWidgetHost().
					allocateAppWidgetId();
			// addState 1: the widget id is bound
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							&& options == null) {
						if (AppWidgetManager.getInstance(pagedView.launcher2).
							bindAppWidgetIdIfAllowed(
								pagedView.boundWidgetId, holder.componentName)) {
							pagedView.addState = 1;
						}
			} else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
								&& AppWidgetManager.getInstance(pagedView.launcher2).
							bindAppWidgetIdIfAllowed(
								pagedView.boundWidgetId, holder.componentName, options)) {
						pagedView.addState = 1;
			}
		}
	}
