package com.pelvozo.launcher.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvozo.launcher.R;

/**
 * The menu over a long-pressed item: a row of actions (101 app info, 102 remove, 103 uninstall,
 * 104 resize, 105 edit, 106 share, 107 gestures, 108 and 109 the settings of a built-in widget).
 * A tap closes it and hands the action, the item's view and the data given to the listener.
 */
public class ItemMenu {

    /** Carries out an action of the menu. */
    public interface OnActionListener {
        void onAction(int action, View v, Object data);
    }

    private final PopupWindow popup;
    private final LinearLayout content;

    public ItemMenu(Context context, final View anchor, int[] actions, final OnActionListener listener,
            final Object data) {
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(0xE6222222);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (final int action : actions) {
            TextView row = new TextView(context);
            row.setText(getLabel(action));
            row.setTextColor(Color.WHITE);
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad, pad, pad);
            row.setTag(action);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onAction(action, anchor, data);
                }
            });
            content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
    }

    private static int getLabel(int action) {
        switch (action) {
            case 101:
                return R.string.item_menu_app_info;
            case 102:
                return R.string.item_menu_remove;
            case 103:
                return R.string.item_menu_uninstall;
            case 104:
                return R.string.item_menu_resize;
            case 105:
                return R.string.item_menu_edit;
            case 106:
                return R.string.item_menu_share;
            case 107:
                return R.string.item_menu_gestures;
            default:
                return R.string.item_menu_settings;
        }
    }

    /** Shows the menu above the anchor. */
    public void show(View anchor) {
        popup.showAsDropDown(anchor, 0, -anchor.getHeight() * 2);
    }

    /** The row of the actions; each row's tag is its action. */
    public View getContentView() {
        return content;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
