package com.pelvozo.launcher;

import android.content.Context;

/**
 * Holds the device profile, the grid metrics of the home screen for this device.
 */
public class DynamicGrid {

    private DeviceProfile deviceProfile;

    public DynamicGrid(Context context) {
        deviceProfile = new DeviceProfile(context);
    }

    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    /** Works the profile out again, after the grid settings changed. */
    public void rebuild(Context context) {
        deviceProfile = new DeviceProfile(context);
    }
}
