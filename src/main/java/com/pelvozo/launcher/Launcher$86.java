/*
 * Phone state listener that maps each GSM signal report to one of five signal icons and shows that
 * icon in the launcher's signal view.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

final class Launcher$86 extends PhoneStateListener {
    final Launcher launcher;

    Launcher$86(Launcher launcher) {
        this.launcher = launcher;
    }

    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // Converts ASU to dBm as 2 * ASU - 113. ASU 15 gives -83, above -84, so four bars; ASU 14
        // gives -85, three bars; ASU 5 gives -103, one bar.
        int signal = signalStrength.getGsmSignalStrength() * 2 - 113;
        if (signal > -84) {
            launcher.signalIcon = R.drawable.stat_sys_signal_4;
        } else if ((signal <= -84) && (signal > -95)) {
            launcher.signalIcon = R.drawable.stat_sys_signal_3;
        } else if ((signal <= -95) && (signal > -102)) {
            launcher.signalIcon = R.drawable.stat_sys_signal_2;
        } else if (signal <= -102) {
            launcher.signalIcon = R.drawable.stat_sys_signal_1;
        }
        TelephonyManager tm = (TelephonyManager) launcher.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getNetworkOperatorName();
        // A missing or empty operator name, or ASU 99, forces the empty icon. ASU 99 first
        // computes 85 dBm and picks four bars, which this overrides.
        if ((operator == null) || (operator.length() == 0) || (signalStrength.getGsmSignalStrength() == 99)) {
            launcher.signalIcon = R.drawable.stat_sys_signal_0;
        }
        launcher.signalView.setImageResource(launcher.signalIcon);
    }


}
