/*
 * Finishes dropping a module item onto the workspace when run. For item type 5 it either stores
 * the item as the edit mode's pending widget and opens that widget type's setup screen, or adds it
 * straight away at the stored drop position to the workspace's current drop target. Any other item
 * type throws.
 */
package com.pelvozo.launcher;

import android.content.Intent;

import com.kk.kkwidget.clock.ClockSettingActivity;
import com.kk.kkwidget.freestyle.FreeStyleSelectStyleActivity;
import com.kk.kkwidget.kkcontact.ContactsSelectActivity;
import com.kk.kkwidget.rahmen.SelectRahmenActivity;

final class ModuleDropRunnable implements Runnable {
    /**
     * Drop position, passed unchanged to addModuleItem.
     */
    private final long dropX;
    private final long dropY;
    private final ItemInfo dragSourceInfo;
    private final ModuleItemInfo moduleInfo;
    final Workspace workspace;

    ModuleDropRunnable(Workspace workspace, ModuleItemInfo info, ItemInfo sourceInfo, long left, long top) {
        this.workspace = workspace;
        moduleInfo = info;
        dragSourceInfo = sourceInfo;
        dropX = left;
        dropY = top;
    }

    @Override
    public final void run() {
        switch (moduleInfo.itemType) {
            case 5:
                // Cell the drag started from, handed to addModuleItem with the drop position.
                int[] oldPos = new int[]{dragSourceInfo.cellX, dragSourceInfo.cellY};
                // Some built-in widgets open their setup screen before they are placed
                if (moduleInfo.task.type == 8087) {
                    // In the four setup branches the item is only stored as pendingWidget; it is
                    // not added to the workspace here.
                    Workspace.launcher.editMode.pendingWidget = moduleInfo;
                    // Each setup launch gets a fresh id from the app's id generator, narrowed to
                    // int.
                    SelectRahmenActivity.launch(Workspace.launcher, (int) LauncherApp.getIdGenerator().nextId(), true);
                    return;
                } else if (moduleInfo.task.type == 8088) {
                    Workspace.launcher.editMode.pendingWidget = moduleInfo;
                    ContactsSelectActivity.launch(Workspace.launcher, (int) LauncherApp.getIdGenerator().nextId(), true, false);
                    return;
                } else if (moduleInfo.task.type == 8091) {
                    Workspace.launcher.editMode.pendingWidget = moduleInfo;
                    FreeStyleSelectStyleActivity.launch(Workspace.launcher, (int) LauncherApp.getIdGenerator().nextId(), true);
                    return;
                } else if (moduleInfo.task.type == 8090) {
                    Workspace.launcher.editMode.pendingWidget = moduleInfo;
                    // The clock setup takes fixed arguments 101 and true instead of a generated
                    // id.
                    ClockSettingActivity.launch(Workspace.launcher, 101, true);
                    return;
                } else if (moduleInfo.task.type == 8092) {
                    // Type 8092 sends this broadcast first, then is added like any other module.
                    Workspace.launcher.sendBroadcast(new Intent("com.pelvozo.launcher.ACTION_KK_BOOST_CLEAR_UPDATA"));
                    Workspace.launcher.addModuleItem(moduleInfo, dropX, dropY, workspace.dropTarget, oldPos);
                    return;
                } else {
                    Workspace.launcher.addModuleItem(moduleInfo, dropX, dropY, workspace.dropTarget, oldPos);
                    return;
                }
            default:
                // Only type 5 is expected here.
                throw new IllegalStateException("Unknown item type: " + moduleInfo.itemType);
        }
    }
}
