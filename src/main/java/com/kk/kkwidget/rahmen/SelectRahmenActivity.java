/*
 * Sets up one frame widget from the extras that launch puts in the intent. onCreate reads the id
 * and mode flags, preloads style and OK state when editing, and opens the gallery only on a fresh
 * start. onActivityResult decodes the chosen image into the photo field, onClick sends taps to
 * repicking, a style or save, and save writes the file and prefs, then broadcasts and finishes.
 */
package com.kk.kkwidget.rahmen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.kk.kkwidget.rahmen.util.ImageFileUtils;
import com.pelvozo.launcher.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sets up a photo frame widget: picks a photo from the gallery (again by tapping the preview),
 * a frame colour from the swatches, and OK saves both under the widget id. A new frame then
 * broadcasts ACTION_WIDGET_CREATED (edit mode places the widget), a placed one
 * ACTION_WIDGET_UPDATED. Leaving the first gallery pick without a photo closes the screen.
 */
public class SelectRahmenActivity extends Activity implements View.OnClickListener {

    private static final int REQUEST_PICK_PHOTO = 1;
    /** Longest side a picked photo is decoded to. */
    private static final int MAX_PHOTO_SIZE = 1024;

    private int widgetId;
    private boolean isDropWidget;
    /**
     * True when editing a placed widget: it decides what is preloaded, whether cancelling the pick
     * closes the screen, and which broadcast save sends.
     */
    private boolean isUpdateWidget;
    /**
     * The newly picked photo, not yet written to a file; it stays null until a pick decodes, and
     * save then keeps the old file name.
     */
    private Bitmap photo;
    /**
     * Index into FRAME_COLORS; 0 (white) for a new frame until a swatch is tapped.
     */
    private int style;
    private View previewFrame;
    private ImageView preview;
    private View okButton;

    /** Sets up a new frame widget with this id; isDropWidget asks edit mode to place it itself. */
    public static void launch(Context context, int widgetId, boolean isDropWidget) {
        // Passes isUpdateWidget false, so the screen treats the widget as new.
        launch(context, widgetId, isDropWidget, false);
    }

    /** isUpdateWidget: the widget is already on the home screen. */
    public static void launch(Context context, int widgetId, boolean isDropWidget, boolean isUpdateWidget) {
        Intent intent = new Intent(context, SelectRahmenActivity.class);
        intent.putExtra(FrameWidgetHelper.EXTRA_WIDGET_ID, widgetId);
        intent.putExtra(FrameWidgetHelper.EXTRA_IS_DROP_WIDGET, isDropWidget);
        intent.putExtra(FrameWidgetHelper.EXTRA_IS_UPDATE_WIDGET, isUpdateWidget);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_rahmen_select);
        widgetId = getIntent().getIntExtra(FrameWidgetHelper.EXTRA_WIDGET_ID, FrameWidgetHelper.INVALID_WIDGET_ID);
        isDropWidget = getIntent().getBooleanExtra(FrameWidgetHelper.EXTRA_IS_DROP_WIDGET, false);
        isUpdateWidget = getIntent().getBooleanExtra(FrameWidgetHelper.EXTRA_IS_UPDATE_WIDGET, false);
        previewFrame = findViewById(R.id.rahmen_preview_frame);
        preview = (ImageView) findViewById(R.id.rahmen_preview);
        okButton = findViewById(R.id.rahmen_ok);
        previewFrame.setOnClickListener(this);
        findViewById(R.id.rahmen_style_0).setOnClickListener(this);
        findViewById(R.id.rahmen_style_1).setOnClickListener(this);
        findViewById(R.id.rahmen_style_2).setOnClickListener(this);
        okButton.setOnClickListener(this);
        // For a new frame nothing is preloaded and OK keeps whatever enabled state the layout
        // gives it until a photo is picked.
        if (isUpdateWidget) {
            style = FrameWidgetHelper.getStyle(this, widgetId);
            previewFrame.setBackgroundColor(FrameWidgetHelper.FRAME_COLORS[style]);
            // OK is enabled only when a photo is already saved, so an existing frame can change
            // just its colour without picking again.
            okButton.setEnabled(FrameWidgetHelper.getPhoto(this, widgetId) != null);
        }
        // A saved state means the activity was recreated, so the picker is not opened again on top
        // of the one already in progress.
        if (savedInstanceState == null) {
            pickPhoto();
        }
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_PICK_PHOTO);
        } catch (ActivityNotFoundException e) {
            // With no gallery app the screen only shows a toast and stays open without a photo.
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_PHOTO) {
            return;
        }
        // A cancelled pick, or one without a uri, leaves the previous photo and OK state as they
        // were.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap picked = decodePhoto(data.getData());
            if (picked != null) {
                photo = picked;
                preview.setImageBitmap(photo);
                okButton.setEnabled(true);
            }
        }
        // Cancelling the first pick of a new frame closes setup; once a photo exists, a cancelled
        // re-pick keeps the screen, and an update stays open even with no new photo.
        if (photo == null && !isUpdateWidget) {
            finish();
        }
    }

    /** The photo at uri scaled down by a power of two to at most MAX_PHOTO_SIZE a side, or null. */
    private Bitmap decodePhoto(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size; that stream is used up, so the second pass opens the
        // uri again.
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
        options.inSampleSize = 1;
        // Example: a 4000x3000 photo gives 4000 at 1, 2000 at 2 and 1000 at 4, so inSampleSize is
        // 4 and the result is about 1000x750. When the size could not be read the dimensions are
        // not positive and the loop stops at 1.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PHOTO_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // decodeStream gives null for data it cannot decode, which onActivityResult treats
            // like no pick.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rahmen_preview_frame) {
            pickPhoto();
        } else if (id == R.id.rahmen_style_0) {
            setStyle(0);
        } else if (id == R.id.rahmen_style_1) {
            setStyle(1);
        } else if (id == R.id.rahmen_style_2) {
            setStyle(2);
        } else if (id == R.id.rahmen_ok) {
            save();
        }
    }

    private void setStyle(int style) {
        this.style = style;
        previewFrame.setBackgroundColor(FrameWidgetHelper.FRAME_COLORS[style]);
    }

    /** Keeps the photo (or, when editing without a new one, the old photo) and the frame colour. */
    private void save() {
        String oldPhoto = FrameWidgetHelper.getPhoto(this, widgetId);
        String photoName = oldPhoto;
        if (photo != null) {
            // The new file is written before the old one is deleted, so a failed write keeps the
            // old photo name and file.
            photoName = ImageFileUtils.saveBitmap(this, photo);
            if (photoName == null) {
                photoName = oldPhoto;
            } else if (oldPhoto != null) {
                deleteFile(oldPhoto);
            }
        }
        FrameWidgetHelper.saveFrame(this, widgetId, photoName, style);
        Intent intent;
        // An update makes the placed widget rebind; a new frame instead sends
        // ACTION_WIDGET_CREATED with the drop flag for edit mode to place it.
        if (isUpdateWidget) {
            intent = new Intent(FrameWidgetHelper.ACTION_WIDGET_UPDATED);
        } else {
            intent = new Intent(FrameWidgetHelper.ACTION_WIDGET_CREATED);
            intent.putExtra(FrameWidgetHelper.EXTRA_IS_DROP_WIDGET, isDropWidget);
        }
        intent.putExtra(FrameWidgetHelper.EXTRA_WIDGET_ID, widgetId);
        sendBroadcast(intent);
        finish();
    }
}
