package com.pelvozo.launcher;

/**
 * Releases the widget id of a removed widget off the UI thread.
 */
public class DeleteAppWidgetTask extends Thread {

    private final WidgetHost host;
    private final WorkspaceTask widget;

    public DeleteAppWidgetTask(String name, WidgetHost host, WorkspaceTask widget, Launcher launcher) {
        super(name);
        this.host = host;
        this.widget = widget;
    }

    @Override
    public void run() {
        host.deleteAppWidgetId((int) widget.widgetId);
    }
}
