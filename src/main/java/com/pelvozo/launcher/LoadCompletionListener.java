/*
 * Final step of a preview load: the task always leaves the paged view's loading list, but results
 * are delivered only for tasks that were not cancelled.
 */
package com.pelvozo.launcher;

final class LoadCompletionListener implements TaskListener {
	private final EditModePagedView pagedView;
	
	LoadCompletionListener(EditModePagedView aPagedView) {
		pagedView = aPagedView;
	}
	
	@Override
	public final void run(LoadTask task, LoadRequest request) {
		//finished, remove task
		pagedView.loadingTasks.remove(task);
		//if finished ok, deliver result.
		if (!task.isCancelled()) {
			EditModePagedView.deliverLoadResult(pagedView, request);
		}		
	}
}
