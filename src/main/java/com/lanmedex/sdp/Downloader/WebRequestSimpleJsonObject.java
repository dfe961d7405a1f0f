/*
 * Same request flow as the Gson-serializing WebRequest, but the caller supplies the body as a
 * ready JSONObject, which is sent unchanged. execute casts the body, wraps it in the inner
 * CustomRequest with a retry policy and queues it. The reply text is mapped onto the requested
 * class with Gson, and parse failures reach the error listener as a ParseError.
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

import org.json.JSONObject;

public class WebRequestSimpleJsonObject<T> {
    private Context mContext;

    public WebRequestSimpleJsonObject(Context context) {
        this.mContext = context;
    }

    public void execute(int method, String url, Class<T> clazz, Object postBody, Response.Listener<T> responseListener, Response.ErrorListener errorListener) {
        JSONObject jsonObject;
        try {
            // A body of another type throws ClassCastException and is replaced by an empty object.
            // A null body passes the cast, so the request is built with no body at all.
            jsonObject = (JSONObject) postBody;
        } catch (Throwable e) {
            jsonObject = new JSONObject();
        }

        CustomRequest request = new CustomRequest(method, url, clazz, jsonObject, responseListener, errorListener);
        // A 30 second timeout and two retries give up to three attempts.
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        30 * 1000,
                        2,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );
        Common.getRequestQueue(mContext).add(request);
    }

    private class CustomRequest extends JsonRequest<T> {
        private String mEncodedCharSetProtocol;
        private Class<T> mType;

        CustomRequest(int method, String url, Class<T> type, JSONObject body,
                      Response.Listener<T> responseListener,
                      Response.ErrorListener errorListener) {
            // The body is converted to text here, so later changes to the caller's JSONObject do
            // not alter what is sent.
            super(method, url, body == null ? null : body.toString(),
                    responseListener, errorListener);
            this.mType = type;
        }

        public CustomRequest(String url, Class<T> type, JSONObject body,
                             Response.Listener<T> responseListener,
                             Response.ErrorListener errorListener) {
            this(body == null ? Method.GET : Method.POST, url, type, body,
                    responseListener, errorListener);
        }

        public CustomRequest(String url, Class<T> type, String encodedCharSetProtocol, JSONObject body,
                             Response.Listener<T> responseListener,
                             Response.ErrorListener errorListener) {
            // 0 and 1 are the values of Volley's Method.GET and Method.POST, so this makes the
            // same choice as the three-argument constructor.
            this(body == null ? 0 : 1, url, type, body,
                    responseListener, errorListener);
            this.mEncodedCharSetProtocol = encodedCharSetProtocol;
        }

        /**
         * Decodes with the forced charset when one is set and with the header charset otherwise,
         * then maps the text with Gson. Any Throwable becomes a ParseError, so malformed replies
         * reach the error listener.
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
