/*
 * Robolectric tests, with native graphics, cover shake-to-screenshot. The switch screen starts
 * ScreenShotService, and a shake with the launcher on top asks for a capture. The picture is saved
 * under ScreenshotStorage, and ScreenShotShow then lets the user draw on it, save it, share it or
 * drop it. The tests fake the accelerometer and the running-task list through shadows, send a
 * shake with shake(), and draw strokes with drawLine(). ScreenShotService.isCaptureing is static,
 * so a flag left set by one test would carry into the next. Every test that creates the service
 * destroys it in a finally block. Native graphics mode makes drawing and PNG encoding give real
 * pixels for the tests to compare.
 */
package com.kk.kkscreenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.kk.kkscreenshot.service.ScreenShotService;
import com.kk.kkscreenshot.util.ScreenshotStorage;
import com.kk.kkscreenshot.util.TimestampUtil;
import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenShotTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shakeCapturesTheScreenWhichIsDrawnOnAndSaved() throws Exception {
        // Sidebar tool 103 opens the switch screen by its action; Start starts the service.
        Intent open = new Intent("com.kk.kkscreenshot.KKScreenShotActivity");
        // The action resolves through the manifest to the switch screen, the same way a start from
        // the sidebar would.
        assertEquals(KKScreenShotActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        KKScreenShotActivity switchScreen =
                Robolectric.buildActivity(KKScreenShotActivity.class, open).setup().get();
        // Clearing first makes the next started service the one that Start sent, not any earlier
        // one.
        shadowOf(app).clearStartedServices();
        switchScreen.findViewById(R.id.start).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenShotService.class.getName(), started.getComponent().getClassName());

        // The launcher is on top, and the phone has an accelerometer.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric has no sensors until one is added, and the service listens to this one.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The only running task has the launcher component on top, which is the case the service
        // checks for before it asks the launcher to capture.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, "com.pelvozo.launcher.Launcher");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        ServiceController<ScreenShotService> service =
                Robolectric.buildService(ScreenShotService.class, started).create();
        try {
            shake(sensors, accelerometer);
            // With this app on top the service asks the launcher to capture its own window.
            assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                    "com.pelvozo.launcher.ACTION_SCREEN_SHOT_MYACTIVITY_EVENT".equals(i.getAction())));
            assertTrue(ScreenShotService.isCaptureing);

            // No Launcher runs here: capture the window as its receiver does, into the folder the
            // service watches. Robolectric's FileObserver reports no CLOSE_WRITE,
            // so the editor is opened with the intent of the service's ShowScreenshotTask.
            View window = switchScreen.getWindow().getDecorView();
            // The bitmap takes the size of the whole decor view, as a window capture would.
            Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                    Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(shot));
            // ScreenshotStorage fixes its folders when first loaded, and Robolectric gives each
            // test another external storage.
            new File(ScreenshotStorage.screenshotDir).mkdirs();
            // The saved file is named screenshotDir + "kkscreenshot" + timestamp + ".png", and
            // path is built the same way.
            String ts = TimestampUtil.formatTimestamp();
            assertTrue(ScreenshotStorage.saveScreenshotPng(shot, ts));
            String path = ScreenshotStorage.screenshotDir + "kkscreenshot" + ts + ".png";
            ActivityController<ScreenShotShow> editor = Robolectric.buildActivity(ScreenShotShow.class,
                    new Intent(app, ScreenShotShow.class).putExtra("filePath", path)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
            ScreenShotShow show = editor.get();

            // Red, the widest stroke, then a line across the middle.
            show.findViewById(R.id.color).performClick();
            ((ViewGroup) show.findViewById(R.id.color_pick)).getChildAt(0).performClick();
            show.findViewById(R.id.StrokeWidth).performClick();
            ViewGroup widths = (ViewGroup) show.findViewById(R.id.stroke_pick);
            // The last entry in the stroke picker is the widest width.
            widths.getChildAt(widths.getChildCount() - 1).performClick();
            View canvas = show.findViewById(R.id.canvas);
            int y = canvas.getHeight() / 2;
            drawLine(canvas, y, 10, 40, 80, 120);
            // The scrollback control becomes visible once a stroke has been drawn.
            assertEquals(View.VISIBLE, show.findViewById(R.id.scrollback).getVisibility());

            show.findViewById(R.id.save).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved to dir: "));
            // The saved picture goes to baseDir with the "kkscreenshot" prefix, and exactly one
            // such file is expected.
            File[] saved = new File(ScreenshotStorage.baseDir).listFiles((d, n) -> n.startsWith("kkscreenshot"));
            assertEquals(1, saved.length);
            Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
            assertEquals(shot.getWidth(), picture.getWidth());
            // sx and sy turn canvas-view coordinates into picture pixels, since the view may be
            // drawn at another size. For example, a 480-pixel picture on a 240-pixel canvas gives
            // sx = 2, so x = 60 reads pixel 120.
            float sx = (float) shot.getWidth() / canvas.getWidth();
            float sy = (float) shot.getHeight() / canvas.getHeight();
            // x = 60 lies within the stroke drawn from 10 to 120 along y, so the pixel there must
            // be the red picked above.
            assertEquals(Color.parseColor("#ffd63410"), picture.getPixel((int) (60 * sx), (int) (y * sy)));
            // A corner pixel away from the stroke must match the capture, which shows the edit was
            // laid over the captured picture.
            assertEquals(shot.getPixel(5, 5), picture.getPixel(5, 5));

            // Leaving the editor removes the capture and lets the next shake through.
            editor.pause().stop().destroy();
            // Closing the editor deletes the temporary capture and clears the flag, so the next
            // shake can start a new capture.
            assertFalse(new File(path).exists());
            assertFalse(ScreenShotService.isCaptureing);
        } finally {
            service.destroy();
        }
    }

    @Test
    public void aShakeOverTheLauncherSavesItsWindowForTheEditor() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // The launcher's own component is on top, so the service takes the path where the launcher
        // saves its window.
        top.topActivity = launcher.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        // The folder is made before the service starts so that the launcher's save has somewhere
        // to write.
        new File(ScreenshotStorage.screenshotDir).mkdirs();
        ServiceController<ScreenShotService> service = Robolectric.buildService(ScreenShotService.class).create();
        try {
            shake(sensors, accelerometer);
            // The file the service's observer opens the editor on, which clears the capture.
            File[] shots = new File(ScreenshotStorage.screenshotDir).listFiles((d, n) -> n.startsWith("kkscreenshot"));
            assertEquals(1, shots.length);
            Bitmap shot = BitmapFactory.decodeFile(shots[0].getPath());
            View window = launcher.getWindow().getDecorView();
            assertEquals(window.getWidth(), shot.getWidth());
            assertEquals(window.getHeight(), shot.getHeight());
            // The flag is still set because no editor was opened here to clear it.
            assertTrue(ScreenShotService.isCaptureing);
        } finally {
            service.destroy();
        }
    }

    @Test
    public void serviceStopsItselfAfterFiveQuietMinutes() {
        ActivityController<KKScreenShotActivity> controller =
                Robolectric.buildActivity(KKScreenShotActivity.class).setup();
        KKScreenShotActivity switchScreen = controller.get();
        shadowOf(app).clearStartedServices();
        switchScreen.findViewById(R.id.start).performClick();
        ServiceController<ScreenShotService> service = Robolectric.buildService(
                ScreenShotService.class, shadowOf(app).getNextStartedService()).create();
        // These are the package-named, multi-process preferences in which the service marks itself
        // running.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_MULTI_PROCESS);
        try {
            // 299000 ms is one second short of five minutes, so the service still counts as
            // running.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299000));
            assertTrue(prefs.getBoolean(ScreenShotService.prefOpenKey, false));
            // One more second reaches 300000 ms, five minutes, and the service marks itself
            // stopped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertFalse(prefs.getBoolean(ScreenShotService.prefOpenKey, true));
            // The switch screen hears the stop and offers Start again.
            assertEquals(View.VISIBLE, switchScreen.findViewById(R.id.start).getVisibility());
            assertEquals(View.GONE, switchScreen.findViewById(R.id.stop).getVisibility());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void editorUndoesAndAsksBeforeDroppingAnUnsavedPicture() throws Exception {
        File capture = new File(app.getCacheDir(), "Screenshot_test.png");
        ScreenShotShow show = openWhitePicture(capture);
        View canvas = show.findViewById(R.id.canvas);
        drawLine(canvas, canvas.getHeight() / 2, 10, 40, 80);
        View undo = show.findViewById(R.id.back);
        View redo = show.findViewById(R.id.next);
        // After one stroke, undo is on and redo stays off until something has been undone.
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        undo.performClick();
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());

        // Back with an unsaved edit asks first instead of closing.
        show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Save screenshot?", shadowOf(ask).getMessage().toString());
        assertFalse(show.isFinishing());
        // The negative button drops the picture. Idling lets the dialog's handler run the finish.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(show.isFinishing());
        // Dropping the picture also deletes the file it was opened from.
        assertFalse(capture.exists());
    }

    @Test
    public void shareStartsTheShareScreenOnceForItsResult() throws Exception {
        File capture = new File(app.getCacheDir(), "Screenshot_test.png");
        ScreenShotShow show = openWhitePicture(capture);
        show.findViewById(R.id.share).performClick();
        // The share intent is started once, and no other plain start follows it.
        assertEquals(Intent.ACTION_SEND, shadowOf(show).getNextStartedActivity().getAction());
        assertNull(shadowOf(show).getNextStartedActivity());
        // A separate start for a result, with request code 2, follows the share.
        assertEquals(2, shadowOf(show).getNextStartedActivityForResult().requestCode);
    }

    /** Opens the editor on a white picture saved at capture. */
    private ScreenShotShow openWhitePicture(File capture) throws Exception {
        // 200×300 white, written as PNG to the path the editor is given.
        Bitmap white = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(capture)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Robolectric.buildActivity(ScreenShotShow.class,
                new Intent(app, ScreenShotShow.class).putExtra("filePath", capture.getPath())).setup().get();
    }

    private static void shake(SensorManager sensors, Sensor accelerometer) throws InterruptedException {
        // Two readings, x = 0 and then x = 100, make a sudden jump in acceleration along one axis.
        for (float x : new float[] { 0f, 100f }) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] { x, 0f, 0f })
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            // Thread.sleep lets real time pass, and idleFor moves Robolectric's clock on and runs
            // posted work, so 100 ms passes on both clocks.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A finger down at the first x, moved through the others along y, then up. */
    private static void drawLine(View canvas, int y, int... xs) {
        long t = SystemClock.uptimeMillis();
        // Events are 10 ms apart. For xs {10, 40, 80}, the down is at t, the moves at t+10 and
        // t+20, and the up at t+30 over x = 80.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * xs.length, MotionEvent.ACTION_UP,
                xs[xs.length - 1], y, 0));
    }
}
