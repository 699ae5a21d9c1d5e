package com.pelvozo.launcher;

/**
 * A built-in module widget dragged out of edit mode (itemType 5). Its task is the WorkspaceTask
 * that the widget becomes once placed.
 */
public class ModuleItemInfo extends ShortcutItemInfo {

    public WidgetInfo widgetInfo;
    public WorkspaceTask task;

    public ModuleItemInfo(WidgetInfo widgetInfo) {
        this.widgetInfo = widgetInfo;
        itemType = widgetInfo.itemType;
        spanX = widgetInfo.spanX;
        spanY = widgetInfo.spanY;
        minSpanX = widgetInfo.minSpanX;
        minSpanY = widgetInfo.minSpanY;
        task = new WorkspaceTask();
        task.type = widgetInfo.id;
        task.spanX = spanX;
        task.spanY = spanY;
    }
}
