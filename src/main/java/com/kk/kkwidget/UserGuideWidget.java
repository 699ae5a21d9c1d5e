/*
 * Shows a guide button that logs a clickGuide event and broadcasts a request to show the teaching
 * view; the attach and detach overrides only defer to the superclass.
 */
package com.kk.kkwidget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.WidgetFrameLayout;

public final class UserGuideWidget extends WidgetFrameLayout {
    public UserGuideWidget(Context context) {
        super(context);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.userguide_widget, this);
        findViewById(R.id.user_guide).setOnClickListener(
			new OnClickListener()
			{
				@Override
				public final void onClick(View view) {
					LauncherSetting.logEvent("clickGuide", context);
					// Any receiver registered for this action handles the display; if none is
					// registered, the tap only logs.
					context.sendBroadcast(new Intent("com.pelvozo.launcher.ACTION_SHOW_TEACHING_VIEW"));
				}
			}
        );
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
