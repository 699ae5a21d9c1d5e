/*
 * Volley success callback for the click-record request; it ignores the response.
 */
package com.dorlelor.adsdk.click;

import com.android.volley.Response;

final class ResponseListener implements Response.Listener {
    @Override
    public final void onResponse(Object response) {
        // the response is ignored
    }
}
