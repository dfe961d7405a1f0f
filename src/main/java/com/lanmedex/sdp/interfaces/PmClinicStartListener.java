/*
 * Single callback that takes a case id and starts the ad hoc flow for it.
 */
package com.lanmedex.sdp.interfaces;

public interface PmClinicStartListener {
    void startPmClinicAdhoc(String caseId);
}
