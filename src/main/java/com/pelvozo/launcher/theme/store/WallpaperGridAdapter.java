/*
 * Feeds a grid of online wallpapers, one ImageView cell per WallpaperInfo, drawing each cell from
 * the thumbnail file at its localPath. Decoded thumbnails are kept in a map keyed by path so
 * scrolling back reuses them, and release recycles them all once the grid is done.
 */
package com.pelvozo.launcher.theme.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.theme.store.model.WallpaperInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Cells of the online wallpaper grid: each shows its wallpaper's downloaded thumbnail (empty
 * until it is there), and its tag is that WallpaperInfo.
 */
public class WallpaperGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<WallpaperInfo> wallpapers;
    /**
     * Holds only successful decodes: a thumbnail not yet on disk decodes to null, is not stored,
     * and is tried again on that cell's next getView.
     */
    private final HashMap<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();
    private final int cellHeight;

    public WallpaperGridAdapter(Context context, List<WallpaperInfo> wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
        cellHeight = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_height);
    }

    /** Recycles the decoded thumbnails. */
    public void release() {
        // Clearing after recycling means a later getView decodes the file again instead of handing
        // a recycled bitmap to a cell.
        for (Bitmap bitmap : thumbnails.values()) {
            bitmap.recycle();
        }
        thumbnails.clear();
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return wallpapers == null ? 0 : wallpapers.size();
    }

    @Override
    public Object getItem(int position) {
        return wallpapers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused only when it is an ImageView, and its size, scaling and
        // background are set again on every call.
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight));
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.setBackgroundColor(0xff303030);
        WallpaperInfo info = wallpapers.get(position);
        // A null bitmap clears whatever a reused cell showed before, leaving only the dark
        // background.
        cell.setImageBitmap(loadThumbnail(info.localPath));
        cell.setTag(info);
        return cell;
    }

    private Bitmap loadThumbnail(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = thumbnails.get(path);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                thumbnails.put(path, bitmap);
            }
        }
        return bitmap;
    }
}
