/*
 * Shows the wallpaper files already in the wallpaper folder as a grid of thumbnails and opens the
 * viewer on a tapped one. The path list is filled on the first onShow, and filled again by refresh
 * and whenever the viewer returns without closing the store. The inner adapter reads that same
 * list, so each change to it is followed by notifyDataSetChanged. onDestroyView empties the list
 * and recycles the cached thumbnails.
 */
package com.pelvozo.launcher.theme.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelvozo.launcher.BitmapUtils;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.theme.store.util.WallpaperStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tab page of the downloaded wallpapers. Tapping one opens WallpaperViewPagerActivity on it; a
 * wallpaper set from there ("order" = "finish") closes the store.
 */
public class WallpaperLocalView extends TabView implements AdapterView.OnItemClickListener {

    private GridView gridView;
    /**
     * Absolute paths in the name order that WallpaperStore.listLocalFiles gives; an index into
     * this list is the grid position.
     */
    private final List<String> files = new ArrayList<String>();
    private final LocalAdapter adapter = new LocalAdapter();
    /**
     * True until the first onShow loads the list, so creating the tab reads nothing from disk.
     */
    private boolean needsLoad = true;

    public WallpaperLocalView(Context context) {
        super(context);
        inflateLayout();
    }

    public WallpaperLocalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.play_wallpaper_online_view, this, true);
    }

    @Override
    protected void initView(Bundle state) {
        super.initView(state);
        gridView = (GridView) findViewById(R.id.photo_grid);
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void onShow() {
        super.onShow();
        if (needsLoad) {
            refresh();
            // The adapter is attached only after refresh, so the grid's first layout already sees
            // the filled list.
            gridView.setAdapter(adapter);
            needsLoad = false;
        }
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        needsLoad = false;
        files.clear();
        // Recycled thumbnails leave the adapter's map, so none of them is drawn from it again.
        adapter.release();
    }

    @Override
    public void refresh() {
        // Refilled in place because the field is final and the adapter reads it directly.
        files.clear();
        files.addAll(WallpaperStore.listLocalFiles());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // listLocalFiles keeps only names with a dot after their first character, so lastIndexOf
        // below is positive; for example ".../sunset.jpg" becomes the extra "sunset". The view's
        // context must be an Activity for the cast, and the answer arrives in onActivityResult
        // under request code 1.
        String name = new File(files.get(position)).getName();
        Intent intent = new Intent(getContext(), WallpaperViewPagerActivity.class);
        intent.putExtra("fileName", name.substring(0, name.lastIndexOf('.')));
        ((Activity) getContext()).startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries order "finish" closes the store: the parent activity when
        // this one is embedded in another, otherwise this one. Any other result, a cancel
        // included, reloads the list from the folder.
        if (resultCode == Activity.RESULT_OK && data != null && "finish".equals(data.getStringExtra("order"))) {
            Activity activity = (Activity) getContext();
            (activity.getParent() != null ? activity.getParent() : activity).finish();
        } else {
            refresh();
        }
    }

    /** Thumbnails of the local files, decoded at cell size. */
    private final class LocalAdapter extends BaseAdapter {
        /**
         * Keyed by file path, and holds only successful decodes, so a file that fails to decode is
         * tried again on its next getView.
         */
        private final HashMap<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();

        void release() {
            for (Bitmap bitmap : thumbnails.values()) {
                bitmap.recycle();
            }
            thumbnails.clear();
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cell height uses the same dimension as the online grid and is also the target
            // height passed to BitmapUtils.decodeSampledBitmap.
            int height = getResources().getDimensionPixelSize(R.dimen.thumbnail_height);
            ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String path = files.get(position);
            Bitmap bitmap = thumbnails.get(path);
            if (bitmap == null) {
                bitmap = BitmapUtils.decodeSampledBitmap(path, 0, height);
                if (bitmap != null) {
                    thumbnails.put(path, bitmap);
                }
            }
            cell.setImageBitmap(bitmap);
            return cell;
        }
    }
}
