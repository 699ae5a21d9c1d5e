/*
 * Lists clock widget themes in a grid over the wallpaper and stores the one the user picks.
 * onCreate reads the start type and drop flag from the intent, reads the saved key and sets up
 * inflaters for this app and for the separate theme package. The first window-focus callback
 * starts LoadThemesTask, which fills the shared themes list in the background and builds the
 * adapter on the main thread. A tap saves the new key at once, and when focus is lost a changed
 * key is announced with the "action_clock_view_update" broadcast.
 */
package com.kk.kkwidget.clock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ClockSettingActivity extends Activity implements AdapterView.OnItemClickListener {

    private GridView gridView;
    /**
     * Shared by the load task, the click handler and the adapter; list order is grid position
     * order.
     */
    private List<ClockTheme> themes;
    private ClockThemeAdapter adapter;
    private Handler handler;
    private ProgressBar progressBar;
    /**
     * Grid position of the theme marked selected, or -1 while none is; set by addTheme during
     * loading and by clicks afterwards.
     */
    private int selectedIndex = -1;
    /**
     * Key in effect when the screen opened; on focus loss it is compared with the saved key to
     * decide whether to broadcast.
     */
    private String selectedKey;
    private LayoutInflater inflater;
    private boolean needsLoad = true;
    /**
     * Null when the theme package is not installed; its inflater is needed to inflate layouts
     * whose ids belong to that package.
     */
    private Context themeContext;
    private LayoutInflater themeInflater;
    private int startType;
    private boolean isDropWidget;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_clock_theme_list_view);
        startType = getIntent().getIntExtra("extra_start_type", 102);
        isDropWidget = getIntent().getBooleanExtra("extra_is_drop_widget", false);
        progressBar = findViewById(R.id.kk_clock_progressbar);
        progressBar.setVisibility(View.VISIBLE);
        gridView = findViewById(R.id.kk_clock_grid_view);
        // setBackground exists from API 16 (JELLY_BEAN); older releases need the deprecated call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            gridView.setBackground(getWallpaper());
        } else {
            gridView.setBackgroundDrawable(getWallpaper());
        }
        gridView.setOnItemClickListener(this);
        handler = new Handler() {
            @Override
            public final void handleMessage(final Message msg) {
                super.handleMessage(msg);
            }
        };
        themes = new ArrayList<ClockTheme>();
        // Only type 102, the default, marks the stored choice; type 101 does not read the stored
        // key, and other values leave it null.
        switch (startType) {
            case 101:
                selectedKey = "";
                break;
            case 102:
                selectedKey = LauncherSettings.getSelectedKey(this);
                break;
            default:
                break;
        }
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            // CONTEXT_IGNORE_SECURITY lets this app use the other package's resources and layouts;
            // a missing package leaves themeContext null and themeInflater unset.
            themeContext = createPackageContext("com.kk.kkwidget.kkclockwidgettheme", Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (themeContext != null) {
            themeInflater = (LayoutInflater) themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        needsLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (needsLoad) {
            new LoadThemesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { null });
            needsLoad = false;
        }
        if (!hasFocus) {
            if (!TextUtils.equals(selectedKey, LauncherSettings.getSelectedKey(this))) {
                if (startType == 101) {
                    if (selectedIndex != -1) {
                        Intent intent = new Intent("action_clock_view_update");
                        intent.putExtra("extra_is_drop_widget", isDropWidget);
                        sendBroadcast(intent);
                    }
                } else {
                    sendBroadcast(new Intent("action_clock_view_update"));
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Reads the index before adding, so selectedIndex equals the new entry's grid position; if
     * several entries are marked selected, the last one added wins.
     */
    private void addTheme(final int layoutId, final String key, final boolean selected, final boolean fromTheme) {
        if (selected) {
            selectedIndex = themes.size();
        }
        themes.add(new ClockTheme(layoutId, key, selected, fromTheme));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                ClockTheme theme = themes.get(position);
                if (TextUtils.equals(theme.key, "kk_clock_theme_key_default_more")) {
                    AppUtils.openStorePage((Context) ClockSettingActivity.this, "com.kk.kkwidget.kkclockwidgettheme");
                } else {
                    if (position != selectedIndex) {
                        LauncherSettings.saveSelectedKey(ClockSettingActivity.this, theme.key);
                        theme.selected = true;
                        if (selectedIndex != -1) {
                            themes.get(selectedIndex).selected = false;
                        }
                        selectedIndex = position;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }, 50);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inflater = null;
        themeInflater = null;
        themeContext = null;
        progressBar = null;
        // Drops any click runnables still waiting, so none runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (adapter != null) {
            // release also empties the themes list, which is the same list object this activity
            // holds.
            adapter.release();
            adapter = null;
        }
    }

    private final class LoadThemesTask extends AsyncTask {

        @Override
        protected final Object doInBackground(final Object... params) {
            // The two built-in themes are added first, so they take grid positions 0 and 1.
            addTheme(R.layout.kk_clock_widget_theme_default_first, "kk_clock_theme_key_default_first",
                    TextUtils.equals(selectedKey, "kk_clock_theme_key_default_first"), false);
            addTheme(R.layout.kk_clock_widget_theme_default_second, "kk_clock_theme_key_default_second",
                    TextUtils.equals(selectedKey, "kk_clock_theme_key_default_second"), false);
            // With the theme package installed, its styles come from two parallel arrays looked up
            // by name, one of layout ids and one of keys; without it, a "more" entry leading to
            // the store is added instead.
            if (AppUtils.isInstalled(ClockSettingActivity.this, "com.kk.kkwidget.kkclockwidgettheme")) {
                if (themeContext != null) {
                    Resources res = themeContext.getResources();
                    int themeArrayId = res.getIdentifier("widget_clock_style_list_id", "array",
                            "com.kk.kkwidget.kkclockwidgettheme");
                    int keyArrayId = res.getIdentifier("widget_clock_style_list_key", "array",
                            "com.kk.kkwidget.kkclockwidgettheme");
                    if ((themeArrayId != 0) && (keyArrayId != 0)) {
                        TypedArray typedArray = res.obtainTypedArray(themeArrayId);
                        String[] keys = res.getStringArray(keyArrayId);
                        // Entries are added only when the arrays have equal length, so keys[i]
                        // pairs with the layout at i, and any entry whose layout id is 0 is
                        // skipped; for example 5 layouts and 4 keys add nothing past the
                        // built-ins.
                        if (typedArray.length() == keys.length) {
                            for (int i = 0; i < typedArray.length(); i++) {
                                int layoutId = typedArray.getResourceId(i, 0);
                                if (layoutId != 0) {
                                    addTheme(layoutId, keys[i], TextUtils.equals(selectedKey, keys[i]), true);
                                }
                            }
                            typedArray.recycle();
                            return themes;
                        }
                        typedArray.recycle();
                    }
                }
            } else {
                addTheme(R.layout.kk_clock_widget_theme_default_more, "kk_clock_theme_key_default_more", false, false);
            }
            return themes;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            List<ClockTheme> themes = (List<ClockTheme>) result;
            // A null progress bar means onDestroy has already run, so nothing is touched.
            if (progressBar == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            // Previews are inflated on the main thread; entries from the theme package use its
            // inflater so their resource ids resolve.
            for (ClockTheme theme : ClockSettingActivity.this.themes) {
                if (theme.fromTheme) {
                    theme.view = themeInflater.inflate(theme.layoutId, null);
                } else {
                    theme.view = inflater.inflate(theme.layoutId, null);
                }
            }
            if (adapter != null) {
                adapter.release();
            }
            adapter = new ClockThemeAdapter(inflater, ClockSettingActivity.this.themes, themeInflater);
            gridView.setAdapter(adapter);
            super.onPostExecute(themes);
        }


    }

    public static void launch(Context context, int startType, boolean isDropWidget) {
        Intent intent = new Intent(context, ClockSettingActivity.class);
        intent.putExtra("extra_start_type", startType);
        intent.putExtra("extra_is_drop_widget", isDropWidget);
        context.startActivity(intent);
    }
}
