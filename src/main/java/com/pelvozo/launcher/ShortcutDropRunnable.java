/*
 * Completes a shortcut drop by adding the item at the stored drop position to the workspace's
 * current drop target, picking the add call by item type.
 */
package com.pelvozo.launcher;

final class ShortcutDropRunnable implements Runnable {
    private final long dropX;
    private final long dropY;
    private final ItemInfo dragSourceInfo;
    private final ShortcutItemInfo shortcutInfo;
    final Workspace workspace;

    ShortcutDropRunnable(Workspace workspace, ShortcutItemInfo info, ItemInfo sourceInfo, long left, long top) {
        this.workspace = workspace;
        shortcutInfo = info;
        dragSourceInfo = sourceInfo;
        dropX = left;
        dropY = top;
    }

    @Override
    public final void run() {
        switch (shortcutInfo.itemType) {
            case 1:
                // Type 1 is added from its component name alone.
                Workspace.launcher.addShortcut(shortcutInfo.componentName, dropX, dropY, workspace.dropTarget);
                return;
            case 4:
                // Type 4 is added as a WidgetHolder together with its source cell.
                int[] result = new int[]{dragSourceInfo.cellX, dragSourceInfo.cellY};
                Workspace.launcher.addLaunchItem((WidgetHolder) shortcutInfo, dropX, dropY, workspace.dropTarget, result);
                return;
            default:
                // Any other item type throws.
                throw new IllegalStateException("Unknown item type: " + shortcutInfo.itemType);
        }
    }
}
