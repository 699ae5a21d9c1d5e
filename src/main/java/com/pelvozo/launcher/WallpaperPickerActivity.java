/*
 * Shows a three-column grid with a gallery cell first and, after it, the store's downloaded
 * wallpapers, listed once in onCreate. Both paths end in WallpaperCropperActivity:
 * onActivityResult passes a successful gallery pick on to the cropper, and a successful crop
 * returns RESULT_OK and closes the picker. Position 0 is always the gallery cell, so grid position
 * p maps to files index p - 1 in both the click handler and the adapter.
 */
package com.pelvozo.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvozo.launcher.theme.store.WallpaperCropperActivity;
import com.pelvozo.launcher.theme.store.util.WallpaperStore;

import java.io.File;
import java.util.List;

/**
 * The launcher's wallpaper picker (it answers SET_WALLPAPER): the first cell picks a picture from
 * the gallery, the others are the wallpapers downloaded from the store. The chosen picture opens
 * in WallpaperCropperActivity, which sets it; the picker then closes.
 */
public class WallpaperPickerActivity extends Activity implements AdapterView.OnItemClickListener {

    static final int REQUEST_PICK_IMAGE = 5;
    static final int REQUEST_CROP = 6;

    private GridView gridView;
    private List<String> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store is initialised before its local files are listed; the list is read only here,
        // so it does not change while the picker stays open.
        WallpaperStore.init();
        files = WallpaperStore.listLocalFiles();
        WallpaperRootView root = new WallpaperRootView(this, null);
        // Lets the root view receive the window insets, which drive the bottom padding set in
        // setBottomInset.
        root.setFitsSystemWindows(true);
        gridView = new GridView(this);
        gridView.setNumColumns(3);
        // With clipping off, rows can scroll into the bottom padding behind the navigation bar,
        // while the padding still lets the last row scroll clear of it.
        gridView.setClipToPadding(false);
        gridView.setAdapter(new PictureAdapter());
        gridView.setOnItemClickListener(this);
        root.addView(gridView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    /** Keeps the last row of pictures above the navigation bar. */
    public void setBottomInset(int bottomInset) {
        gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), gridView.getPaddingRight(),
                bottomInset);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example, position 3 opens files.get(2) in the cropper.
        if (position == 0) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            try {
                startActivityForResult(pick, REQUEST_PICK_IMAGE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        } else {
            crop(Uri.fromFile(new File(files.get(position - 1))));
        }
    }

    private void crop(Uri picture) {
        Intent intent = new Intent(this, WallpaperCropperActivity.class);
        intent.setData(picture);
        startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop leaves the picker open on its grid.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The gallery returns the chosen picture's Uri in the result intent; a result without one
        // is ignored.
        if (requestCode == REQUEST_PICK_IMAGE && data != null && data.getData() != null) {
            crop(data.getData());
        } else if (requestCode == REQUEST_CROP) {
            // The crop has already set the wallpaper, so success is passed back to whoever started
            // the picker.
            setResult(RESULT_OK);
            finish();
        }
    }

    /** The gallery cell, then one thumbnail per downloaded wallpaper. */
    private final class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The extra cell is the gallery entry; with no downloads the grid holds only that
            // cell.
            return files.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The gallery cell has no file behind it, so it has no item.
            return position == 0 ? null : files.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int height = getResources().getDimensionPixelSize(R.dimen.thumbnail_height);
            // Recycled cells are reused, so both the scale type and the image are set again for
            // every position.
            ImageView cell = convertView instanceof ImageView ? (ImageView) convertView
                    : new ImageView(WallpaperPickerActivity.this);
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            if (position == 0) {
                cell.setScaleType(ImageView.ScaleType.CENTER);
                cell.setImageResource(android.R.drawable.ic_menu_gallery);
            } else {
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The thumbnail is decoded from the wallpaper's file path each time the cell is
                // bound, with the cell height passed in.
                cell.setImageBitmap(BitmapUtils.decodeSampledBitmap(files.get(position - 1), 0, height));
            }
            return cell;
        }
    }
}
