/*
 * Checks under Robolectric that DeviceIdProvider returns the ANDROID_ID stored in secure settings.
 * It also checks that DeviceStatsCache records the model, the seed kept in the "device_seed"
 * preferences and an Adler-32 checksum over them.
 */
package com.c.app.cache;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import java.util.zip.Adler32;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device id is the ANDROID_ID, recorded with the model, the install's seed and their checksum. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdProviderTest {

    @Test
    public void deviceIdIsTheAndroidIdAndTheRecordIsChecksummed() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        assertEquals("9774d56d682e549c", DeviceIdProvider.getDeviceId(context));

        DeviceStats stats = DeviceStatsCache.getStats(context);
        String seed = context.getSharedPreferences("device_seed", Context.MODE_PRIVATE).getString("seed", null);
        assertEquals(seed, stats.getSeed());
        assertEquals(Build.MODEL, stats.getModel());
        Adler32 adler = new Adler32();
        // The checksum input joins the id, the seed, the record's time, the id again and the
        // model, in that order, using the default charset. Changing the order or any field changes
        // the expected value.
        adler.update(("9774d56d682e549c" + seed + stats.getTime() + "9774d56d682e549c" + Build.MODEL).getBytes());
        assertEquals(adler.getValue(), stats.getChecksum());
    }
}
