/*
 * Handles the choice a user makes in the long-press menu for one workspace item, switching on a
 * numeric action code. The codes open app details, remove, uninstall, resize, edit, share, edit
 * gestures, or open a widget's settings screen. Each instance is bound to one item and the view
 * that shows it, while the drag object passed as data supplies context for removal and widget
 * settings. Most branches end by sending an analytics event named LongClickMenu, whose type label
 * records the action and whether the item sits on the desktop, the dock or in a folder. The
 * launcher is reached through the static Workspace.launcher.
 */
package com.pelvozo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.pelvozo.launcher.setting.SettingsHelper;
import com.pelvozo.launcher.util.AppUtils;
import com.pelvozo.launcher.widget.ItemMenu;
import com.kk.kkwidget.clock.ClockSettingActivity;
import com.kk.kkwidget.freestyle.FreeStyleSettingActivity;
import com.kk.vote.VoteActivity;

import java.util.ArrayList;
import java.util.HashMap;

final class ItemMenuActionListener implements ItemMenu.OnActionListener {
    /**
     * Item the menu was opened for; removal falls back to the drag info when this is null.
     */
    private final ItemInfo item;
    /**
     * View showing the item; the edit branch reads preview images from it.
     */
    private final View hostView;
    /**
     * Supplies the cell layout lookup, the drag controller and the widget padding.
     */
    final Workspace workspace;

    ItemMenuActionListener(Workspace workspace, ItemInfo item, View hostView) {
        this.workspace = workspace;
        this.item = item;
        this.hostView = hostView;
    }

