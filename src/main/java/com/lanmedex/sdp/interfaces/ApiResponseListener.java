/*
 * Result callback with three paths: a typed response, a failure string, or a network-failure
 * message.
 */
package com.lanmedex.sdp.interfaces;

public interface ApiResponseListener<T> {
    void onResponse(T response);

    void onFailure(String response);

    void onNetworkFailure(String message);
}
