// Stand-in for the Microsoft Authentication Library (MSAL) for running under Robolectric:
// an error answered by the sign-in service. The stand-in service never raises it; callers test for it.
package com.microsoft.identity.client.exception;

public class MsalServiceException extends MsalException {

    public MsalServiceException(String errorCode, String message) {
        super(errorCode, message);
    }
}
