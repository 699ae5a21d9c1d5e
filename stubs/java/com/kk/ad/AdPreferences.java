// Stand-in for the ad preferences: fixed "manual" mode, no ad cache.
package com.kk.ad;

import android.content.Context;

import com.kk.ad.AdAppRecommendActivity.PickItem;

import net.batmobi.sdknative.Offer;

import java.util.ArrayList;
import java.util.List;

public final class AdPreferences {
    private AdPreferences() {
    }

    /** "manual" means picks come from the app's own list, not from the ad SDK. */
    public static String getMode(Context context) {
        return "manual";
    }

    public static ArrayList<PickItem> toPicks(List<Offer> offers) {
        ArrayList<PickItem> picks = new ArrayList<PickItem>();
        for (Offer offer : offers) {
            PickItem item = new PickItem();
            item.type = 1;
            item.batMobiOfferId = offer.id;
            item.packageName = offer.pkg;
            item.title = offer.name;
            item.iconUrl = offer.iconUrl;
            item.callbackUrl = offer.clickUrl;
            item.iconPath = BatMobiAdService.getIconPath(offer.pkg);
            picks.add(item);
        }
        return picks;
    }

    /** There is no cache to clear. */
    public static void clearCache(Context context) {
    }
}