    @Override
    public final void onAction(int action, View v, Object data) {
        // bitmap and title are shared across branches: in edit both hold the found preview, and
        // title only marks that one was found; in share, title holds the app label.
        Bitmap bitmap = null;
        Object title = null;
        // Cast up front; only the removal and widget-settings branches read it.
        DropTarget.DragObject d = (DropTarget.DragObject) data;
        String packageName;
        // The package comes from whichever item kind carries one; other kinds, or any exception
        // while reading it, leave it null, and the details, uninstall and share branches then do
        // nothing.
        try {
            if (item instanceof AppInfo) {
                packageName = ((AppInfo) item).componentName.getPackageName();
            } else if (item instanceof ComponentItemInfo) {
                packageName = ((ComponentItemInfo) item).getPackageName();
            } else if (item instanceof ShortcutItemInfo) {
                packageName = ((ShortcutItemInfo) item).componentName.getPackageName();
            } else {
                packageName = null;
            }
        } catch (Exception e) {
            packageName = null;
        }
        HashMap<String, String> valueMap;
        switch (action) {
            // Open the system details screen for the item's package.
            case 101:
                if (packageName != null) {
                    Launcher launcher = Workspace.launcher;
                    Intent intent = new Intent();
                    int sdkVersion = Build.VERSION.SDK_INT;
                    // API level 9 added the application details Settings action; older releases
                    // are reached through an explicit Settings component with the package passed
                    // in two extras.
                    if (sdkVersion >= 9) {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", packageName, null));
                    } else {
                        intent.setAction("android.intent.action.VIEW");
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.InstalledAppDetails"));
                        intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
                        intent.putExtra("pkg", packageName);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppUtils.startActivitySafely(launcher, intent);
                    valueMap = new HashMap();
                    // Only containers -100 and -101 are logged, labelled desktop and dock; any
                    // other container returns with no event.
                    if (item.container == -100) {
                        valueMap.put("type", "AppInfo_Desktop");
                        com.umeng.analytics.MobclickAgent.onEvent(Workspace.launcher, "LongClickMenu", valueMap);
                        return;
                    } else if (item.container == -101) {
                        valueMap.put("type", "AppInfo_Dock");
                        com.umeng.analytics.MobclickAgent.onEvent(Workspace.launcher, "LongClickMenu", valueMap);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            // Remove the item, unless it is a private folder that still holds apps, in which case
            // handleEmptyFolder has already shown a dialog and nothing is removed.
            case 102:
                if (!handleEmptyFolder(item)) {
                    // The view leaves its cell layout first and, if it accepts drops, is also
                    // taken off the drag controller's target list.
                    CellLayout parent = workspace.getParentCellLayout(v);
                    if (parent != null) {
                        parent.removeView(v);
                    }
                    if (v instanceof DropTarget) {
                        workspace.dragController.removeDropTarget((DropTarget) v);
                    }
                    Launcher launcher = Workspace.launcher;
                    ItemInfo info = item;
                    // With no bound item, the dragged info is what gets deleted.
                    if (info == null) {
                        info = (ItemInfo) d.dragInfo;
                    }
                    // The drag object decides which deletion runs: a plain item row, a folder that
                    // is cleared before its row is deleted, or a widget, which is removed from the
                    // launcher and model before a DeleteAppWidgetTask is started with the widget
                    // host.
                    if (DeleteDropTarget.isRemoveItem(d)) {
                        LauncherModel.deleteItem(launcher, info);
                    } else if (DeleteDropTarget.isRemoveFolder(d)) {
                        FolderInfo folderInfo = (FolderInfo) info;
                        Launcher.clearFolder(folderInfo);
                        LauncherModel.deleteFolder(launcher, folderInfo);
                    } else if (DeleteDropTarget.isRemoveWidget(d)) {
                        launcher.removeWidget((WorkspaceTask) info);
                        LauncherModel.deleteItem(launcher, info);
                        WorkspaceTask widget = (WorkspaceTask) info;
                        WidgetHost mAppWidgetHost = launcher.getWidgetHost();
                        if (mAppWidgetHost != null) {
                            new DeleteAppWidgetTask("deleteAppWidgetId", mAppWidgetHost, widget, launcher).start();
                        }
                    }
                    // Folder types 2 and -4 are checked before the container, so a folder in the
                    // dock is still logged as a folder removal.
                    if (item.itemType == 2 || item.itemType == -4) {
                        valueMap = new HashMap();
                        valueMap.put("type", "Remove_Folder");
                        com.umeng.analytics.MobclickAgent.onEvent(Workspace.launcher, "LongClickMenu", valueMap);
                        return;
                    } else if (item.container == -100) {
                        valueMap = new HashMap();
                        valueMap.put("type", "Remove_Desktop");
                        com.umeng.analytics.MobclickAgent.onEvent(Workspace.launcher, "LongClickMenu", valueMap);
                        return;
                    } else if (item.container == -101) {
                        valueMap = new HashMap();
                        valueMap.put("type", "Remove_Dock");
                        com.umeng.analytics.MobclickAgent.onEvent(Workspace.launcher, "LongClickMenu", valueMap);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            // Ask the system to uninstall the package through the DELETE action with a package:
            // URI.
            case 103:
                if (packageName != null) {
                    Launcher launcher = Workspace.launcher;
                    Uri uri = Uri.parse("package:" + packageName);
                    AppUtils.startActivitySafely(launcher, new Intent("android.intent.action.DELETE", uri));
                    // When the package is this launcher or the other listed package, VoteActivity
                    // is started as well.
                    if ("com.pelvozo.launcher".equals(packageName) || packageName.equals("com.s.launcher")) {
                        VoteActivity.start(Workspace.launcher);
                    }
                    valueMap = new HashMap();
                    if (item.container == -100) {
                        valueMap.put("type", "Uninstall_Desktop");
                        com.umeng.analytics.MobclickAgent.onEvent(Workspace.launcher, "LongClickMenu", valueMap);
                        return;
                    } else if (item.container == -101) {
                        valueMap.put("type", "Uninstall_Dock");
                        com.umeng.analytics.MobclickAgent.onEvent(Workspace.launcher, "LongClickMenu", valueMap);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            // Resize is only started for the two widget view kinds; the event is logged either
            // way.
            case 104:
                if (v instanceof LauncherWidgetView) {
                    Workspace.launcher.getDragLayer().resizeWidget((LauncherWidgetView) v, workspace.getWidgetPadding());
                } else if (v instanceof WidgetFrameLayout) {
                    Workspace.launcher.getDragLayer().resizeWidget((WidgetFrameLayout) v, workspace.getWidgetPadding());
                }
                valueMap = new HashMap();
                valueMap.put("type", "Resize_Widget");
                com.umeng.analytics.MobclickAgent.onEvent(Workspace.launcher, "LongClickMenu", valueMap);
                return;
            // Edit the item. Folders of type 2 or -4 need a preview bitmap for the dialog; other
            // items open it straight away.
            case 105:
                if (item.itemType == 2 || item.itemType == -4) {
                    // A custom folder icon wins over any built-in preview.
                    if (((FolderInfo) item).hasCustomIcon) {
                        bitmap = ((FolderInfo) item).customIcon;
                        title = bitmap;
                    } else {
                        Drawable drawable;
                        if (item.itemType == 2) {
                            // Portal-preview folders pick an overlay by the saved preview style: 1
                            // fan, 2 two-grid, 3 two-by-three grid, 4 three-grid, 5 line, and any
                            // other value the stack.
                            if (((FolderInfo) item).usePortalPreview) {
                                int style = SettingsHelper.LauncherSettings.getFolderPreviewStyle(Workspace.launcher);
                                switch (style) {
                                    case 1:
                                        drawable = Workspace.launcher.getResources().getDrawable(R.drawable.ic_folder_preview_fan);
                                        break;
                                    case 2:
                                        drawable = Workspace.launcher.getResources().getDrawable(R.drawable.ic_folder_preview_grid2);
                                        break;
                                    case 3:
                                        drawable = Workspace.launcher.getResources().getDrawable(R.drawable.ic_folder_preview_grid2x3);
                                        break;
                                    case 4:
                                        drawable = Workspace.launcher.getResources().getDrawable(R.drawable.ic_folder_preview_grid3);
                                        break;
                                    case 5:
                                        drawable = Workspace.launcher.getResources().getDrawable(R.drawable.ic_folder_preview_line);
                                        break;
                                    default:
                                        drawable = Workspace.launcher.getResources().getDrawable(R.drawable.ic_folder_preview_stack);
                                        break;
                                }
                                Bitmap firstBitmap;
                                if (drawable != null) {
                                    // Each style drawable is cast to BitmapDrawable to get its
                                    // bitmap.
                                    firstBitmap = ((BitmapDrawable) drawable).getBitmap();
                                } else {
                                    firstBitmap = null;
                                }
                                // The folder's own preview background is read from the host view.
                                drawable = ((ImageView) hostView.findViewById(R.id.preview_background)).getDrawable();
                                if (drawable != null) {
                                    Bitmap secondBitmap = ((BitmapDrawable) drawable).getBitmap();
                                    // A new bitmap the size of the background gets the background
                                    // drawn first and the style overlay on top at the origin, so
                                    // their top-left corners line up.
                                    bitmap = Bitmap.createBitmap(secondBitmap.getWidth(), secondBitmap.getHeight(), secondBitmap.getConfig());
                                    Canvas canvas = new Canvas(bitmap);
                                    canvas.drawBitmap(secondBitmap, new Matrix(), null);
                                    canvas.drawBitmap(firstBitmap, 0.0f, 0.0f, null);
                                    title = bitmap;
                                } else {
                                    // Without a background image the style overlay alone is used.
                                    bitmap = firstBitmap;
                                    title = firstBitmap;
                                }
                            } else if (hostView instanceof FolderIcon) {
                                drawable = ((FolderIcon) hostView).getPreviewDrawable(Workspace.launcher);
                                if (drawable != null) {
                                    bitmap = ((AppIconDrawable) drawable).getBitmap();
                                    title = bitmap;
                                }
                            }
                        } else if (item.itemType == -4) {
                            // Type -4 folders use the preview background image directly.
                            drawable = ((ImageView) hostView.findViewById(R.id.preview_background)).getDrawable();
                            if (drawable != null) {
                                bitmap = ((BitmapDrawable) drawable).getBitmap();
                                title = bitmap;
                            }
                        }
                    }
                    // If no preview was found, or its bitmap has been recycled, the action ends
                    // with no dialog and no event.
                    if (title != null && !bitmap.isRecycled()) {
                        Workspace.launcher.getEditSection(hostView, Launcher.State.WORKSPACE).showEditDialog(item, bitmap);
                        valueMap = new HashMap();
                        valueMap.put("type", "Edit_Folder");
                        com.umeng.analytics.MobclickAgent.onEvent(Workspace.launcher, "LongClickMenu", valueMap);
                        return;
                    }
                    return;
                }
                // Non-folder items open the edit dialog without a bitmap.
                Workspace.launcher.getEditSection(hostView, Launcher.State.WORKSPACE).showEditDialog(item);
                valueMap = new HashMap();
                if (item.container == -100) {
                    valueMap.put("type", "Edit_Desktop");
                    com.umeng.analytics.MobclickAgent.onEvent(Workspace.launcher, "LongClickMenu", valueMap);
                    return;
                } else if (item.container == -101) {
                    valueMap.put("type", "Edit_Dock");
                    com.umeng.analytics.MobclickAgent.onEvent(Workspace.launcher, "LongClickMenu", valueMap);
                    return;
                } else {
                    return;
                }
            case 106:
                // Share a plain-text message; title is set here only for app and component items.
                if (packageName != null) {
                    if (item instanceof AppInfo) {
                        title = ((AppInfo) item).title;
                    } else if (item instanceof ComponentItemInfo) {
                        title = ((ComponentItemInfo) item).title;
                    }
                    Context launcher = Workspace.launcher;
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra("android.intent.extra.SUBJECT", launcher.getString(R.string.share_app_title));
                    // share_app_content is a format string taking the label first and the package
                    // name second.
                    shareIntent.putExtra("android.intent.extra.TEXT", String.format(launcher.getString(R.string.share_app_content), new Object[]{title, packageName}));
                    // A chooser lets the user pick which app sends the message.
                    AppUtils.startActivitySafely(launcher, Intent.createChooser(shareIntent, launcher.getString(R.string.share_app_via)));
                    valueMap = new HashMap();
                    if (item.container == -100) {
                        valueMap.put("type", "Share_Desktop");
                        com.umeng.analytics.MobclickAgent.onEvent(Workspace.launcher, "LongClickMenu", valueMap);
                        return;
                    } else if (item.container == -101) {
                        valueMap.put("type", "Share_Dock");
                        com.umeng.analytics.MobclickAgent.onEvent(Workspace.launcher, "LongClickMenu", valueMap);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 107:
                // The gesture editor opens only when isPremiumUnlocked passes for the two given
                // key strings; otherwise the premium dialog is shown, and the event is logged in
                // both cases.
                if (AppUtils.isPremiumUnlocked(Workspace.launcher, "com.pelvozo.launcher.prokey", "com.pelvozo.launcher.PREMIUN_KEY")) {
                    LauncherSetting.logEvent("Launcher.Workspace", "Gestures", Workspace.launcher);
                    Workspace.launcher.getGestureEditor(item).showDialog();
                } else {
                    AppUtils.showPremiumDialog(Workspace.launcher);
                }
                valueMap = new HashMap();
                // Folder types are checked first, so a folder in the dock is logged as a folder.
                if (item.itemType == 2 || item.itemType == -4) {
                    valueMap.put("type", "Gestures_Folder");
                    com.umeng.analytics.MobclickAgent.onEvent(Workspace.launcher, "LongClickMenu", valueMap);
                    return;
                } else if (item.container == -101) {
                    valueMap.put("type", "Gestures_Dock");
                    com.umeng.analytics.MobclickAgent.onEvent(Workspace.launcher, "LongClickMenu", valueMap);
                    return;
                } else if (item.container == -100) {
                    valueMap.put("type", "Gestures_Desktop");
                    com.umeng.analytics.MobclickAgent.onEvent(Workspace.launcher, "LongClickMenu", valueMap);
                    return;
                } else {
                    return;
                }
            case 108:
                // Free-style settings open only when the dragged info is a widget task of type
                // 8091; its widget id is narrowed to int for the launch.
                WorkspaceTask widget = (WorkspaceTask) d.dragInfo;
                if (widget != null && widget.type == 8091) {
                    FreeStyleSettingActivity.launch(Workspace.launcher, (int) widget.widgetId);
                    return;
                }
                return;
            case 109:
                WorkspaceTask clockWidget = (WorkspaceTask) d.dragInfo;
                // Clock settings open only for a widget task of type 8090, launched with 102 and
                // false, where ModuleDropRunnable passes 101 and true.
                if (clockWidget != null && clockWidget.type == 8090) {
                    ClockSettingActivity.launch(Workspace.launcher, 102, false);
                    return;
                }
                return;
            // Unknown action codes are ignored.
            default:
                return;
        }
    }

    // A private folder that still holds apps is not removed; a dialog is shown instead
    private static boolean handleEmptyFolder(ItemInfo item) {
        // Returns true only when the dialog was shown, which makes removal stop.
        boolean toast = false;
        // Only type -4 folders are checked; every other item, including null, returns false.
        if ((item instanceof FolderInfo) && item.itemType == -4) {
            Launcher launcher = Workspace.launcher;
            // The private folder's apps are read from the stored settings and turned into
            // component names.
            ArrayList<ComponentName> cns = AppUtils.getComponentNames(SettingsHelper.LauncherSettings.getPrivateFolderApps(Workspace.launcher));
            boolean isEmpty = true;
            // At least one non-null entry counts as not empty; a null, empty or all-null list lets
            // the folder be removed.
            if (!(cns == null || cns.isEmpty())) {
                for (int i = 0; i < cns.size(); i++) {
                    if (cns.get(i) != null) {
                        isEmpty = false;
                        break;
                    }
                }
            }
            if (!isEmpty) {
                EditModePagedView.showPrivateFolderRemoveDialog(Workspace.launcher);
                toast = true;
            }
        }
        return toast;
    }
}
