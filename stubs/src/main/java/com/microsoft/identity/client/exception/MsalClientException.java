// Stand-in for the Microsoft Authentication Library (MSAL) for running under Robolectric:
// an error raised on the device side (bad config, no account configured for the stand-in).
package com.microsoft.identity.client.exception;

public class MsalClientException extends MsalException {

    public MsalClientException(String errorCode, String message) {
        super(errorCode, message);
    }
}
