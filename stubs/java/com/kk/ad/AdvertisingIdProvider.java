// Stand-in for the advertising-id lookup: there is no advertising id service, so it always fails.
package com.kk.ad;

import android.content.Context;

public final class AdvertisingIdProvider {
    private AdvertisingIdProvider() {
    }

    public static final class AdvertisingIdInfo {
        private String id;

        public String getId() {
            return id;
        }
    }

    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws Exception {
        throw new Exception("no advertising id service");
    }
}
