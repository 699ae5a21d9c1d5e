/*
 * Runnable that defers binding one widget: when run, it passes the captured WidgetInfo to the
 * launcher's bindWidget.
 */
package com.pelvozo.launcher;

final class Launcher$70 implements Runnable {
    final Launcher launcher;
    private final WidgetInfo widgetInfo;

    Launcher$70(Launcher launcher, WidgetInfo widgetInfo) {
        this.launcher = launcher;
        this.widgetInfo = widgetInfo;
    }

    public final void run() {
        this.launcher.bindWidget(this.widgetInfo);
    }


}
