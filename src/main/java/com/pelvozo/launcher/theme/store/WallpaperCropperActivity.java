/*
 * Runs a crop-and-set flow in three steps: startCrop builds the Intent, onCreate decodes a
 * downsampled copy of the picture and builds the screen in code, and the set button hands the
 * cropped bitmap to SetWallpaperTask. The task writes the wallpaper on a worker thread and reports
 * back on the main thread, where it either finishes with the result or re-enables the button and
 * crop view it shares with onCreate. An unreadable picture ends the activity at once with a toast.
 */
package com.pelvozo.launcher.theme.store;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.IoUtils;
import com.kk.cropper.CropImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picture of the Intent's data with a crop window and sets the part inside it as the
 * wallpaper, then returns RESULT_OK with "order" = "finish" so the screens that led here close
 * too. With the extra "fixed_aspect" the window keeps the screen's proportions.
 */
public class WallpaperCropperActivity extends Activity {

    static final String EXTRA_FIXED_ASPECT = "fixed_aspect";

    private CropImageView cropView;
    private Button setButton;

    /**
     * Opens the cropper on the picture at uri, keeping the screen's proportions when fixedAspect
     * is set. Safe to call from a worker thread.
     */
    public static void startCrop(Context context, Uri uri, boolean fixedAspect) {
        Intent intent = new Intent(context, WallpaperCropperActivity.class);
        intent.setData(uri);
        intent.putExtra(EXTRA_FIXED_ASPECT, fixedAspect);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The decoded picture is kept near twice the screen size on each side, leaving detail for
        // a tight crop while bounding memory.
        Bitmap bitmap = decode(getIntent().getData(), metrics.widthPixels * 2, metrics.heightPixels * 2);
        if (bitmap == null) {
            Toast.makeText(this, R.string.wallpaper_crop_unreadable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xff000000);
        cropView = new CropImageView(this);
        cropView.setFixedAspectRatio(getIntent().getBooleanExtra(EXTRA_FIXED_ASPECT, false),
                metrics.widthPixels / (float) metrics.heightPixels);
        cropView.setImageBitmap(bitmap);
        root.addView(cropView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout buttons = new LinearLayout(this);
        Button cancelButton = new Button(this);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        setButton = new Button(this);
        setButton.setText(R.string.wallpaper_crop_set);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both stay disabled until the task ends, so a second tap cannot start another
                // wallpaper write or change the crop partway through.
                setButton.setEnabled(false);
                cropView.setEnabled(false);
                // The crop is taken on the main thread; only the wallpaper write runs in the
                // background.
                new SetWallpaperTask().execute(cropView.getCroppedImage());
            }
        });
        buttons.addView(setButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    /** The picture at uri, sampled down by powers of two to about maxWidth x maxHeight; null if unreadable. */
    private Bitmap decode(Uri uri, int maxWidth, int maxHeight) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            IoUtils.closeQuietly(in);
            int sample = 1;
            // Doubles the sample while halving once more would still leave a side at or above the
            // limit, so each decoded side ends below twice the limit. Example: 8000x6000 with
            // limits 2160x3840 stops at 2 (8000/4 = 2000 is below 2160) and decodes at 4000x3000.
            while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            // Closes the second stream, or the first one if the bounds pass threw.
            IoUtils.closeQuietly(in);
        }
    }

    /** Sets the cropped picture as the wallpaper off the main thread, then closes with the result. */
    private final class SetWallpaperTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Bitmap... params) {
            try {
                WallpaperManager.getInstance(WallpaperCropperActivity.this).setBitmap(params[0]);
                return true;
            } catch (IOException e) {
                // A failed write returns false, so onPostExecute can report it and let the user
                // try again.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            if (!done) {
                Toast.makeText(WallpaperCropperActivity.this, R.string.unsupport, Toast.LENGTH_SHORT).show();
                setButton.setEnabled(true);
                cropView.setEnabled(true);
                return;
            }
            Intent result = new Intent();
            result.putExtra("order", "finish");
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
