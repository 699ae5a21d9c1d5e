package com.pelvozo.launcher;

/**
 * Defers binding the widget until this runnable is executed.
 */
final class Launcher$70 implements Runnable {
    final Launcher launcher;
    private final WidgetInfo widgetInfo;

    Launcher$70(Launcher paramLauncher, WidgetInfo paramWidgetInfo) {
        this.launcher = paramLauncher;
        this.widgetInfo = paramWidgetInfo;
    }

    public final void run() {
        this.launcher.bindWidget(this.widgetInfo);
    }


}
