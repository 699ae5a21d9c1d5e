/*
 * Asks the launcher to update its workspace, with arguments true and false, each time it runs.
 */
package com.pelvozo.launcher;

final class RefreshRunnable implements Runnable {
    final Workspace workspace;

    RefreshRunnable(Workspace workspace) {
        this.workspace = workspace;
    }

    @Override
    public final void run() {
        Workspace.launcher.updateWorkspace(true, false);
    }
}
