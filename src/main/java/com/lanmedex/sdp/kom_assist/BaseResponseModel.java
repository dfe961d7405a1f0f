/*
 * Serializable holder for a return-flag string and an error-detail string, with plain getters and
 * setters and no validation. SupervisorVerificationResponseModel holds one of these as its error
 * model.
 */
package com.lanmedex.sdp.kom_assist;

import java.io.Serializable;

public class BaseResponseModel implements Serializable {
    private String ReturnFlag;
    private String ErrorDetail;

    public String getReturnFlag() {
        return ReturnFlag;
    }

    public void setReturnFlag(String returnFlag) {
        ReturnFlag = returnFlag;
    }

    public String getErrorDetail() {
        return ErrorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        ErrorDetail = errorDetail;
    }
}
