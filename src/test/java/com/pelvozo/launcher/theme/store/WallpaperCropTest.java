/*
 * Drives the wallpaper crop flow end to end under Robolectric. A 400 by 400 PNG, red on its left
 * half and blue on its right, goes into a temporary folder that is also external storage. The test
 * walks from the launcher's settings through the live wallpaper list, the picker, the gallery
 * request and the cropper, building each next activity from the intent the one before it started.
 * The asserts then read the bitmap the shadow WallpaperManager recorded and the result the cropper
 * returns.
 */
package com.pelvozo.launcher.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.kk.cropper.CropImageView;
import com.kk.wallpaper.KKLiveWallpaper;
import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.LauncherSettingTest;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.WallpaperPickerActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Native graphics keep real pixels through compress and decode, so the colour checks at the end
 * test what the crop kept.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperCropTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Depth-first search that returns the view itself when it matches, else the first match among
     * its children in child order, else null; a view that is not a ViewGroup ends the loop at
     * once, and the first-match order is what the button lookup below relies on.
     */
    private static <T extends View> T firstOf(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = firstOf(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Builds the row view fresh from the adapter and passes the position as the id too, so the
     * item click listener runs without layout or a real touch.
     */
    private static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * One single-pointer event with the same down and event time; the coordinates are in the
     * view's own space, and the event is recycled after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void croppedPictureBecomesTheWallpaper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        // Any AsyncTask the flow starts then runs its background work at once on the calling
        // thread instead of on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A picture red on its left half and blue on its right half.
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // Columns 0 to 199 become red and 200 to 399 stay blue, so the colour boundary is at the
        // picture's middle.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 400; y++) {
                picture.setPixel(x, y, Color.RED);
            }
        }
        File file = storage.newFile("picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The wallpaper list (the wallpaper row of the launcher's settings, without the KK wallpaper app): the picker.
        LauncherSetting settings = LauncherSettingTest.openSettings();
        LauncherSettingTest.tap(settings, "pref_screen_theme", "pref_live_wallpaper");
        KKLiveWallpaper kinds = Robolectric.buildActivity(KKLiveWallpaper.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        clickItem(firstOf(kinds.getWindow().getDecorView(), ListView.class), 0);
        Intent pickerIntent = shadowOf(kinds).getNextStartedActivity();
        WallpaperPickerActivity picker = Robolectric.buildActivity(WallpaperPickerActivity.class, pickerIntent).setup().get();

        // Its first cell asks the gallery for a picture, which comes back as the file.
        clickItem(firstOf(picker.getWindow().getDecorView(), GridView.class), 0);
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // The cropper opens on it; the window's right side is dragged left of the picture's middle.
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        WallpaperCropperActivity cropper = Robolectric.buildActivity(WallpaperCropperActivity.class, crop.intent)
                .setup().get();
        // Runs any work queued on the main looper during setup, so the crop view has its image
        // laid out before getImageRect is read.
        shadowOf(Looper.getMainLooper()).idle();
        CropImageView window = firstOf(cropper.getWindow().getDecorView(), CropImageView.class);
        Rect image = window.getImageRect();
        // The press lands near the image's right side and the drag ends 20 px left of its middle;
        // with the image shown 400 px wide from 0, the press is at 360 and the edge ends at 180,
        // before the boundary at 200.
        float right = image.left + image.width() * 0.9f;
        touch(window, MotionEvent.ACTION_DOWN, right, image.centerY());
        touch(window, MotionEvent.ACTION_MOVE, image.centerX() - 20, image.centerY());
        touch(window, MotionEvent.ACTION_UP, image.centerX() - 20, image.centerY());
        // The button row is the parent of the first Button found; the label check makes sure its
        // second child is the set button before it is clicked.
        ViewGroup buttons = (ViewGroup) firstOf(cropper.getWindow().getDecorView(), Button.class).getParent();
        Button set = (Button) buttons.getChildAt(1);
        assertEquals(app.getString(R.string.wallpaper_crop_set), set.getText().toString());
        set.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The wallpaper is the cropped part: narrower than high, and red only.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // A window left of the middle is under half as wide as it is high, and red corners at both
        // ends show that no blue was kept.
        assertTrue(wallpaper.getWidth() < wallpaper.getHeight());
        assertEquals(Color.RED, wallpaper.getPixel(0, 0));
        assertEquals(Color.RED, wallpaper.getPixel(wallpaper.getWidth() - 1, wallpaper.getHeight() - 1));

        // The cropper closes with "finish", and so does the picker.
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        assertEquals("finish", shadowOf(cropper).getResultIntent().getStringExtra("order"));
        // The cropper's result is fed back to the picker by hand under the cropper's own intent,
        // and the picker finishes on it.
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertTrue(picker.isFinishing());
    }
}
