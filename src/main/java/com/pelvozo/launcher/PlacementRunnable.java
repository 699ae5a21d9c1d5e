/*
 * Chooses the preview size for a page's items, then loads their previews right away, queues the
 * load for later or starts it in the background.
 */
package com.pelvozo.launcher;

import java.util.ArrayList;

final class PlacementRunnable implements Runnable {
	private final PageContainer container;
	private final boolean immediate;
	private final EditModePagedView pagedView;
	private final int pageId;
	private final ArrayList items;
	private final int defaultCellX, defaultCellY;
	
	PlacementRunnable(EditModePagedView aPagedView, int newDefaultCellX,
			int newDefaultCellY, PageContainer pageContainer,
			boolean loadSynchronous, int pageViewId,
			ArrayList newPageItems) {
		pagedView = aPagedView;
		defaultCellX = newDefaultCellX;
		defaultCellY = newDefaultCellY;
		container = pageContainer;
		immediate = loadSynchronous;
		pageId = pageViewId;
		items = newPageItems;
	}

	@Override
	public final void run() {
		int cX;
		int cY;
		// The first child's preview size is used for every item on the page.
		if (container.getChildCount() > 0) {
			PagedViewWidget child = (PagedViewWidget) container.getChildAt(0);
			int[] spans = child.getPreviewSize();
			cX = spans[0];
			cY = spans[1];
		} else {
			// if there is no data,
			// just use the default span for size.
			cX = defaultCellX;
			cY = defaultCellY;
		}
		// The renderer size is set before any load, so every branch renders at cX by cY.
		pagedView.widgetPreviewRenderer.setPreviewSize(cX, cY, pagedView.cellLayout);
		LoadRequest request;
		// With no task and no listeners, the load runs on this thread and its result is delivered
		// at once.
		if (immediate) {
			// Load the preview synchronously
			request = new LoadRequest(pageId, items,
					cX, cY, null, null, pagedView.widgetPreviewRenderer);
			EditModePagedView.startLoadTask(pagedView, null, request);
			EditModePagedView.deliverLoadResult(pagedView, request);
		} else {
			if (pagedView.deferPreviewUpdates) {
				//save it for deferred load
				pagedView.pendingRunnables.add(this);
			} else {
				// load asynchronously
				EditModePagedView.placeItems(pagedView, pageId, items,
						cX, cY);
			}
		}
		// The container's layout listener is cleared in every branch, once placement has been
		// handled.
		container.setOnLayoutListener(null);
	}

	
}
