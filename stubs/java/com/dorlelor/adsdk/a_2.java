// Stand-in for the PingStart ad SDK (renamed com.dorlelor.adsdk): the click-error callback.
package com.dorlelor.adsdk;

public interface a_2 extends AdCallback {
}
