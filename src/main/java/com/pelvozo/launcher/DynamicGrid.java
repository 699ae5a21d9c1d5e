package com.pelvozo.launcher;

import android.content.Context;

/**
 * Holds the device profile, the grid metrics of the home screen for this device.
 */
public class DynamicGrid {

    private final DeviceProfile deviceProfile;

    public DynamicGrid(Context context) {
        deviceProfile = new DeviceProfile(context);
    }

    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }
}
