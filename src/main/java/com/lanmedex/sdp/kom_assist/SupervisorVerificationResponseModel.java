/*
 * Serializable wrapper pairing a verification payload with a success flag and an error model. It
 * holds no logic: callers set each part through its setter and read it back unchanged.
 */
package com.lanmedex.sdp.kom_assist;

import java.io.Serializable;

public class SupervisorVerificationResponseModel implements Serializable {
    private SupervisorVerificationModel VerificationModel;
    /**
     * Primitive flag, so it is false unless it is set explicitly.
     */
    private boolean IsVerificationSuccessful;
    /**
     * May be left null; nothing here ties it to the success flag.
     */
    private BaseResponseModel ErrorModel;

    public SupervisorVerificationModel getVerificationModel() {
        return VerificationModel;
    }

    public void setVerificationModel(SupervisorVerificationModel verificationModel) {
        VerificationModel = verificationModel;
    }

    public boolean isVerificationSuccessful() {
        return IsVerificationSuccessful;
    }

    public void setVerificationSuccessful(boolean verificationSuccessful) {
        IsVerificationSuccessful = verificationSuccessful;
    }

    public BaseResponseModel getErrorModel() {
        return ErrorModel;
    }

    public void setErrorModel(BaseResponseModel errorModel) {
        ErrorModel = errorModel;
    }
}
