/*
 * Holds one app-install ad parsed from JSON and handles a click on it. load first cancels any
 * pending redirect. It then asks handleUrl whether the app link already points at the store; if
 * so, openMarket launches the store at once. Otherwise a shared Timer runs MarketRedirectTask
 * after a configured delay while a shared WebView follows the link. The timer, task and WebView
 * live in static AdHelper fields, so each load cancels the previous ad's pending redirect. In
 * every case a click-record request is queued.
 */
package com.dorlelor.adsdk.click;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.dorlelor.adsdk.AdCallback;
import com.dorlelor.adsdk.util.AdHelper;
import com.dorlelor.adsdk.util.AdRequest;
import com.dorlelor.adsdk.util.AdSession;
import com.dorlelor.adsdk.util.ConfigUtil;

import java.util.Timer;

import org.json.JSONObject;

/**
 * the appInstall ad including all kinds of info such as title, icon and app link
 *
 */
public final class AppInstallAd {
    private String title;
    private String description;
    private double ratings;
    private String iconLink;
    private String appLink;
    /**
     * Package-private, like listener and context, so MarketRedirectTask can read it and build the
     * market URL from it.
     */
    String packageName;
    private RequestQueue requestQueue;
    private AdSession loader;
    private String clickRecordUrl;
    AdCallback listener;
    /**
     * Set by load, and handleUrl passes it to openMarket, so handleUrl must not run before load.
     */
    Context context;

    public AppInstallAd() {
    }

    public AppInstallAd(JSONObject jsonObject, RequestQueue requestQueue) {
        title = jsonObject.optString("title");
        description = jsonObject.optString("description");
        ratings = jsonObject.optDouble("ratings");
        appLink = jsonObject.optString("app_link");
        iconLink = jsonObject.optString("icon_link");
        packageName = jsonObject.optString("packageName");
        clickRecordUrl = jsonObject.optString("click_record_url");
        this.requestQueue = requestQueue;
    }

    /**
     * Returns true only for a store link, which it opens at once; null or any other URL returns
     * false and opens nothing. Each store branch also cancels the delayed redirect and its timer,
     * so the fallback cannot open the store a second time.
     */
    final boolean handleUrl(String url) {
        boolean b = false;
        if (url != null) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String knownUri = uri.getHost();
            if ("play.google.com".equals(knownUri)) {
                url = url.replace("https://play.google.com/store/apps/details?id=", "market://details?id=");
                openMarket(context, url);
                if (AdHelper.redirectTask != null) {
                    AdHelper.redirectTask.cancel();
                    AdHelper.redirectTask = null;
                }
                if (AdHelper.timer != null) {
                    AdHelper.timer.cancel();
                    AdHelper.timer = null;
                }
                b = true;
            } else if ("market.android.com".equals(knownUri)) {
                openMarket(context, url);
                if (AdHelper.redirectTask != null) {
                    AdHelper.redirectTask.cancel();
                    AdHelper.redirectTask = null;
                }
                if (AdHelper.timer != null) {
                    AdHelper.timer.cancel();
                    AdHelper.timer = null;
                }
                b = true;
            } else if ("market".equals(scheme)) {
                openMarket(context, url);
                if (AdHelper.redirectTask != null) {
                    AdHelper.redirectTask.cancel();
                    AdHelper.redirectTask = null;
                }
                if (AdHelper.timer != null) {
                    AdHelper.timer.cancel();
                    AdHelper.timer = null;
                }
                b = true;
            }
        }
        return b;
    }

    /**
     * Targets the Play Store activity explicitly when that package is installed; otherwise any
     * handler of the VIEW intent may take the URL. Launch failures are caught (any exception in
     * the first branch, ActivityNotFoundException in the second), so the caller gets no signal
     * whether a store opened. FLAG_ACTIVITY_NEW_TASK is needed because context need not be an
     * Activity.
     */
    static void openMarket(Context context, String marketUrl) {
        if (AdHelper.isAppInstalled(context, "com.android.vending")) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(marketUrl));
                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            try {
                Uri uri = Uri.parse(marketUrl);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }


    public final String getPackageName() {
        return packageName;
    }

    /**
     * Must run on the UI thread, since it may create and drive a WebView. Relies on the JSON
     * constructor, because requestQueue stays null after the no-arg one.
     */
    public final void load(Context context, AdCallback listener) {
        this.context = context;
        this.listener = listener;
        if (loader == null) {
            loader = new AdSession();
        }
        // stop any page still loading in the shared WebView and drop a pending redirect
        if (AdHelper.webView != null) {
            AdHelper.webView.stopLoading();
        }
        if (AdHelper.redirectTask != null) {
            AdHelper.redirectTask.cancel();
            AdHelper.redirectTask = null;
        }
        if (AdHelper.timer != null) {
            AdHelper.timer.cancel();
            AdHelper.timer = null;
        }
        // open the store directly when the app link already points to the market
        if (!handleUrl(appLink)) {
            // otherwise open the market page after the configured delay
            if (AdHelper.timer == null) {
                AdHelper.timer = new Timer();
            }
            if (AdHelper.redirectTask == null) {
                AdHelper.redirectTask = new MarketRedirectTask(this);
            }
            // The delay is the "delayTime" config value. If the WebView has not reached a store
            // link by then, MarketRedirectTask opens the store page built from packageName.
            AdHelper.timer.schedule(AdHelper.redirectTask, ConfigUtil.getValue(this.context, "delayTime"));
            // meanwhile follow the app link in a WebView
            if (AdHelper.webView == null) {
                // With JavaScript enabled, script-driven redirects on the loaded pages also run.
                // The WebView and its client are built only when none exists, and later loads
                // reuse them.
                AdHelper.webView = new WebView(this.context);
                AdHelper.webView.getSettings().setJavaScriptEnabled(true);
                AdHelper.webView.setWebViewClient(new AdWebViewClient(this));
            }
            AdHelper.webView.loadUrl(appLink);
        }
        //send a request to record user's click event;
        AdRequest request = new AdRequest(clickRecordUrl, new ResponseListener(), new ErrorListener());
        requestQueue.add(request);
    }
}
