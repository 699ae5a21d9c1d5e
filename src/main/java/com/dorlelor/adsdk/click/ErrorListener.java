/*
 * Volley error callback for the click-record request; it discards every error.
 */
package com.dorlelor.adsdk.click;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ErrorListener implements Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError error) {
        // ignore
    }
}
