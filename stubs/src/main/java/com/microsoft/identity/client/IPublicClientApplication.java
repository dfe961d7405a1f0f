// Stand-in for the Microsoft Authentication Library (MSAL) for running under Robolectric:
// the client application type and the listener told when a single-account client is created.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface IPublicClientApplication {

    interface ISingleAccountApplicationCreatedListener {

        void onCreated(ISingleAccountPublicClientApplication application);

        void onError(MsalException exception);
    }
}
