/*
 * Builds a search bar with a search button and a voice button. Each button is kept only when its
 * PendingIntent builder returns non-null and is removed from the widget otherwise, with a toast
 * when both are gone. The search button opens the system's global search activity through
 * createGlobalSearchIntent; the voice button fires a web-search voice intent tied to that
 * activity's package when one exists. Launches go through startActivitySafely, which turns
 * permission and null errors into a false result, and startActivityWithToast also toasts on any
 * failure, including ActivityNotFoundException.
 */
package com.kk.kkwidget;

import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.WidgetFrameLayout;

public final class SearchBarWidget extends WidgetFrameLayout {

    private View searchButtonContainer;
    private View voiceButtonContainer;
    
    public SearchBarWidget(Context context) {
        super(context);
        this.context = context;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.search_bar_layout_widget, this);
        // Styled only when the inflated layout contains the bar view.
        View qsbView = findViewById(R.id.search_widget_qsb);
        if (qsbView != null) {
            qsbView.setBackgroundResource(R.drawable.bg_qsb_l);
        }
        this.searchButtonContainer = findViewById(R.id.search_widget_button_container);

        boolean hasSearchButton = false;
        // Non-null only when a global search activity exists and building the PendingIntent did
        // not throw; the PendingIntent serves only as this check and is not kept.
        if (getSearchPendingIntent(context) != null) {
            hasSearchButton = true;

            this.searchButtonContainer
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            v.performHapticFeedback(1);
                            Intent searchIntent = createSearchIntent(SearchBarWidget.this.context);
                            // Re-queried at click time, so it is null if no global search activity
                            // is available at that moment.
                            if (searchIntent == null) {
                                Toast.makeText(SearchBarWidget.this.context, R.string.activity_not_found,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                startActivityWithToast(searchIntent, "onClickSearchButton");
                            }
                        }
                    });
            ImageView imgSearch = ((ImageView) this.searchButtonContainer
                    .findViewById(R.id.search_widget_button));
            if (imgSearch != null) {
                // Padding, icon and background are applied only when the container holds the
                // button image.
                int padding = getResources().getDimensionPixelSize(
                        R.dimen.dynamic_grid_search_widget_bart_padding);
                imgSearch.setPadding(padding, padding, padding, padding);
                imgSearch.setImageResource(R.drawable.ic_qsb_l_search);
                View v = searchButtonContainer
                        .findViewById(R.id.search_widget_img_bg);
                if (v != null) {
                    v.setBackgroundResource(R.drawable.pick_down_button);
                }
            }
        } else {
            // No global search activity, so the button is removed from the widget.
            removeView(searchButtonContainer);
        }
        this.voiceButtonContainer = findViewById(R.id.voice_widget_button_container);

        boolean hasVoiceButton = false;
        // Availability is checked through the voice PendingIntent; see buildSearchPendingIntent
        // for the package restriction.
        if (buildSearchPendingIntent(context) != null) {
            hasVoiceButton = true;

            this.voiceButtonContainer
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            v.performHapticFeedback(1);
                            startVoiceSearch();
                        }
                    });
            ImageView imgVoice = ((ImageView) this.voiceButtonContainer
                    .findViewById(R.id.voice_widget_button));
            if (imgVoice != null) {
                imgVoice.setImageResource(R.drawable.ic_qsb_l_mic_hollow);
                View imgBg = voiceButtonContainer
                        .findViewById(R.id.voice_widget_img_bg);
                if (imgBg != null) {
                    imgBg.setBackgroundResource(R.drawable.pick_down_button);
                }
            }
        } else {
            removeView(voiceButtonContainer);
        }

        // Neither action is available; the toast is the only feedback, and the bar stays without
        // buttons.
        if (!hasSearchButton && !hasVoiceButton) {
            Toast.makeText(context, R.string.kk_search_widget_no_search_and_voice,
                    Toast.LENGTH_SHORT).show();
        }
    }
    

    /**
     * Builds the same voice intent that startVoiceSearch launches, limited to the global search
     * package when one is known; the ActivityNotFoundException branch rebuilds it without that
     * limit. Both use request code 0 and FLAG_IMMUTABLE.
     */
    private static PendingIntent buildSearchPendingIntent(Context context) {
        
        try
        {
            SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
            ComponentName globalSearchActivity = searchManager.getGlobalSearchActivity();

            Intent voiceIntent = new Intent("android.speech.action.WEB_SEARCH");
            voiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (globalSearchActivity != null) {
                voiceIntent.setPackage(globalSearchActivity.getPackageName());
            }
            return PendingIntent.getActivity(context, 0, voiceIntent, PendingIntent.FLAG_IMMUTABLE);
        }catch (ActivityNotFoundException e){
            Intent fallbackIntent = new Intent("android.speech.action.WEB_SEARCH");
            fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return PendingIntent.getActivity(context, 0, fallbackIntent, PendingIntent.FLAG_IMMUTABLE);
        }
    }

    /**
     * Null when createGlobalSearchIntent finds no global search activity or when any exception is
     * thrown.
     */
    private static PendingIntent getSearchPendingIntent(Context context) {
        PendingIntent pendingIntent = null;
        try
        {
            Intent searchIntent = createGlobalSearchIntent(context);
            if (searchIntent != null) {
                pendingIntent = PendingIntent.getActivity(context, 0,
                        searchIntent, PendingIntent.FLAG_IMMUTABLE);
            }
        } catch (Exception e) {
        }
        return pendingIntent;
    }

    /**
     * Used by the search click; returns null when there is no global search activity.
     */
    public static Intent createSearchIntent(Context context) {
        return createGlobalSearchIntent(context);
    }

    private static Intent createGlobalSearchIntent(Context context) {
        Intent intent = null;
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        ComponentName globalSearchActivity = searchManager.getGlobalSearchActivity();
        if (globalSearchActivity == null) {
            return intent;
        }
        // setComponent sends the launch straight to that activity.
        intent = new Intent("android.search.action.GLOBAL_SEARCH");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(globalSearchActivity);
        // The bundle is new, so the containsKey check always passes and source is set to this
        // package's name.
        Bundle appData = new Bundle();
        if (!appData.containsKey("source")) {
            appData.putString("source", context.getPackageName());
        }
        intent.putExtra("app_data", appData);
        // The query is empty, so no query extra is added and search opens without text.
        String query = "";
        if (!TextUtils.isEmpty(query)) {
            intent.putExtra("query", query);
        }
        return intent;
    }

    /**
     * startActivitySafely lets ActivityNotFoundException through, so a missing voice handler in
     * the global search package lands in the catch, which retries without the package limit and
     * toasts if that also fails.
     */
    public final void startVoiceSearch() {
        try {
            SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
            ComponentName globalSearchActivity = searchManager.getGlobalSearchActivity();

            Intent voiceIntent = new Intent("android.speech.action.WEB_SEARCH");
            voiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (globalSearchActivity != null) {
                voiceIntent.setPackage(globalSearchActivity.getPackageName());
            }
            startActivitySafely(voiceIntent, "onClickVoiceButton");
        } catch (ActivityNotFoundException e) {
            Intent fallbackIntent = new Intent("android.speech.action.WEB_SEARCH");
            fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityWithToast(fallbackIntent, "onClickVoiceButton");
        }
    }

    private Context context;

    /**
     * Returns true only when startActivity returns normally. SecurityException shows a toast and
     * is logged, NullPointerException is printed, and ActivityNotFoundException propagates to the
     * caller.
     */
    private boolean startActivitySafely(Intent intent, Object tag) {
        boolean success = false;
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; adding it
        // when already set changes nothing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            success = true;
        } catch (SecurityException e) {
            Toast.makeText(context, R.string.activity_not_found,
                    Toast.LENGTH_SHORT).show();
            Log.e("SearchWidgetView",
                    "Launcher does not have the permission to launch " + intent
                            + ". Make sure to create a MAIN intent-filter for the corresponding activity "
                            + "or use the exported attribute for this activity. "
                            + "tag=" + tag + " intent=" + intent, e);
        } catch (NullPointerException e) {  
        	e.printStackTrace();
        }
        return success;
    }

    /**
     * Adds the not-found toast for every false result and for ActivityNotFoundException, which
     * startActivitySafely does not catch.
     */
    private boolean startActivityWithToast(Intent intent, Object object) {
        boolean success = false;
        try {
            success = startActivitySafely(intent, object);
        } catch (ActivityNotFoundException e) {}
        if (success)
            return success;
        Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        return success;
    }
}
