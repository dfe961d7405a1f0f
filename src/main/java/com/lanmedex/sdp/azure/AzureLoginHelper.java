/*
 * Runs interactive sign-in through MSAL's single-account client and passes the signed-in user's
 * identity to an ApiResponseListener. The constructor starts asynchronous creation of the client;
 * once created, the client signs out any account left from before, and login() reports an error
 * until creation has finished. On success the access token is decoded as a JWT, and its email
 * claim, or else its upn claim, goes to onResponse. Failures go to onFailure or onNetworkFailure,
 * and some of them also sign the account out. setApiResponseListener must be called before login,
 * because every outcome is delivered through that listener.
 */
package com.lanmedex.sdp.azure;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.SharedPreferenceHandler;
import com.lanmedex.sdp.azure.util.OfflineUsersHandler;
import com.lanmedex.sdp.interfaces.ApiResponseListener;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalServiceException;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.JWTParser;

public class AzureLoginHelper {

    private static String TAG = "AzureLoginHelper";
    private Context mContext;
    private Activity mActivity;
    /**
     * Set only in init's onCreated callback, so it stays null until MSAL has created the client or
     * if creation fails.
     */
    private ISingleAccountPublicClientApplication mSingleAccountApp;

    /* Azure AD v2 Configs */
    private IAccount mAccount;
    /**
     * Receives every outcome: the user ID on success, and the error text on failure.
     */
    private ApiResponseListener<String> mApiResponseListener;
    private SharedPreferenceHandler mSharedPreferenceHandler;
    private OfflineUsersHandler mOfflineUsersHandler;


    public AzureLoginHelper(Activity activity) {
        mContext = activity;
        mActivity = activity;
        init();
    }

    /**
     * Opens the interactive sign-in prompt, whose result arrives in the callback from
     * getAuthInteractiveCallback.
     */
    public void login() {
        if (mSingleAccountApp == null) {
            showError(mContext.getResources().getString(R.string.pleaseTryAgainOrContactSystemAdministraor));
            return;
        }
        // A null login hint leaves the account field of the prompt empty.
        mSingleAccountApp.signIn(mActivity, null, getScopes(), getAuthInteractiveCallback());
    }

    public void setApiResponseListener(ApiResponseListener<String> mApiResponseListener) {
        this.mApiResponseListener = mApiResponseListener;
    }

    /**
     * Creates a PublicClientApplication object using res/raw/auth_config_single_account_prod.json
     * and signs out any previously signed-in account.
     */
    protected void init() {
        // The config file is resolved by its raw resource name at runtime, not through an R
        // constant.
        PublicClientApplication.createSingleAccountPublicClientApplication(mContext,
                mContext.getResources()
                        .getIdentifier("auth_config_single_account_prod", "raw", mContext.getPackageName()),
                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(ISingleAccountPublicClientApplication application) {
                        Log.d(TAG, "onCreated: PublicClientApplication");
                        mSingleAccountApp = application;
                        // Signs out any account left from an earlier session, so the next signIn
                        // starts with no account signed in.
                        mSingleAccountApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
                            @Override
                            public void onSignOut() {
                                mAccount = null;
                                Log.d(TAG, "onSignOut: ISingleAccountPublicClientApplication");
                            }

                            @Override
                            public void onError(MsalException exception) {
                                mAccount = null;
                                Log.d(TAG, "onError: MsalException");
                            }
                        });
                    }

