// Stand-in for the Microsoft Authentication Library (MSAL) for running under Robolectric:
// a client that holds at most one signed-in account. See PublicClientApplication for how a run drives it.
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

public interface ISingleAccountPublicClientApplication extends IPublicClientApplication {

    void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback);

    void signOut(SignOutCallback callback);

    interface SignOutCallback {

        void onSignOut();

        void onError(MsalException exception);
    }
}
