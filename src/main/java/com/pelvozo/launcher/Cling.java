package com.pelvozo.launcher;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The hint shown over the first folder the user opens: a dim scrim behind the open folder and a
 * line of text below it. A tap anywhere on the hint, or dragging an item out of the folder,
 * dismisses it for good.
 */
public class Cling extends FrameLayout implements View.OnClickListener {

    private static final String PREF_FOLDER_CLING_DISMISSED = "cling_gel.folder.dismissed";
    private static final int SCRIM_COLOR = 0x99000000;
    private static final int FADE_DURATION = 200;
    private static final String FOLDER_HINT =
            "Drag an app out of the folder to put it on the home screen. Tap the title to rename the folder.";

    private final View scrim;

    public Cling(Context context) {
        super(context);
        scrim = new View(context);
        scrim.setBackgroundColor(SCRIM_COLOR);
        TextView hint = new TextView(context);
        hint.setText(FOLDER_HINT);
        hint.setTextColor(0xFFFFFFFF);
        hint.setGravity(Gravity.CENTER);
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        hint.setPadding(padding, padding, padding, padding);
        addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(this);
    }

    /** Whether the folder hint was dismissed before (then it is not shown again). */
    static boolean wasDismissed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_FOLDER_CLING_DISMISSED, false);
    }

    /** Puts the scrim and the hint over the other children of parent. */
    void show(ViewGroup parent) {
        ViewGroup.LayoutParams full = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        parent.addView(scrim, full);
        parent.addView(this, new ViewGroup.LayoutParams(full));
    }

    boolean isShowing() {
        return getParent() != null;
    }

    /** Raises the scrim over what the parent shows, so the open folder can be raised over it. */
    public void bringScrimToFront() {
        scrim.bringToFront();
    }

    /** Fades the hint and its scrim out and remembers that it was seen. */
    public void dismiss() {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putBoolean(PREF_FOLDER_CLING_DISMISSED, true).apply();
        fadeOutAndRemove(this);
        fadeOutAndRemove(scrim);
    }

    private static void fadeOutAndRemove(View view) {
        if (view.getParent() == null) {
            return;
        }
        view.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(() -> {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        });
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
