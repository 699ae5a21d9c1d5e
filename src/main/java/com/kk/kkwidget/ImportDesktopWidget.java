/*
 * Inflates the import layout into this widget. A click on the import view records a "clickImport"
 * event and starts the launcher's desktop import with true. The attach and detach overrides only
 * call super.
 */
package com.kk.kkwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.WidgetFrameLayout;

/**
 * import_desktop layout
 */
public final class ImportDesktopWidget extends WidgetFrameLayout {

    public ImportDesktopWidget(Context context) {
        super(context);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout directly, so findViewById on this finds
        // the import view.
        inflater.inflate(R.layout.importdesktop_widget, this);
        final View importDesktopView = findViewById(R.id.import_desktop);
        importDesktopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LauncherSetting.recordEvent("clickImport", context);
                LauncherSetting.importDesktop(context, true);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
