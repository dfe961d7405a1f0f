// Stand-in for the Microsoft Authentication Library (MSAL) for running under Robolectric:
// the base error handed to sign-in callbacks, carrying an error code.
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {

    private final String errorCode;

    public MsalException(String errorCode, String message) {
        super(errorCode + ": " + message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
