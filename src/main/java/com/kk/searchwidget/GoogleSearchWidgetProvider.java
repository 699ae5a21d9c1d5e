package com.kk.searchwidget;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

/**
 * The search and voice search intents of the search widget, or null when the device has no app
 * that takes them (the launcher's search and voice shortcuts are then not offered).
 */
public final class GoogleSearchWidgetProvider {

    private GoogleSearchWidgetProvider() {
    }

    /** The global search activity's search, or null when there is none. */
    public static Intent getSearchIntent(Context context) {
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        ComponentName globalSearch = searchManager != null ? searchManager.getGlobalSearchActivity() : null;
        if (globalSearch == null) {
            return null;
        }
        Intent intent = new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(globalSearch);
        return intent;
    }

    /** A voice web search, or null when no app answers it. */
    public static Intent getVoiceSearchIntent(Context context) {
        Intent intent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }
}
