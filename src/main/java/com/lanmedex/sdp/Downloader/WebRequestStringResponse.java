/*
 * Sends a Volley request whose body is the Gson form of any object, and turns the reply into an
 * instance of a chosen class. execute serializes the body object to JSON text and re-parses it
 * into a JSONObject. It then wraps that in the inner CustomRequest with a retry policy and queues
 * it. Volley later calls parseNetworkResponse and hands either the parsed object or a ParseError
 * to the two listeners. The type parameter T ties the requested class, the listener and the parsed
 * result together.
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

public class WebRequestStringResponse<T> {
    private Context mContext;

    public WebRequestStringResponse(Context context){
        mContext=context;
    }
    public void execute( int method,  String  extUrl,  Class<T> tClass,Object bodyObject, Response.Listener<T> listener, Response.ErrorListener errorListener){
        // Gson writes a null body as the text null and a collection as a JSON array. Neither
        // parses as a JSONObject, so both reach the catch and are sent as {}.
        String json = new Gson().toJson(bodyObject);
        JSONObject requestBody=null ;
        try {
            requestBody = new JSONObject(json);
        } catch ( JSONException e) {
            requestBody = new JSONObject();
        }
        CustomRequest reqService = new CustomRequest(method, extUrl, tClass, requestBody,listener, errorListener);
        // With a 30 s first timeout, two retries and multiplier 1.0, Volley allows 30 s, then 60
        // s, then 120 s across at most three attempts.
        reqService.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 1.0F));
        // All calls share one request queue, built once from the application context.
        Common.getRequestQueue(mContext).add(reqService);
    }

    private class CustomRequest extends JsonRequest<T> {
        private Class<T> mType;
        private String mEncodedCharSetProtocol;
        CustomRequest (  int method,   String  url,   Class<T>  type,   JSONObject jsonRequest,   Response.Listener<T> listener, Response.ErrorListener errorListener) {
            // A null object means the request has no body; execute always passes a non-null one.
            super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                    errorListener);
            mType = type;
        }
        public CustomRequest (  String  url,   Class<T>  type,   JSONObject jsonRequest,  Response.Listener<T> listener, Response.ErrorListener errorListener) {
            // Picks GET when there is no body and POST otherwise.
            this( (jsonRequest == null) ? Method.GET : Method.POST,  url,type, jsonRequest,listener, errorListener);
        }
        public CustomRequest (  String  url,   Class<T> type,  String charRencoding,  JSONObject jsonRequest,  Response.Listener<T> listener, Response.ErrorListener errorListener) {
            this( (jsonRequest == null) ? Method.GET : Method.POST,  url, type, jsonRequest,listener, errorListener);
            // Set after delegating, because the delegated constructor leaves it null. Only this
            // constructor fills it, so requests made by execute always decode with the charset
            // from the response headers.
            mEncodedCharSetProtocol=charRencoding;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString=null;
                try{
                    if(mEncodedCharSetProtocol!=null){
                        jsonString = new String(response.data,mEncodedCharSetProtocol);
                    }
                    else{
                        jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
                    }
                }catch (UnsupportedEncodingException e){
                    jsonString = new String(response.data);
                }

                return Response.success(new Gson().fromJson(jsonString, mType),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Throwable e) {
                return Response.error(new ParseError(e));
            }
        }
    }
}
