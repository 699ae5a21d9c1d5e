// Stand-in for the PingStart ad SDK's request (renamed com.dorlelor.adsdk): a plain GET for the
// click-record URL.
package com.dorlelor.adsdk.util;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class AdRequest extends StringRequest {
    @SuppressWarnings({"rawtypes", "unchecked"})
    public AdRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
    }
}
