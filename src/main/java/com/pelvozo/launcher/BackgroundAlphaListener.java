/*
 * Feeds animation progress into one CellLayout's background alpha, using the start and end alphas
 * that Workspace keeps in two parallel arrays.
 */
package com.pelvozo.launcher;

final class BackgroundAlphaListener extends ProgressListener {
    private final int index;
    private final CellLayout layout;
    final Workspace workspace;

    BackgroundAlphaListener(Workspace workspace, int i, CellLayout cellLayout) {
        this.workspace = workspace;
        index = i;
        layout = cellLayout;
    }

    @Override
    public void onProgress(float from, float to) {
        if (index < workspace.startAlphas.length && index < workspace.endAlphas.length) {
            // Weighted blend, for example start 0, end 1, from 0.25 and to 0.75 gives 0.75.
            float intAlpha = (workspace.startAlphas[index] * from) + (workspace.endAlphas[index] * to);
            layout.setBackgroundAlpha(intAlpha);
        }
    }
}
