/*
 * Turns a switch tag string into a new switch bound to the given activity. Tags match by exact,
 * case-sensitive equality. The eleven tags accepted here are the same eleven that SwitchOrderStore
 * returns as its default order, so default entries always resolve.
 */
package com.kk.switchwidget.util;

import android.app.Activity;

import com.kk.switchwidget.SwitchItem;
import com.kk.switchwidget.switches.AirplaneSwitch;
import com.kk.switchwidget.switches.AutosyncSwitch;
import com.kk.switchwidget.switches.BluetoothSwitch;
import com.kk.switchwidget.switches.BrightnessSwitch;
import com.kk.switchwidget.switches.DataSwitch;
import com.kk.switchwidget.switches.FlashLightSwitch;
import com.kk.switchwidget.switches.GpsSwitch;
import com.kk.switchwidget.switches.ScreenTimeoutSwitch;
import com.kk.switchwidget.switches.SoundSwitch;
import com.kk.switchwidget.switches.TiltlockSwitch;
import com.kk.switchwidget.switches.WifiSwitch;

public final class SwitchFactory {
    /**
     * Returns null for any unrecognised tag, so callers must check the result. A null tag throws
     * NullPointerException at the first equals call.
     */
    public static SwitchItem createSwitch(Activity activity, String switchTag) {
        SwitchItem ret = null;
        if (switchTag.equals("AirPlane")) {
            ret = new AirplaneSwitch(activity);
        } else if (switchTag.equals("Data")) {
            ret = new DataSwitch(activity);
        } else if (switchTag.equals("Autosync")) {
            ret = new AutosyncSwitch(activity);
        } else if (switchTag.equals("Bluetooth")) {
            ret = new BluetoothSwitch(activity);
        } else if (switchTag.equals("Brightness")) {
            ret = new BrightnessSwitch(activity);
        } else if (switchTag.equals("FlashLight")) {
            ret = new FlashLightSwitch(activity);
        } else if (switchTag.equals("GPS")) {
            ret = new GpsSwitch(activity);
        } else if (switchTag.equals("ScreenTimeout")) {
            ret = new ScreenTimeoutSwitch(activity);
        } else if (switchTag.equals("Sound")) {
            ret = new SoundSwitch(activity);
        } else if (switchTag.equals("Tiltlock")) {
            ret = new TiltlockSwitch(activity);
        } else if (switchTag.equals("Wifi")) {
            ret = new WifiSwitch(activity);
        }
        return ret;
    }
}
