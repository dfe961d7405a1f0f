/*
 * Serializable data holder describing one supervisor verification: case, machine identity (model,
 * equipment, serial), branch, customer, caller, comment, sign-off, form type and whether a
 * response is required. Every field is a private member behind a plain getter and setter pair. No
 * logic, validation or defaulting is done, so any string field may hold null.
 * SupervisorVerificationResponseModel carries an instance of this as its verification payload.
 */
package com.lanmedex.sdp.kom_assist;

import java.io.Serializable;

public class SupervisorVerificationModel implements Serializable {
    /**
     * Set and read only through the accessors below; nothing here checks that it is present or
     * unique.
     */
    private String CaseId;

    private String Model;
    private String Equipment;
    private String SerialNo;
    private String Branch;
    private String Customer;
    private String Comment;
    private String CallerName;
    private String CallerId;

    /**
     * A primitive, so it is false until setResponseRequired is called; it is never null.
     */
    private boolean IsResponseRequired;

    /**
     * Both are free-form strings; no fixed set of sign-off or form-type values is checked in this
     * class.
     */
    private String SignOff;

    private String FormType;

    /**
     * The accessors neither copy nor validate: whatever is set, including null, is returned
     * unchanged.
     */
    public String getCallerName() {
        return CallerName;
    }

    public void setCallerName(String callerName) {
        CallerName = callerName;
    }

    public String getCaseId() {
        return CaseId;
    }

    public void setCaseId(String caseId) {
        CaseId = caseId;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

    public String getEquipment() {
        return Equipment;
    }

    public void setEquipment(String equipment) {
        Equipment = equipment;
    }

    public String getSerialNo() {
        return SerialNo;
    }

    public void setSerialNo(String serialNo) {
        SerialNo = serialNo;
    }

    public String getBranch() {
        return Branch;
    }

    public void setBranch(String branch) {
        Branch = branch;
    }

    public String getCustomer() {
        return Customer;
    }

    public void setCustomer(String customer) {
        Customer = customer;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getCallerId() {
        return CallerId;
    }

    public void setCallerId(String callerId) {
        CallerId = callerId;
    }

    /**
     * Boolean-style accessor pair: isResponseRequired and setResponseRequired read and write
     * IsResponseRequired.
     */
    public boolean isResponseRequired() {
        return IsResponseRequired;
    }

    public void setResponseRequired(boolean responseRequired) {
        IsResponseRequired = responseRequired;
    }

    public String getSignOff() {
        return SignOff;
    }

    public void setSignOff(String signOff) {
        SignOff = signOff;
    }

    public String getFormType() {
        return FormType;
    }

    public void setFormType(String formType) {
        FormType = formType;
    }
}
