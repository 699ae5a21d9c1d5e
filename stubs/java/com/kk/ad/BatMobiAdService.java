// Stand-in for the BatMobi ad service: no offers, no downloads.
package com.kk.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.kk.ad.AdAppRecommendActivity.PickItem;

import java.util.ArrayList;
import java.util.List;

public final class BatMobiAdService {
    private BatMobiAdService() {
    }

    /** Where an offer's icon would be cached; nothing is ever written there. */
    public static String getIconPath(String packageName) {
        return Environment.getExternalStorageDirectory().getPath() + "/.batmobi/icon/" + packageName;
    }

    /** Returns null: ad icons are not downloaded. */
    public static Bitmap downloadIcon(String url, String packageName, boolean changed) {
        return null;
    }

    public static List<PickItem> loadCachedOffers(Context context) {
        return new ArrayList<PickItem>();
    }
}
