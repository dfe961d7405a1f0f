/*
 * Callback that receives a Volley request error.
 */
package com.lanmedex.sdp.interfaces;

import com.android.volley.VolleyError;

public interface OnError {
    void onError(VolleyError error);
}
