package com.dorlelor.adsdk.click;

import com.dorlelor.adsdk.AdCallback;
import com.dorlelor.adsdk.util.AdHelper;

import java.util.TimerTask;

/**
 * Opens the market page of the ad's app and then notifies the helper's handler.
 */
final class MarketRedirectTask extends TimerTask {

    private AppInstallAd ad;

    MarketRedirectTask(AppInstallAd appInstallAd) {
        ad = appInstallAd;
    }

    /**
     * Runs on the Timer's thread. The message sent afterwards is what lets AdHelper's handler
     * react on its own thread.
     */
    @Override
    public final void run() {
        AppInstallAd appInstallAd = ad;
        AdCallback adCallback = ad.listener;
        String market = "market://details?id=" + appInstallAd.packageName;
        AppInstallAd.openMarket(ad.context, market);
        AdHelper.handler.sendMessage(AdHelper.handler.obtainMessage());
    }
}
