// Stand-in for the PingStart ad SDK (renamed com.dorlelor.adsdk): the click callback.
package com.dorlelor.adsdk;

public interface AdCallback {
    /** The click could not be handled. */
    void a();
}
