/*
 * Sends a login GET request to the app's server with the identity obtained from sign-in and
 * reports the outcome to an ApiResponseListener. A reply counts as success only when it is a
 * non-empty JSON object whose UserID is not "0"; the whole object is then passed to onResponse.
 * Otherwise the server's ExceptionMessage, or a default message when that is empty, goes to
 * onFailure, and transport errors go to onNetworkFailure.
 */
package com.lanmedex.sdp.azure;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.LocaleHandler;
import com.lanmedex.sdp.interfaces.ApiResponseListener;
import com.lanmedex.sdp.util.DefaultValues;

import org.json.JSONObject;

public class ServerLoginAuthentications {

    private static String TAG = "ServerLoginAuthentications";
    Context mContext;
    private ApiResponseListener mApiResponseListener;

    public ServerLoginAuthentications(Context context, ApiResponseListener responseListener) {
        mContext = context;
        mApiResponseListener = responseListener;
    }

    public void callApiLogin(String assignedUserId, String userDomain) {
        StringRequest login = new StringRequest(Request.Method.GET, DefaultValues.URL_LOGIN + "username=" + "&&" +
                "password=" +
                "&&emailaddress=" + Uri.encode(assignedUserId) +
                "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale() + "&&userDomain=" + Uri.encode(userDomain),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d(TAG, "Authenticate Login: " + response);
                            // getString throws when UserID is absent, and the catch below turns
                            // that into a failure.
                            if (jsonObject.length() > 0 && !jsonObject.getString("UserID").trim().equalsIgnoreCase("0")) {
                                mApiResponseListener.onResponse(jsonObject);
                            } else {
                                // An empty message falls back to the generic authentication error
                                // text.
                                String errorResponse = Common.getString(jsonObject, "ExceptionMessage");

                                if (errorResponse.isEmpty()) {
                                    errorResponse = mContext.getResources().getString(R.string.msg_login_authenticate_error);
                                }
                                mApiResponseListener.onFailure(errorResponse);
                            }
                        } catch (Throwable e) {
                            mApiResponseListener.onFailure(ExceptionHandler.getExceptionString(e));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, HTTP error statuses and timeouts included, is reported as a
                // network failure with one fixed message.
                mApiResponseListener.onNetworkFailure(mContext.getResources().getString(R.string.failed_to_connect));
            }
        });
        // A 30-second initial timeout and up to 2 retries, so at most three attempts, with each
        // retry's timeout grown by Volley's default backoff multiplier.
        login.setRetryPolicy(new DefaultRetryPolicy(30000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Common.getRequestQueue(mContext).add(login);
    }

}
