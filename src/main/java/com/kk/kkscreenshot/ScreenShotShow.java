/*
 * Shows a captured screenshot, read from the file named by the filePath extra, as the background
 * of a drawing surface. The user annotates it with a chosen pen colour and stroke width and steps
 * through strokes with undo and redo. Save, delete and the back-key check all go through
 * ScreenshotStorage using one timestamp name fixed for the session. Destroying the activity always
 * deletes the capture file at filePath and calls clearTempState. Sharing writes a separate
 * temporary image that onActivityResult removes.
 */
package com.kk.kkscreenshot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvozo.launcher.R;
import com.kk.kkscreenshot.util.ScreenshotStorage;
import com.kk.kkscreenshot.util.TimestampUtil;
import com.kk.kkscreenshot.service.ScreenShotService;
import com.kk.kkscreenshot.view.ColorPenLinearLayout;
import com.kk.kkscreenshot.view.PaintSurfaceView;
import com.kk.kkscreenshot.view.StrokeWidthLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ScreenShotShow extends Activity {

	private String filePath;
	private PaintSurfaceView paintView;
	private Bitmap bitmap;
	private LinearLayout scrollBackLayout;
	private ImageButton backButton;
	private ImageButton nextButton;
	private StrokeWidthLinearLayout strokeWidthLayout;
	private ColorPenLinearLayout colorPenLayout;
	/**
	 * Created once per instance, so every save, lookup and delete in this session uses the same
	 * name.
	 */
	private String screenshotName = TimestampUtil.formatTimestamp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screenshot_screenshotshow);
		Intent intent = getIntent();
		filePath = intent.getStringExtra("filePath");
		paintView = (PaintSurfaceView) findViewById(R.id.canvas);
		paintView.setPathCountListener(paintCallback);

		// decodeFile returns null if the file is missing or cannot be decoded, and that null goes
		// straight to the surface.
		bitmap = BitmapFactory.decodeFile(filePath);
		paintView.setBackgroundBitmap(bitmap);

		backButton = (ImageButton) findViewById(R.id.back);
		nextButton = (ImageButton) findViewById(R.id.next);
		backButton.setOnClickListener(navClickListener);
		nextButton.setOnClickListener(navClickListener);
		scrollBackLayout = (LinearLayout) findViewById(R.id.scrollback);

		strokeWidthLayout = (StrokeWidthLinearLayout) findViewById(R.id.stroke_pick);
		colorPenLayout = (ColorPenLinearLayout) findViewById(R.id.color_pick);
		strokeWidthLayout.setStrokeListener(strokeWidthCallback);
		colorPenLayout.setColorListener(colorPenCallback);

		View color = this.findViewById(R.id.color);
		View strokeWidth = this.findViewById(R.id.StrokeWidth);
		View share = this.findViewById(R.id.share);
		View save = this.findViewById(R.id.save);
		View delete = this.findViewById(R.id.delete);

		color.setOnClickListener(toolbarClickListener);
		strokeWidth.setOnClickListener(toolbarClickListener);
		share.setOnClickListener(toolbarClickListener);
		save.setOnClickListener(toolbarClickListener);
		delete.setOnClickListener(toolbarClickListener);

		// Called once here, before any toolbar action can reach ScreenshotStorage.
		ScreenshotStorage.ensureBaseDir();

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
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only an unsaved session prompts. Returning false without calling super skips the default
		// back handling, so the activity stays open: Discard finishes it, while Save only saves
		// and does not leave.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!ScreenshotStorage.hasScreenshot(screenshotName)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);

				builder.setTitle("Notice").setMessage("Save screenshot?")
						.setNeutralButton("Save", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								saveScreenshot();
							}

						}).setNegativeButton("Discard", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								File file = new File(filePath);
								file.delete();
								clearTempState();
								ScreenShotShow.this.finish();
							}
						}).show().show();
				return false;
			} else {
				// Once the screenshot is saved the capture file is no longer needed, and super
				// then handles back normally.
				File file = new File(filePath);
				file.delete();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected final void saveScreenshot() {

		// The exported bitmap is what gets stored, and the toast reports ScreenshotStorage.baseDir
		// or a failure.
		Bitmap output = paintView.exportBitmap();

		if (ScreenshotStorage.saveScreenshot(output, screenshotName)) {
			Toast.makeText(this, "Saved to dir: " + ScreenshotStorage.baseDir, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "Save failed", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Any path change hides both pickers. With count 3, position 3 disables next and enables back,
	 * and position 0 enables next and disables back. Count 0 hides the undo and redo bar.
	 */
	PaintSurfaceView.PathCountListener paintCallback = new PaintSurfaceView.PathCountListener() {

		@Override
		public void onPathCountChanged(int position, int count) {
			colorPenLayout.setVisibility(View.GONE);
			strokeWidthLayout.setVisibility(View.GONE);
			if (count > 0) {
				scrollBackLayout.setVisibility(View.VISIBLE);
				if (position == count) {
					nextButton.setEnabled(false);
				} else {
					nextButton.setEnabled(true);
				}
				if (position > 0) {
					backButton.setEnabled(true);
				} else {
					backButton.setEnabled(false);
				}
			} else {
				scrollBackLayout.setVisibility(View.GONE);
			}
		}
	};

	StrokeWidthLinearLayout.StrokeWidthListener strokeWidthCallback = new StrokeWidthLinearLayout.StrokeWidthListener() {

		@Override
		public void onStrokeWidthSelected(int strokeWidth) {
			// The picker's int width is passed to the surface as a float.
			paintView.setStrokeWidth((float) strokeWidth);
		}
	};

	ColorPenLinearLayout.ColorListener colorPenCallback = new ColorPenLinearLayout.ColorListener() {

		@Override
		public void onColorSelected(int color) {
			paintView.setColor(color);
		}
	};

	View.OnClickListener navClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				paintView.undo();
				break;
			case R.id.next:
				paintView.redo();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The colour and stroke pickers act as toggles and never show together: opening one hides the
	 * other.
	 */
	View.OnClickListener toolbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.color:
				strokeWidthLayout.setVisibility(View.GONE);
				if (colorPenLayout.getVisibility() == View.VISIBLE) {
					colorPenLayout.setVisibility(View.GONE);
				} else {
					colorPenLayout.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.StrokeWidth:
				colorPenLayout.setVisibility(View.GONE);
				if (strokeWidthLayout.getVisibility() == View.VISIBLE) {
					strokeWidthLayout.setVisibility(View.GONE);
				} else {
					strokeWidthLayout.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.share:
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_SUBJECT, "share");
				// The annotated image goes to a separate share file, not the saved screenshot.
				// Starting for a result lets onActivityResult delete it once the share screen
				// returns.
				String uriPath = ScreenshotStorage.saveShareImage(paintView.exportBitmap());
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(uriPath)));
				ScreenShotShow.this.startActivityForResult(intent, 2);
				break;

			case R.id.save:
				saveScreenshot();
				break;

			case R.id.delete:
				// No has no listener and only closes the dialog. Yes removes both the saved copy
				// and the capture file, then leaves.
				AlertDialog.Builder builder = new AlertDialog.Builder(ScreenShotShow.this, 3);
				builder.setTitle("Notice").setMessage("Delete screenshot?").setNegativeButton("No", null)
						.setNeutralButton("Yes", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								ScreenshotStorage.deleteScreenshot(screenshotName);
								File file = new File(filePath);
								file.delete();
								clearTempState();
								ScreenShotShow.this.finish();
							}
						}).show().show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Runs on every destroy, including after Discard or Yes already did the same. Deleting a
		// file that no longer exists just returns false.
		File file = new File(filePath);
		file.delete();
		clearTempState();
		super.onDestroy();
	}

	/**
	 * Resets ScreenShotService.isCaptureing. If this session saved a screenshot, it is passed to
	 * insertIntoMediaStore.
	 */
	private void clearTempState() {
		ScreenShotService.isCaptureing = false;
		// Only a screenshot saved under this session's name is inserted.
		if (ScreenshotStorage.hasScreenshot(screenshotName)) {
			ScreenshotStorage.insertIntoMediaStore(this, screenshotName);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request code and result code, so the share file is removed whether or not
		// sharing went ahead.
		ScreenshotStorage.deleteShareImage();
		super.onActivityResult(requestCode, resultCode, data);
	}

}
