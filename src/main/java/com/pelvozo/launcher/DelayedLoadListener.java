/*
 * Delays a preview load on the calling thread and then starts it; an interrupted sleep is ignored
 * and the load still starts.
 */
package com.pelvozo.launcher;

final class DelayedLoadListener implements TaskListener {
	private final EditModePagedView pagedView;
	private final int delayMillis;
	
	DelayedLoadListener(EditModePagedView aPagedView, int millis) {
		pagedView = aPagedView;
		delayMillis = millis;
	}
	
	@Override
	public final void run(LoadTask task, LoadRequest request) {
		try {
			// wait the given delay before loading
			try {
				Thread.sleep(delayMillis);
			} catch (Exception e) {				
			}
			EditModePagedView.startLoadTask(pagedView, task, request);
		} finally {
			// This runs even if starting the task throws, so a cancelled task always releases its
			// request.
			if (task.isCancelled()) {
				//cancelled, clean up the request
				request.cleanup(true);
			}
		}
	}
}
