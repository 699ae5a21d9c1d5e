package com.pelvozo.launcher;

/** Re-enables the release animation of a folder icon. */
final class ClearPressedRunnable implements Runnable {
    final FolderIcon icon;
    ClearPressedRunnable(FolderIcon pIcon) {
        icon = pIcon;
    }

    @Override
	public final void run() {
        // Runs 100 ms after a release; setting canPress to true stops further replays.
        icon.canPress=true;
    }
}
