// Stand-in for the app-recommendation (ads) screen and its helpers: shows nothing and answers
// no picks.
package com.kk.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdAppRecommendActivity extends Activity {
    private static final String PREFS = "store_pref_file";
    private static final String KEY_PARSE_URLS = "parse_urls";

    /** One recommended app: a config pick or an ad offer (type 1). */
    public static class PickItem {
        public String packageName;
        public String title;
        public String callbackUrl;
        public String marketUrl;
        public String iconUrl;
        public String iconPath;
        public String iconDefaultUrl;
        public int type;
        public boolean iconChanged;
        public int batMobiOfferId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("extra_just_batmobiad", false)) {
            // Started alone to show ads only: there are none.
            finish();
            return;
        }
        // A tab of the store: stay, but show nothing.
        setContentView(new FrameLayout(this));
    }

    public static void openUrl(Context context, String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nothing can open it
        }
    }

    /** Would tell the ad service of the pick's click; callers open the URL themselves. */
    public static void openPickUrl(Activity activity, String countryCode, String target, String title,
            int source) {
    }

    /** Opens the pick's market link, or else its market page. */
    public static void openPickItem(Context context, PickItem item) {
        if (!TextUtils.isEmpty(item.marketUrl)) {
            openUrl(context, item.marketUrl, item.title);
        } else if (!TextUtils.isEmpty(item.packageName)) {
            openUrl(context, "market://details?id=" + item.packageName, item.title);
        }
    }

    /** No ad link is fetched ahead. */
    public static void preloadDuSpeed(Context context) {
    }

    /** Saved entries are "original;;resolved" URLs. */
    public static Set<String> getParseUrls(Context context) {
        return prefs(context).getStringSet(KEY_PARSE_URLS, new HashSet<String>());
    }

    public static void saveParseUrl(Context context, String entry) {
        // The set from getStringSet must not be changed, so a copy is written back.
        Set<String> urls = new HashSet<String>(getParseUrls(context));
        urls.add(entry);
        prefs(context).edit().putStringSet(KEY_PARSE_URLS, urls).apply();
    }

    public static ArrayList<PickItem> loadAllPicks(Context context) {
        return new ArrayList<PickItem>();
    }

    public static List<PickItem> loadBatMobiPicks(Context context) {
        return new ArrayList<PickItem>();
    }

    /** Adds no picks. */
    public static void loadConfigPicks(Context context, ArrayList<PickItem> out, String filter)
            throws JSONException {
    }

    /** Multi-process, as the store's other readers of this file use it. */
    @SuppressWarnings("deprecation")
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }
}
