/*
 * Turns a list of theme entries into grid cells built in code, with decoded previews cached by
 * file path across calls to getView. Preview size starts from the thumbnail dimensions and is
 * rescaled by prepare, which has to run before cells are created, because each Cell sizes its
 * preview from the adapter's fields when it is constructed. The cache holds its bitmaps until
 * release recycles them, so the owner calls it when the grid is done.
 */
package com.pelvozo.launcher.theme.store;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvozo.launcher.BitmapUtils;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.theme.store.model.ThemeInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Cells of a theme grid: the preview (the downloaded preview of an online entry, else the
 * package's icon, else this launcher's icon for the built-in entries), the name, a check on the
 * current entry and a new/hot badge. The list is the caller's own: the views change it and
 * notify.
 */
public class ThemeGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<ThemeInfo> themes;
    /**
     * Decoded previews keyed by file path; only successful decodes are stored, so a file that
     * fails to decode is tried again on each getView.
     */
    private final HashMap<String, Bitmap> previews = new HashMap<String, Bitmap>();
    private int previewWidth;
    private int previewHeight;

    public ThemeGridAdapter(Context context, List<ThemeInfo> themes) {
        this.context = context;
        this.themes = themes;
        Resources res = context.getResources();
        previewWidth = res.getDimensionPixelSize(R.dimen.thumbnail_width);
        previewHeight = res.getDimensionPixelSize(R.dimen.thumbnail_height);
    }

    /** Sizes the previews to the columns of the online grid, keeping the thumbnail ratio. */
    public void prepare() {
        Resources res = context.getResources();
        int columns = res.getInteger(R.integer.theme_grid_columns_online);
        int width = res.getDisplayMetrics().widthPixels / columns;
        // Height is scaled before width is replaced, and it is multiplied before dividing so
        // integer math keeps the ratio: a 120x160 thumbnail on a 1080-pixel screen with 3 columns
        // gets width 360 and height 160*360/120 = 480.
        previewHeight = previewHeight * width / previewWidth;
        previewWidth = width;
    }

    /** Recycles the decoded previews. */
    public void release() {
        // Drawing a recycled bitmap throws, so this is only for when the grid no longer shows
        // these previews.
        for (Bitmap bitmap : previews.values()) {
            bitmap.recycle();
        }
        previews.clear();
    }

    @Override
    public int getCount() {
        return themes == null ? 0 : themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only when it is a Cell; its preview keeps the size it was built
        // with.
        Cell cell = convertView instanceof Cell ? (Cell) convertView : new Cell(context);
        ThemeInfo theme = themes.get(position);
        // A file preview is cropped to fill the cell, while a package icon is fitted whole inside
        // it.
        Bitmap preview = loadPreview(theme.iconPath);
        if (preview != null) {
            cell.preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.preview.setImageBitmap(preview);
        } else {
            cell.preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cell.preview.setImageDrawable(loadIcon(theme.packageName));
        }
        cell.name.setText(theme.displayName());
        cell.check.setVisibility(theme.isCurrent() ? View.VISIBLE : View.GONE);
        // A non-zero hotTag takes priority over tag; 1 shows the new badge, 2 the hot one,
        // anything else hides it. For example, hotTag 0 and tag 1 gives new, while hotTag 2 and
        // tag 1 gives hot.
        int badge = theme.hotTag != 0 ? theme.hotTag : theme.tag;
        cell.badge.setVisibility(badge == 1 || badge == 2 ? View.VISIBLE : View.GONE);
        cell.badge.setText(badge == 2 ? R.string.theme_tag_hot : R.string.theme_tag_new);
        return cell;
    }

    private Bitmap loadPreview(String path) {
        // With no path, or no regular file at it, the cell falls back to the icon without touching
        // the cache.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Bitmap bitmap = previews.get(path);
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeSampledBitmap(path, previewWidth, previewHeight);
            if (bitmap != null) {
                previews.put(path, bitmap);
            }
        }
        return bitmap;
    }

    private Drawable loadIcon(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return context.getApplicationInfo().loadIcon(pm);
        }
    }

    /** One grid cell: preview with badge and check over it, name below. */
    private final class Cell extends LinearLayout {
        final ImageView preview;
        final TextView name;
        final ImageView check;
        final TextView badge;

        Cell(Context context) {
            super(context);
            setOrientation(VERTICAL);
            FrameLayout frame = new FrameLayout(context);
            preview = new ImageView(context);
            frame.addView(preview, new FrameLayout.LayoutParams(previewWidth, previewHeight));
            check = new ImageView(context);
            check.setImageResource(android.R.drawable.checkbox_on_background);
            frame.addView(check, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
            badge = new TextView(context);
            badge.setTextColor(0xffffffff);
            badge.setBackgroundColor(0xffe53935);
            badge.setPadding(6, 2, 6, 2);
            frame.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            addView(frame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            name = new TextView(context);
            name.setGravity(Gravity.CENTER_HORIZONTAL);
            name.setSingleLine(true);
            addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
