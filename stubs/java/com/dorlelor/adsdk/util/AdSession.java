// Stand-in for the PingStart ad SDK's session (renamed com.dorlelor.adsdk): holds nothing.
package com.dorlelor.adsdk.util;

public class AdSession {
    public AdSession() {
    }
}
