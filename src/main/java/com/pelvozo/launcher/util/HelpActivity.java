/*
 * Reads the chosen page's HTML from a raw resource into a string and loads it into a WebView that
 * fills the activity. The intent's extras pick the page and decide whether the title bar shows.
 * Any page value other than 204 gives the help page. A missing title extra defaults to 101, so the
 * title shows unless a caller asks otherwise.
 */
package com.pelvozo.launcher.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.pelvozo.launcher.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a help page that ships with the app in a WebView. Int extras: "switch_webview_select"
 * picks the page (202 help and questions, 204 translators); "show_or_hide_title" 101 shows the
 * title bar, any other value hides it.
 */
public class HelpActivity extends Activity {

    public static final int SHOW_TITLE = 101;
    public static final int PAGE_HELP = 202;
    public static final int PAGE_TRANSLATORS = 204;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why the title is hidden
        // here, ahead of setting the WebView below.
        if (getIntent().getIntExtra("show_or_hide_title", SHOW_TITLE) != SHOW_TITLE) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        boolean translators = getIntent().getIntExtra("switch_webview_select", PAGE_HELP) == PAGE_TRANSLATORS;
        setTitle(translators ? R.string.pref_translators_thanks_title : R.string.kkhelp_app_name);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadDataWithBaseURL(null, readPage(translators ? R.raw.help_translators : R.raw.help_faq),
                "text/html", "utf-8", null);
    }

    private String readPage(int rawId) {
        try (InputStream in = getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read returns -1 at end of stream, so the whole page sits
            // in memory before it is decoded as UTF-8.
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A read failure loads an empty page instead of failing the activity.
            return "";
        }
    }
}
