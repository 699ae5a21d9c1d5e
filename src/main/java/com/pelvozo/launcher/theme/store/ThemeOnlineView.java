/*
 * Shows, as a grid, the themes from a JSON configuration that are not yet installed, and sends a
 * clicked theme to its Play Store listing. The configuration comes from ThemeConfigService's cache
 * and falls back to a bundled raw resource only when reading the cache throws. onShow builds the
 * list and adapter once, while needsReload is set, and refresh refills the same list and notifies
 * the adapter.
 */
package com.pelvozo.launcher.theme.store;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.theme.store.model.ThemeInfo;
import com.pelvozo.launcher.theme.store.config.ThemeConfigService;
import com.pelvozo.launcher.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeOnlineView extends TabView implements AdapterView.OnItemClickListener {
    private List<ThemeInfo> themes;
    private ThemeGridAdapter adapter;
    private GridView gridView;
    private boolean needsReload = true;
    /**
     * Never reset, so positions keep counting across reloads. For example, after two entries are
     * loaded, a refresh numbers the next entries from 2.
     */
    private int nextPosition = 0;
    private Context context;

    public ThemeOnlineView(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
    }

    public ThemeOnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
    }

    public ThemeOnlineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.theme_list_view, this, true);
    }

    @Override
    protected final void initView(final Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected final void onShow() {
        super.onShow();

        if (needsReload) {
            reloadList();
            if (adapter != null) {
                adapter.release();
            }
            adapter = new ThemeGridAdapter(context, themes);
            adapter.prepare();
            // The column count for this tab comes from an integer resource.
            gridView.setNumColumns(context.getResources()
                    .getInteger(R.integer.theme_grid_columns_online));
            gridView.setAdapter(adapter);
            needsReload = false;
        }
    }

    @Override
    protected final void onHide() {
        super.onHide();
    }

    private void reloadList() {
        if (themes != null) {
            themes.clear();
        } else {
            themes = new ArrayList<ThemeInfo>();
        }

        parseThemeConfig();
    }

    private void parseThemeConfig() {
        String config;
        try {
            // Only an exception triggers the raw fallback; if the cache returns null, config stays
            // null and the list stays empty.
            config = ThemeConfigService.readCachedConfig();
        } catch (Exception e) {
            config = readConfigFromRaw();
        }

        if (config != null) {
            try {
                JSONObject json = new JSONObject(config);
                JSONArray array = json.getJSONArray("themes");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // optInt returns 0 when "min_version" is missing, so such entries always pass;
                    // entries that need a newer app version code are skipped.
                    if (item.optInt("min_version") <= AppUtils.getVersionCode(context)) {
                        ThemeInfo themeInfo = new ThemeInfo();
                        themeInfo.packageName = item.optString("package_name");
                        themeInfo.name = AppUtils.isChineseLocale()
                                ? item.optString("theme_name_cn")
                                : item.optString("theme_name_en");
                        themeInfo.iconPath = ThemeConfigService.getIconPath(themeInfo.packageName);
                        themeInfo.previewUrl = item.optString("theme_preview");
                        themeInfo.hotTag = item.optInt("new_hot_tag");
                        // Installed packages are left out, and only added entries consume a
                        // position.
                        if (!AppUtils.isInstalled(context, themeInfo.packageName)) {
                            themeInfo.position = nextPosition++;
                            themes.add(themeInfo);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onDestroyView() {
        super.onDestroyView();
        needsReload = false;
        themes.clear();
        adapter.release();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The grid position is used directly as the index into themes.
        ThemeInfo theme = themes.get(position);
        AppUtils.openPlayStore(context, theme.packageName);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "goToPlayStore");
        MobclickAgent.onEvent(context, "ThemeStore", map);

        // The same map is cleared and reused for the second analytics event.
        map.clear();
        map.put("type", "onLineTab_position: " + position);
        MobclickAgent.onEvent(context, "ThemeStore", map);

    }

    private String readConfigFromRaw() {
        String content = null;
        // Sizes the buffer with available() and reads once. It returns the trimmed text, decoded
        // with the platform default charset, or null when nothing is read or an IOException
        // occurs.
        InputStream inputStream = getResources().openRawResource(R.raw.theme_config);
        try {
            int len = inputStream.available();
            byte[] buffer = new byte[len];
            len = inputStream.read(buffer);
            if (len > 0) {
                content = new String(buffer, 0, len).trim();
            }
        } catch (IOException e) {
            // ignored, falls through with no content
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return content;
    }

    @Override
    public final void refresh() {
        reloadList();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
