/*
 * Volley request that decodes the response body into a String and lets the caller force a charset
 * instead of relying on the response headers. parseNetworkResponse chooses the decoder, and
 * deliverResponse passes the text to the listener.
 */
package com.lanmedex.sdp.Downloader;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class CustomStringEncodedRequest extends Request<String> {
    private final Response.Listener<String> mListener;

    /**
     * When null, the charset comes from the response headers. Set it before the request is queued,
     * since parsing happens later on a Volley worker thread.
     */
    private String charset = null;

    public CustomStringEncodedRequest(String url, Response.Listener<String> listener,
                                      Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    public CustomStringEncodedRequest(String url, String charset, Response.Listener<String> listener,
                                      Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
        // Assigned after delegating, because this(...) must be the first statement in a
        // constructor.
        this.charset = charset;
    }

    public CustomStringEncodedRequest(int method, String url, Response.Listener<String> listener,
                                      Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            if (charset != null) {
                parsed = new String(response.data, charset);
            } else {
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default rather than failing the
            // request.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

}
