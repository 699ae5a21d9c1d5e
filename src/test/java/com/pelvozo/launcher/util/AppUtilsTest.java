/*
 * Checks that the purchase check answers false without a working key app, and that the
 * launcher.server property redirects built addresses.
 */
package com.pelvozo.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private static final String KEY = "com.pelvozo.launcher.prokey";
    private static final String ACTION = "com.pelvozo.launcher.PREMIUN_KEY";

    @Test
    public void purchaseCheckRefusesWithoutTheKeyApp() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(AppUtils.isKeyInstalled(context, KEY, ACTION));
        // A package of that name that answers no key action is no key either.
        PackageInfo info = new PackageInfo();
        info.packageName = KEY;
        shadowOf(context.getPackageManager()).installPackage(info);
        assertFalse(AppUtils.isKeyInstalled(context, KEY, ACTION));
        assertFalse(AppUtils.hasPrimeKey(context, KEY, ACTION));
    }

    @Test
    public void serverSettingRedirectsTheCodesAddress() throws Exception {
        System.setProperty("launcher.server", "http://127.0.0.1:8123");
        try {
            Bundle params = new Bundle();
            params.putString("q", "a b");
            assertEquals("http://127.0.0.1:8123/launcher/theme/theme_config.txt?q=a+b",
                    UrlUtils.buildUrl("http://203.0.113.10/launcher/theme/theme_config.txt", params).toString());
        } finally {
            // Cleared in finally so a failed assert does not leave the address set for later
            // tests.
            System.clearProperty("launcher.server");
        }
    }
}
