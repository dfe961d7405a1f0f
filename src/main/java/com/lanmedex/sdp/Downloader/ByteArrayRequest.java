/*
 * Volley request that passes the raw response body to its listener as a byte array, with no text
 * decoding, which suits binary content. parseNetworkResponse pairs the bytes with a cache entry
 * built from the response headers, and deliverResponse forwards them. The URL-only constructor
 * uses GET.
 */
package com.lanmedex.sdp.Downloader;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class ByteArrayRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> mListener;

    public ByteArrayRequest(String url, Response.Listener<byte[]> listener,
                            Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    public ByteArrayRequest(int method, String url, Response.Listener<byte[]> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data,
                HttpHeaderParser.parseCacheHeaders(response));
    }

}
