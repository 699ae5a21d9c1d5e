/*
 * Tests the update check and the message config download against a local UpdateServer. Each test
 * calls serve, which starts a server announcing a version code and a message version and points
 * the launcher.server property at it; stopServer undoes both after each test, so every test must
 * call serve before it ends. Services do not run by themselves here: each test takes the intent a
 * screen or call started and runs it with handleIntent, then idles the main looper when the result
 * must reach a screen.
 */
package com.pelvozo.launcher.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.LauncherSettingTest;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stub.server.update.UpdateServer;

/** Checking for an update and fetching the message config, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    private void serve(int versionCode, int messageVersion) throws Exception {
        // The application's own start-up check is not the one under test.
        shadowOf((Application) context).clearStartedServices();
        server = new UpdateServer(versionCode, messageVersion);
        // UrlUtils.buildUrl puts this address in place of the scheme, host and port, as
        // AppUtilsTest shows, so requests reach the local server.
        System.setProperty("launcher.server", server.getUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("launcher.server");
        server.stop();
    }

    /** Opens the update screen from the launcher's settings and runs the check it starts. */
    private Activity checkForUpdate() {
        LauncherSetting settings = LauncherSettingTest.openSettings();
        LauncherSettingTest.tap(settings, "pref_screen_help", "pref_check_update");
        Activity activity = Robolectric.buildActivity(CheckUpdateActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        Intent check = shadowOf(activity).getNextStartedService();
        // Runs the check on the test thread; the idle after it runs main-thread work it queued, so
        // the screen shows the answer before it is read.
        Robolectric.buildIntentService(CheckUpdateService.class, check).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionShowsItsChangeLogAndWhereToGetIt() throws Exception {
        int installed = AppUtils.getVersionCode(context);
        serve(installed + 1, 1);
        Activity activity = checkForUpdate();
        // With an installed code of 5 the server offers 6, and the message reads "Version 6\nWhat
        // is new in 6".
        assertEquals("Version " + (installed + 1) + "\nWhat is new in " + (installed + 1),
                text(activity, R.id.message));
        assertEquals(activity.getString(R.string.premium_dialog_playstore), text(activity, R.id.btn_ok));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_cancel).getVisibility());
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("market://details?id=com.pelvozo.launcher",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sameVersionIsUpToDate() throws Exception {
        // An equal code counts as up to date: the latest message shows and the OK button is
        // hidden.
        serve(AppUtils.getVersionCode(context), 1);
        Activity activity = checkForUpdate();
        assertEquals(activity.getString(R.string.check_update_is_latest_msg), text(activity, R.id.message));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_ok).getVisibility());
    }

    @Test
    public void messageConfigIsKeptUnlessOlderThanTheOneShown() throws Exception {
        serve(1, 4);
        // Asking with 5 while the server has 4 stores nothing; asking with 4 then stores the
        // config and its image, so an equal version is kept.
        InfoCenterConfigService.requestConfig(context, 5);
        Intent older = shadowOf((Application) context).getNextStartedService();
        Robolectric.buildIntentService(InfoCenterConfigService.class, older).create().handleIntent();
        assertFalse(new File(InfoCenterConfigService.getConfigFilePath()).exists());

        InfoCenterConfigService.requestConfig(context, 4);
        Intent current = shadowOf((Application) context).getNextStartedService();
        Robolectric.buildIntentService(InfoCenterConfigService.class, current).create().handleIntent();
        assertTrue(InfoCenterConfigService.readCachedConfig().startsWith("{\"message_version\":4,"));
        assertTrue(new File(InfoCenterConfigService.getContainImagePath()).length() > 0);
    }

    @Test
    public void launcherStartRequestsTheMessageConfig() throws Exception {
        Intent request = shadowOf((Application) context).getNextStartedService();
        // Skips the other services the launcher queued at start-up until the config request;
        // getNextStartedService gives null once the queue is empty, so a missing request ends in a
        // NullPointerException.
        while (!InfoCenterConfigService.class.getName().equals(request.getComponent().getClassName())) {
            request = shadowOf((Application) context).getNextStartedService();
        }
        // serve comes after the request is taken, since it clears the queue the request was read
        // from.
        serve(1, 3);
        Robolectric.buildIntentService(InfoCenterConfigService.class, request).create().handleIntent();
        assertTrue(InfoCenterConfigService.readCachedConfig().startsWith("{\"message_version\":3,"));
    }
}
