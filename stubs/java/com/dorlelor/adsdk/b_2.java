// Stand-in for the PingStart ad SDK (renamed com.dorlelor.adsdk): the ad-list load callback.
package com.dorlelor.adsdk;

import com.dorlelor.adsdk.click.AppInstallAd;

import java.util.ArrayList;

public interface b_2 {
    /** The ads were loaded. */
    void a(ArrayList<AppInstallAd> ads);

    /** The load failed. */
    void a();
}
