package com.c.app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The install's seed for DeviceStats: a random token made on first use and kept in the
 * preferences file "device_seed", so it stays the same until the app's data is cleared.
 */
public final class DeviceSeedStore {

    private static final String PREFS_NAME = "device_seed";
    private static final String KEY_SEED = "seed";

    private static DeviceSeedStore instance;

    private final SharedPreferences prefs;

    private DeviceSeedStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DeviceSeedStore getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceSeedStore(context);
        }
        return instance;
    }

    /** The stored seed, made and stored first if there is none. */
    public synchronized String getSeed() {
        String seed = prefs.getString(KEY_SEED, null);
        if (seed == null) {
            seed = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_SEED, seed).commit();
        }
        return seed;
    }
}
