// Stand-in for the Microsoft Authentication Library (MSAL) for running under Robolectric:
// the result of a sign-in, an access token (a JWT) and the account it was issued for.
package com.microsoft.identity.client;

public interface IAuthenticationResult {

    String getAccessToken();

    IAccount getAccount();
}
