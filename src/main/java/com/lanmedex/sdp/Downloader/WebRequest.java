/*
 * Sends a JSON request through Volley and turns the reply into an instance of the requested class
 * with Gson. execute serializes the body, wraps it in the inner CustomRequest with a retry policy
 * and queues it. Volley later calls parseNetworkResponse and hands either the parsed object or a
 * ParseError to the matching listener.
 */
package com.lanmedex.sdp.Downloader;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.lanmedex.sdp.Singlton.Common;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebRequest<T> {
    private Context mContext;

    public WebRequest(Context context) {
        this.mContext = context;
    }

    public void execute(int method, String url, Class<T> clazz, Object postBody, Response.Listener<T> responseListener, Response.ErrorListener errorListener) {
        JSONObject jsonObject;

        Gson gson = new Gson();
        String postString = gson.toJson(postBody);
        // Gson turns any object into JSON text, which is then reparsed into a JSONObject. A body
        // that serializes to something other than an object, such as a list or a null body (Gson
        // emits null), throws here and is replaced by an empty object. The request therefore
        // always carries at least {}.
        try {
            jsonObject = new JSONObject(postString);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }

        CustomRequest request = new CustomRequest(method, url, clazz, jsonObject, responseListener, errorListener);
        // A 30 second timeout with two retries gives up to three attempts before the error
        // listener is called.
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        30 * 1000,
                        2,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );
        // A single RequestQueue is created once and shared by all calls.
        Common.getRequestQueue(mContext).add(request);
    }

    /**
     * Uses the outer T, so the parsed object has the type the success listener expects.
     */
    private class CustomRequest extends JsonRequest<T> {
        private String mEncodedCharSetProtocol;
        private Class<T> mType;

        CustomRequest(int method, String url, Class<T> type, JSONObject body,
                      Response.Listener<T> responseListener,
                      Response.ErrorListener errorListener) {
            super(method, url, body == null ? null : body.toString(),
                    responseListener, errorListener);
            this.mType = type;
        }

        /**
         * Chooses GET when body is null and POST otherwise.
         */
        public CustomRequest(String url, Class<T> type, JSONObject body,
                             Response.Listener<T> responseListener,
                             Response.ErrorListener errorListener) {
            this(body == null ? Method.GET : Method.POST, url, type, body,
                    responseListener, errorListener);
        }

        /**
         * Uses the same method choice and adds a fixed charset that overrides the response headers
         * when decoding.
         */
        public CustomRequest(String url, Class<T> type, String encodedCharSetProtocol, JSONObject body,
                             Response.Listener<T> responseListener,
                             Response.ErrorListener errorListener) {
            this(body == null ? Method.GET : Method.POST, url, type, body,
                    responseListener, errorListener);
            this.mEncodedCharSetProtocol = encodedCharSetProtocol;
        }

        /**
         * Decodes the bytes to text, then Gson maps the text onto mType. Any failure, including
         * malformed JSON or a mismatched type, is caught as Throwable and returned as a
         * ParseError. Volley then sends it to the error listener instead of the success listener.
         */
        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                String json;
                try {
                    if (mEncodedCharSetProtocol != null) {
                        json = new String(
                                response.data,
                                mEncodedCharSetProtocol);
                    } else {
                        json = new String(
                                response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                    }
                } catch (UnsupportedEncodingException e) {
                    // An unknown charset name falls back to the platform default.
                    json = new String(response.data);
                }
                return Response.success(new Gson().fromJson(
                        json,
                        mType
                ), HttpHeaderParser.parseCacheHeaders(response));
            } catch (Throwable e) {
                return Response.error(new ParseError(e));
            }
        }
    }
}
