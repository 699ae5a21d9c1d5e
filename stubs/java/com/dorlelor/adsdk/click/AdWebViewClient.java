// Stand-in for the PingStart ad SDK's web view client (renamed com.dorlelor.adsdk): stops on
// the first market link while an ad's app link is followed.
package com.dorlelor.adsdk.click;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {
    private final AppInstallAd ad;

    AdWebViewClient(AppInstallAd ad) {
        this.ad = ad;
    }

    /** True when the URL was a market link and the market was opened; false keeps loading. */
    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return ad.handleUrl(url);
    }
}
