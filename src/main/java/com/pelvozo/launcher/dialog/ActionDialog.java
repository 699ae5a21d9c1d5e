package com.pelvozo.launcher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * Untitled dialog around one custom view, such as the list of a theme's actions.
 */
public class ActionDialog extends Dialog {

    private final FrameLayout container;

    public ActionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(context);
        setContentView(container);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Shows view as the dialog's content. The view is attached before this returns, so the
     * caller can change its layout params (for example its width) right after.
     */
    public void setCustomView(View view) {
        container.removeAllViews();
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
