// Stand-in for the BatMobi native ad SDK: answers no ads and touches no network.
package net.batmobi.sdknative;

import android.content.Context;

public final class BatMobiLib {
    public static final int ERROR_NO_AD = 0;

    private BatMobiLib() {
    }

    /** There are no ads, so the listener hears a failure at once, on the calling thread. */
    public static void load(AdListener listener, Context context) {
        listener.onAdLoadFail(ERROR_NO_AD);
    }

    /** No offer exists, so a click does nothing. */
    public static void onClickBatMobi(String offerId, Context context) {
    }
}
