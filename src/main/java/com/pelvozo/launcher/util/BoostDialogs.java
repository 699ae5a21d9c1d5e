package com.pelvozo.launcher.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvozo.launcher.ItemInfo;
import com.pelvozo.launcher.R;

/**
 * The dialog shown when Game Boost is on but has not been bought.
 */
public final class BoostDialogs {

    /** Package of the premium key app that unlocks Game Boost. */
    private static final String KEY_PACKAGE = "com.pelvozo.launcher.prokey";

    private BoostDialogs() {
    }

    /**
     * Tells that changing a Game Boost item needs Prime and offers the key app's store page.
     * The dialog is titled with the item's title, or "Game Boost" when there is none.
     */
    public static void showBoostWarning(final Context context, ItemInfo item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.HoloLightAlertDialog);
        if (item != null && item.title != null && item.title.length() > 0) {
            builder.setTitle(item.title);
        } else {
            builder.setTitle(R.string.editmode_gameboost_folder_title);
        }
        builder.setMessage(R.string.premium_dialog_msg)
                .setPositiveButton(R.string.premium_dialog_playstore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openStorePage(context, KEY_PACKAGE);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