                    // On failure mSingleAccountApp stays null, so login() then reports the
                    // try-again message.
                    @Override
                    public void onError(MsalException exception) {
                    }
                });
    }

    private void initializeUI() {
        mSharedPreferenceHandler = new SharedPreferenceHandler(mContext);
        mOfflineUsersHandler = new OfflineUsersHandler(mContext);
    }

    //Strange that scope needs to be a String[]
    private String[] getScopes() {
        // The scopes are kept as one space-separated string and split into the array MSAL expects;
        // one scope gives a one-element array.
        String SCOPES = "api://YOUR_API_CLIENT_ID/access";
        return SCOPES.split(" ");
    }


    //Callback used for interactive request. On success the user's e-mail
    //is read from the access token.
    private AuthenticationCallback getAuthInteractiveCallback() {
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                /* Successfully got a token */
                Log.d(TAG, "Successfully authenticated");
                mAccount = authenticationResult.getAccount();
                updateUI(authenticationResult);
            }

            @Override
            public void onError(MsalException exception) {
                /* Failed to acquireToken */
                Log.d(TAG, "Authentication failed: " + exception.toString());

                // Device network errors go to onNetworkFailure without signing out. SDK
                // cancellation and access_denied give onFailure with an empty message and no
                // sign-out. Every other error gives onFailure followed by sign-out.
                if (exception instanceof MsalClientException) {
                    /* Exception inside MSAL */
                    if (exception.getErrorCode().equals("device_network_not_available")) {
                        mApiResponseListener.onNetworkFailure(ExceptionHandler.getExceptionString(exception));
                    } else if (exception.getErrorCode().equals("auth_cancelled_by_sdk")) {
                        showError("");
                    } else {
                        showErrorWithSignOut(ExceptionHandler.getExceptionString(exception));
                    }
                } else if (exception instanceof MsalServiceException) {
                    /* Exception when communicating with the STS */
                    if (exception.getErrorCode().equals("access_denied")) {
                        showError("");
                    } else if (exception.getErrorCode().equalsIgnoreCase("code:-2")) {
                        mApiResponseListener.onNetworkFailure(ExceptionHandler.getExceptionString(exception));
                        signOutEvent();
                    } else {
                        showErrorWithSignOut(ExceptionHandler.getExceptionString(exception));
                    }
                } else {
                    showErrorWithSignOut(ExceptionHandler.getExceptionString(exception));
                }
            }

            @Override
            public void onCancel() {
                /* User canceled the authentication */
                Log.d(TAG, "User cancelled login.");
                // Reports failure with an empty string and does not sign out.
                showError("");
            }
        };
    }

    private void updateUI(IAuthenticationResult authenticationResult) {
        try {
            if (authenticationResult != null) {
                // JWTParser only decodes the token here to read its claims; a token that cannot be
                // parsed throws and ends in the catch below, which signs out.
                JWTClaimsSet claims = JWTParser.parse(authenticationResult.getAccessToken()).getJWTClaimsSet();
                // The email claim comes first, and upn is used only when email is missing or
                // empty; for example, an empty email with a set upn passes the upn on, and when
                // both are empty the sign-in fails with sign-out.
                if (claims != null && claims.getClaim("email") != null && !claims.getClaim("email").toString().isEmpty()) {
                    verifyUserFromServer(claims.getClaim("email").toString());
                } else if (claims != null && claims.getClaim("upn") != null && !claims.getClaim("upn").toString().isEmpty()) {
                    verifyUserFromServer(claims.getClaim("upn").toString());
                } else {
                    showErrorWithSignOut(mContext.getResources().getString(R.string.msg_login_authenticate_error));
                }
            } else {
                showErrorWithSignOut(mContext.getResources().getString(R.string.msg_login_authenticate_error));
            }
        } catch (Throwable t) {
            showErrorWithSignOut(ExceptionHandler.getExceptionString(t));
        }
    }

    /**
     * Does nothing when the client does not exist or when no account was signed in through this
     * helper, because mAccount is set only on successful sign-in.
     */
    public void signOutEvent() {
        try {
            if (mSingleAccountApp == null || mAccount == null) {
                return;
            }
            mSingleAccountApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
                @Override
                public void onSignOut() {
                    mAccount = null;
                }

                @Override
                public void onError(MsalException exception) {
                    showError(ExceptionHandler.getExceptionString(exception));
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes no network call: it forwards the ID to the listener's onResponse, and an exception
     * from the listener turns into failure with sign-out.
     */
    private void verifyUserFromServer(String assignedUserID) {
        try {
            Log.d(TAG, "verifyUserFromServer: userID: " + assignedUserID);
            mApiResponseListener.onResponse(assignedUserID);
        } catch (Throwable ex) {
            showErrorWithSignOut(ExceptionHandler.getExceptionString(ex));
        }
    }

    /**
     * Reports the error, then signs out, so a failed sign-in does not leave the account signed in.
     */
    public void showErrorWithSignOut(String error) {
        mApiResponseListener.onFailure(error);
        signOutEvent();
    }

    public void showError(String error) {
        mApiResponseListener.onFailure(error);
    }
}
