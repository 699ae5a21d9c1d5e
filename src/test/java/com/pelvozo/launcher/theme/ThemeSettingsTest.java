/*
 * Checks, against the app's own manifest and resources, that the home-button device admin receiver
 * answers the admin-enabled broadcast and declares the force-lock policy. It also checks that the
 * receiver shows a toast when that broadcast is delivered to it.
 */
package com.pelvozo.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import com.pelvozo.launcher.DeviceAdminHomeButtonReceiver;
import com.pelvozo.launcher.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The device admin behind "turn off screen". */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceAdminMayLockTheScreenAndSaysWhenEnabled() throws Exception {
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        // The query is limited to this package, and GET_META_DATA is needed so DeviceAdminInfo can
        // read the receiver's policy declaration.
        List<ResolveInfo> admins = context.getPackageManager().queryBroadcastReceivers(
                enabled.setPackage(context.getPackageName()), PackageManager.GET_META_DATA);
        // Only the first match is examined, so the home-button receiver must be the first receiver
        // returned for this action.
        assertEquals(DeviceAdminHomeButtonReceiver.class.getName(), admins.get(0).activityInfo.name);
        assertTrue(new DeviceAdminInfo(context, admins.get(0))
                .usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));

        // The same intent, now made explicit for the receiver. Idling the main looper delivers it.
        context.sendBroadcast(enabled.setComponent(new ComponentName(context, DeviceAdminHomeButtonReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.pref_home_button_enable), ShadowToast.getTextOfLatestToast());
    }
}
