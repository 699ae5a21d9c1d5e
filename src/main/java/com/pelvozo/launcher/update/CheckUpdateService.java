package com.pelvozo.launcher.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.pelvozo.launcher.util.AppUtils;
import com.pelvozo.launcher.util.HttpRequestUtils;

import org.json.JSONObject;

/**
 * Fetches the update config, caches its change log (and push notice) in UpdatePreferences and
 * reports the result to an optional ResultReceiver: RESULT_OK (0) with the keys change_log,
 * http_url, market_url and is_latest, or RESULT_FAILED (1) with an empty Bundle.
 */
public class CheckUpdateService extends IntentService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    public static final String KEY_CHANGE_LOG = "change_log";
    public static final String KEY_HTTP_URL = "http_url";
    public static final String KEY_MARKET_URL = "market_url";
    public static final String KEY_IS_LATEST = "is_latest";

    static final String ACTION_CHECK_UPDATE = "com.pelvozo.launcher.ACTION_CHECK_UPDATE";

    private static final String UPDATE_CONFIG_URL = "https://203.0.113.10/launcher/update/update_config.txt";

    private static final String EXTRA_SAVE_NOTICE = "extra_save_notice";
    private static final String EXTRA_USE_CACHE = "extra_use_cache";
    private static final String EXTRA_RECEIVER = "extra_receiver";

    /** The last config fetched, answered again when the caller accepts a cached result. */
    private static final String PREF_UPDATE_CONFIG = "pref_update_config";
    private static final String PREF_NOTICE_MSG = "notice_show_msg";
    private static final String PREF_NOTICE_TIMES = "notice_show_times";

    public CheckUpdateService() {
        super("CheckUpdateService");
    }

    /** Same as checkForUpdate. */
    public static void startCheck(Context context, boolean saveNotice, boolean useCache,
            ResultReceiver receiver) {
        checkForUpdate(context, saveNotice, useCache, receiver);
    }

    /**
     * Starts a check in the background. saveNotice also stores the config's notice_msg and
     * notice_times; useCache answers from the last fetched config when there is one; receiver
     * may be null, in which case the result is only cached.
     */
    public static void checkForUpdate(Context context, boolean saveNotice, boolean useCache,
            ResultReceiver receiver) {
        Intent intent = new Intent(context, CheckUpdateService.class);
        intent.setAction(ACTION_CHECK_UPDATE);
        intent.putExtra(EXTRA_SAVE_NOTICE, saveNotice);
        intent.putExtra(EXTRA_USE_CACHE, useCache);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_CHECK_UPDATE.equals(intent.getAction())) {
            return;
        }
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        Bundle result = check(getApplicationContext(),
                intent.getBooleanExtra(EXTRA_SAVE_NOTICE, false),
                intent.getBooleanExtra(EXTRA_USE_CACHE, false));
        if (receiver != null) {
            receiver.send(result != null ? RESULT_OK : RESULT_FAILED,
                    result != null ? result : new Bundle());
        }
    }

    /** Runs one check on the calling thread; returns the result Bundle, or null on failure. */
    static Bundle check(Context context, boolean saveNotice, boolean useCache) {
        SharedPreferences prefs = UpdatePreferences.getInstance(context).getPreferences();
        String config = useCache ? prefs.getString(PREF_UPDATE_CONFIG, null) : null;
        if (config == null) {
            config = HttpRequestUtils.doRequest(UPDATE_CONFIG_URL, new Bundle());
        }
        if (config == null) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(config);
            int versionCode = root.getInt("version_code");
            String changeLog = root.optString(KEY_CHANGE_LOG, null);

            SharedPreferences.Editor editor = prefs.edit().putString(PREF_UPDATE_CONFIG, config);
            if (changeLog != null) {
                editor.putString(UpdatePreferences.PREF_UPDATE_LOG, changeLog);
            }
            String noticeMsg = root.optString("notice_msg", null);
            // A notice is stored once; fetching the same one again keeps its remaining count.
            if (saveNotice && !TextUtils.isEmpty(noticeMsg)
                    && !noticeMsg.equals(prefs.getString(PREF_NOTICE_MSG, null))) {
                editor.putString(PREF_NOTICE_MSG, noticeMsg)
                        .putInt(PREF_NOTICE_TIMES, root.optInt("notice_times", 1));
            }
            editor.commit();

            Bundle result = new Bundle();
            result.putString(KEY_CHANGE_LOG, changeLog);
            result.putString(KEY_HTTP_URL, root.optString(KEY_HTTP_URL, null));
            result.putString(KEY_MARKET_URL, root.optString(KEY_MARKET_URL, null));
            result.putBoolean(KEY_IS_LATEST, versionCode <= AppUtils.getVersionCode(context));
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
