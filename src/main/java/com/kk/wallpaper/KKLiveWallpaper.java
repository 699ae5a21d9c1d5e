/*
 * Shows the wallpaper kinds from WALLPAPERS in a plain list and acts on a tap according to the
 * tapped item's type. Row positions and list indices match, because the adapter and onItemClick
 * read the same fixed list. Type 48 opens the launcher's picker activity and 49 a system chooser.
 * Type 50 opens a colour dialog whose callback fills a screen-sized bitmap with the picked colour
 * and sets it as the wallpaper. Type 54 starts the transparent wallpaper service. Every other type
 * opens the external wallpaper app, or its market page when it is absent.
 */
package com.kk.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.WallpaperPickerActivity;
import com.pelvozo.launcher.setting.SettingsHelper;
import com.pelvozo.launcher.util.AppUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The kinds of wallpaper the launcher offers, as a list: the launcher's picker, the system's
 * pickers, a solid colour, the live wallpapers of the KK wallpaper app and the transparent
 * (camera) live wallpaper. Edit mode shows the same items.
 */
public class KKLiveWallpaper extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Package name that is checked for installation and then launched or shown in the market, for
     * the types without a branch of their own.
     */
    static final String WALLPAPER_APP = "com.kk.wallpaper";

    /** One kind of wallpaper: its type (48 to 54), preview drawable and title string. */
    public static class WallpaperItem {
        /**
         * Selects the branch in onItemClick's switch; 51 to 53 have no case of their own and take
         * the default branch.
         */
        public final int type;
        public final int previewRes;
        /**
         * A string resource id, passed straight to TextView.setText.
         */
        public final int title;

        WallpaperItem(int type, int previewRes, int title) {
            this.type = type;
            this.previewRes = previewRes;
            this.title = title;
        }
    }

    /**
     * Unmodifiable, so callers of getWallpapers cannot reorder it and break the position-to-item
     * match in onItemClick.
     */
    private static final List<WallpaperItem> WALLPAPERS = Collections.unmodifiableList(Arrays.asList(
            new WallpaperItem(48, android.R.drawable.ic_menu_gallery, R.string.wallpapers_tab_label),
            new WallpaperItem(49, android.R.drawable.ic_menu_slideshow, R.string.select_wallpaper),
            new WallpaperItem(50, android.R.drawable.ic_menu_edit, R.string.kk_wallpaper_color),
            new WallpaperItem(51, android.R.drawable.ic_menu_view, R.string.kk_wallpaper_blur),
            new WallpaperItem(52, android.R.drawable.ic_menu_agenda, R.string.kk_wallpaper_multi),
            new WallpaperItem(53, android.R.drawable.ic_menu_compass, R.string.kk_wallpaper_parallax),
            new WallpaperItem(54, android.R.drawable.ic_menu_camera, R.string.kk_wallpaper_transparent)));

    /** The wallpaper kinds, in the order shown. */
    public static Collection<WallpaperItem> getWallpapers() {
        // Returns the shared list itself; its order is the row order of this screen.
        return WALLPAPERS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ItemAdapter());
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes WALLPAPERS directly, because the list has no header or footer that
        // would shift it.
        WallpaperItem item = WALLPAPERS.get(position);
        switch (item.type) {
            case 48:
                startActivity(new Intent(this, WallpaperPickerActivity.class));
                break;
            case 49:
                // The chooser offers the activities that handle ACTION_SET_WALLPAPER, titled with
                // the same string as item 49.
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                        getString(R.string.select_wallpaper)));
                break;
            case 50:
                com.android.colorpicker.b dialog = new com.android.colorpicker.b(this,
                        SettingsHelper.getSelectedColor(this), true, 0xffffff);
                dialog.a(new ColorListener());
                dialog.show();
                break;
            case 54:
                // The service, not this activity, opens the system's live wallpaper preview.
                AppUtils.startService(this, TransparentWpaperService.class);
                break;
            default:
                // The live wallpapers come with the KK wallpaper app.
                if (AppUtils.isAppInstalled(this, WALLPAPER_APP)) {
                    AppUtils.launchApp(this, WALLPAPER_APP);
                } else {
                    // Falls back to the market listing when the app is missing.
                    AppUtils.openMarketPage(this, WALLPAPER_APP);
                }
                break;
        }
    }

    /** Sets a picked colour as a plain wallpaper and keeps it as the edit mode's colour. */
    private final class ColorListener implements com.android.colorpicker.b.a {
        @Override
        public void a(int color) {
            // Saved before the bitmap is built, so the colour stays recorded even if setting the
            // wallpaper fails below.
            SettingsHelper.LauncherSettings.setThemeColor(KKLiveWallpaper.this, color);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // RGB_565 at the display's pixel size: one opaque colour needs no alpha, and the
            // bitmap takes half the memory of ARGB_8888.
            Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.RGB_565);
            bitmap.eraseColor(color);
            try {
                WallpaperManager.getInstance(KKLiveWallpaper.this).setBitmap(bitmap);
            } catch (IOException e) {
                // A failure only logs the trace; the user sees no error.
                e.printStackTrace();
            }
        }
    }

    /** Rows: the preview on the left of the title. */
    private final class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return WALLPAPERS.size();
        }

        @Override
        public Object getItem(int position) {
            return WALLPAPERS.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are plain TextViews, so a recycled view is reused only when it is one;
            // otherwise a new one is made.
            TextView row = convertView instanceof TextView ? (TextView) convertView
                    : new TextView(KKLiveWallpaper.this);
            WallpaperItem item = WALLPAPERS.get(position);
            // One dimension serves as the padding on every side and as the gap between icon and
            // text.
            int padding = getResources().getDimensionPixelSize(R.dimen.sidebar_clean_padding_left);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
            row.setCompoundDrawablesWithIntrinsicBounds(item.previewRes, 0, 0, 0);
            row.setText(item.title);
            // The tag carries the item, so code that holds only the row can tell which kind it
            // shows.
            row.setTag(item);
            return row;
        }
    }
}
