/*
 * Tests the switch widget that DesktopWidgets shows on a launcher page, and SettingSwitchActivity,
 * which its "more" button opens. Robolectric shadows supply the Wi-Fi, audio, app-ops, camera and
 * Bluetooth state. SyncListenerShadow turns ContentResolver's sync-status listener calls into
 * no-ops. Tests click tiles and then check system state, or check which drawable resource a tile
 * shows by reading it through iconOf. The widget id given to DesktopWidgets.save travels in the
 * "WidgetId" extra to the settings screen. The reordering there is stored under that id in the
 * switch_order preferences, and the widget on the page rebuilds in that order.
 */
package com.kk.switchwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kk.switchwidget.util.DraggableGridView;
import com.pelvozo.launcher.DesktopWidgets;
import com.pelvozo.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/**
 * The switch widget (module 8089) on a launcher page: its tiles act on the settings they name,
 * and "more" opens the screen where the switches are reordered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SwitchWidgetTest.SyncListenerShadow.class)
public class SwitchWidgetTest {

    /** Robolectric has no sync service behind ContentResolver.addStatusChangeListener. */
    @Implements(ContentResolver.class)
    public static class SyncListenerShadow extends ShadowContentResolver {
        /**
         * Returns the callback itself as the handle, so callers get a non-null object. The remove
         * call ignores that handle.
         */
        @Implementation
        protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
            return callback;
        }

        @Implementation
        protected static void removeStatusChangeListener(Object handle) {
        }
    }

    /**
     * A non-zero id. Id 0 has its own test.
     */
    private static final int WIDGET_ID = 7;

    private Application app;
    private SwitchWidgetView widget;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** A switch widget (module 8089) saved with its id, shown by the Launcher. */
    private void addWidget() throws Exception {
        DesktopWidgets.save(8089, WIDGET_ID, 4, 1);
        widget = DesktopWidgets.start(8089);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same. The event is recycled right after dispatch, so a
        // view that needs it later must copy it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The centre is in the parent's coordinates, which matches how events dispatched to the grid
     * are positioned.
     */
    private static float centerX(View v) {
        return (v.getLeft() + v.getRight()) / 2f;
    }

    private static float centerY(View v) {
        return (v.getTop() + v.getBottom()) / 2f;
    }

    private static int iconOf(View tile) {
        // getCreatedFromResId returns the resource id the drawable came from, so tests can compare
        // it with R.drawable ids. The cast requires the tile to be an ImageView.
        return shadowOf(((ImageView) tile).getDrawable()).getCreatedFromResId();
    }

    private void setWriteSettingsMode(int mode) {
        // Sets the WRITE_SETTINGS app-op for this uid and package. MODE_ERRORED refuses it and
        // MODE_ALLOWED grants it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void tilesActOnTheSettingsTheyName() throws Exception {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Starting state: Wi-Fi off, ringer normal, manual brightness at 70. With these the
        // brightness tile starts on the low icon, and one tap should step it to 128.
        wifi.setWifiEnabled(false);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 70);
        addWidget();

        // default order: Wifi, Data, Sound, Brightness
        View wifiTile = widget.findViewById(R.id.position_1);
        assertEquals(R.drawable.switch_wifi_off, iconOf(wifiTile));
        // Android 10+ lets no app switch Wi-Fi: the tap opens the system Wi-Fi panel ...
        wifiTile.performClick();
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(app).getNextStartedActivity().getAction());
        // ... and the tile follows what the user switches there
        wifi.setWifiEnabled(true);
        // The broadcast carries no state extra, so the tile's on icon can only come from reading
        // the manager again. The idle on the next line delivers the broadcast.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.switch_wifi_on, iconOf(wifiTile));

        View soundTile = widget.findViewById(R.id.position_3);
        // One tap from normal ringer goes to silent, and the icon shows both ringer and vibrate
        // off.
        soundTile.performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(R.drawable.switch_ringer_off_vibrate_off, iconOf(soundTile));

        View brightnessTile = widget.findViewById(R.id.position_4);
        assertEquals(R.drawable.switch_brightness_low, iconOf(brightnessTile));
        brightnessTile.performClick();
        assertEquals(128, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(R.drawable.switch_brightness_middle, iconOf(brightnessTile));
    }

    @Test
    public void moreOpensTheSettingsWhereDraggingReordersTheWidget() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        addWidget();
        widget.findViewById(R.id.more).performClick();
        // "more" sends a hide broadcast as well as starting the screen. The check searches every
        // broadcast sent so far.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.pelvozo.launcher.ACTION_HIDE_LAUNCHER_VIEW".equals(i.getAction())));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingSwitchActivity.class.getName(), open.getComponent().getClassName());
        // The activity is built from the exact intent the widget started, so the WidgetId extra
        // reaches it.
        ActivityController<SettingSwitchActivity> settings = Robolectric.buildActivity(SettingSwitchActivity.class, open).setup();
        SettingSwitchActivity screen = settings.get();

        // every switch is in the grid, named
        DraggableGridView grid = screen.findViewById(R.id.switch_draggable);
        assertEquals(11, grid.getChildCount());
        assertEquals(screen.getString(R.string.switcher_wifi),
                ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // a tap on the media bar's end sets the media volume to its top
        SeekBar media = screen.findViewById(R.id.media).findViewById(R.id.seekbar);
        // Pressing and releasing at width − 1 hits the bar's right end, which moves progress to
        // its maximum. The assertion expects the music stream to be at its maximum volume as a
        // result.
        touch(media, MotionEvent.ACTION_DOWN, media.getWidth() - 1, media.getHeight() / 2f);
        touch(media, MotionEvent.ACTION_UP, media.getWidth() - 1, media.getHeight() / 2f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // edit: drag Wifi onto Sound, then leave editing to save
        CheckBox edit = screen.findViewById(R.id.switch_set);
        // The first click turns editing on. The second click, at 464, turns it off, and that is
        // when the order is saved.
        edit.performClick();
        View wifiTile = grid.getChildAt(0);
        View soundTile = grid.getChildAt(2);
        // Drag: down on Wifi's centre, one move onto Sound's centre, then up there. The two tiles
        // trade places, so Sound goes to index 0, Wifi to index 2, and Data stays at 1.
        touch(grid, MotionEvent.ACTION_DOWN, centerX(wifiTile), centerY(wifiTile));
        touch(grid, MotionEvent.ACTION_MOVE, centerX(soundTile), centerY(soundTile));
        touch(grid, MotionEvent.ACTION_UP, centerX(soundTile), centerY(soundTile));
        assertEquals(soundTile, grid.getChildAt(0));
        assertEquals(wifiTile, grid.getChildAt(2));
        edit.performClick();
        ShadowLooper.idleMainLooper();

        // The order is stored as comma-separated names under the widget id. startsWith pins only
        // the first four names and the comma after them.
        assertTrue(app.getSharedPreferences("switch_order", Context.MODE_PRIVATE)
                .getString(String.valueOf(WIDGET_ID), "").startsWith("Sound,Data,Wifi,Brightness,"));
        // the widget on the page rebuilt in the new order
        assertEquals(R.drawable.switch_ringer_on_vibrate_off, iconOf(widget.findViewById(R.id.position_1)));
        assertEquals(R.drawable.switch_wifi_off, iconOf(widget.findViewById(R.id.position_3)));
        settings.destroy();
    }

    @Test
    public void settingsOfAWidgetWithIdZeroOpenAndClose() throws Exception {
        // id 0, as Launcher.addWidget gives when the favourites table is empty
        DesktopWidgets.save(8089, 0, 4, 1);
        widget = DesktopWidgets.start(8089);
        widget.findViewById(R.id.more).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The default of -1 tells an absent extra apart from a real id of 0.
        assertEquals(0, open.getIntExtra("WidgetId", -1));
        ActivityController<SettingSwitchActivity> settings = Robolectric.buildActivity(SettingSwitchActivity.class, open).setup();
        settings.destroy();
        // The screen gets through create and destroy with id 0.
        assertTrue(settings.get().isDestroyed());
    }

    /**
     * Finds a switch by its shown title and returns its switchview child, so the lookup works
     * whatever the order. A missing title fails the test with the name in the message.
     */
    private static View tile(DraggableGridView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(R.id.title)).getText().toString())) {
                return item.findViewById(R.id.switchview);
            }
        }
        throw new AssertionError("no tile " + title);
    }

    @Test
    public void eachOtherSwitchTogglesOrOpensWhatItNames() throws Exception {
        // Camera "0" reports a flash, so the torch switch has a camera to act on.
        CameraCharacteristics backCamera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(backCamera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", backCamera);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth, auto-sync and rotation start off, so each click can be seen switching them
        // on. The timeout of 600000 ms is 10 minutes.
        shadowOf(bluetooth).setEnabled(false);
        ContentResolver.setMasterSyncAutomatically(false);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        // The screen is built straight from an intent carrying WidgetId, with no widget on a page.
        SettingSwitchActivity screen = Robolectric.buildActivity(SettingSwitchActivity.class,
                new Intent(app, SettingSwitchActivity.class).putExtra("WidgetId", WIDGET_ID)).setup().get();
        DraggableGridView grid = screen.findViewById(R.id.switch_draggable);

        // without leave to write the system settings, brightness asks for it
        setWriteSettingsMode(AppOpsManager.MODE_ERRORED);
        tile(grid, screen.getString(R.string.switcher_brightness)).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Allowing the writes again lets the later switches change system settings.
        setWriteSettingsMode(AppOpsManager.MODE_ALLOWED);

        tile(grid, screen.getString(R.string.switcher_bluetooth)).performClick();
        assertTrue(bluetooth.isEnabled());
        tile(grid, screen.getString(R.string.kk_switch_torch)).performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        tile(grid, screen.getString(R.string.switcher_auto_sync)).performClick();
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        tile(grid, screen.getString(R.string.switcher_screen_rotate)).performClick();
        // An accelerometer rotation value of 1 means auto-rotate is on.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        // 10 min steps to never, never wraps to 10 s
        View timeout = tile(grid, screen.getString(R.string.switcher_screen_sleep));
        timeout.performClick();
        assertEquals(R.drawable.switch_screentimeout_infinity, iconOf(timeout));
        timeout.performClick();
        // 10000 ms is the 10 s step that follows "never".
        assertEquals(10000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        // what apps may not switch opens the system screen for it
        tile(grid, screen.getString(R.string.kk_switch_airplane)).performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        tile(grid, screen.getString(R.string.switcher_gps_mode)).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        tile(grid, screen.getString(R.string.switcher_mobile_data)).performClick();
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, shadowOf(app).getNextStartedActivity().getAction());
    }
}
