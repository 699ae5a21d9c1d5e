package com.pelvozo.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import com.pelvozo.launcher.DeviceAdminHomeButtonReceiver;
import com.pelvozo.launcher.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The colour theme applied from its settings screen, and the device admin behind "turn off screen". */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void colorThemeAppliedIsStoredAndAnnounced() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The installed-themes page opens the colour theme screen this way.
        ColorThemeConfigActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ColorThemeConfigActivity screen =
                Robolectric.buildActivity(ColorThemeConfigActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Tick "Random color", the first row, then OK.
        ListView list = screen.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        screen.findViewById(R.id.button_ok).performClick();

        assertTrue(screen.isFinishing());
        assertEquals("com.pelvozo.launcher.colortheme", PreferenceManager
                .getDefaultSharedPreferences(context).getString("pref_theme_package_name", null));
        List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("com.pelvozo.launcher.ACTION_COLOR_THEME_SETTING", broadcast.getAction());
        assertTrue(broadcast.getBooleanExtra("EXTRA_PREF_CHANGE", false));
    }

    @Test
    public void deviceAdminMayLockTheScreenAndSaysWhenEnabled() throws Exception {
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        List<ResolveInfo> admins = context.getPackageManager().queryBroadcastReceivers(
                enabled.setPackage(context.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(DeviceAdminHomeButtonReceiver.class.getName(), admins.get(0).activityInfo.name);
        assertTrue(new DeviceAdminInfo(context, admins.get(0))
                .usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));

        context.sendBroadcast(enabled.setComponent(new ComponentName(context, DeviceAdminHomeButtonReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.pref_home_button_enable), ShadowToast.getTextOfLatestToast());
    }
}
