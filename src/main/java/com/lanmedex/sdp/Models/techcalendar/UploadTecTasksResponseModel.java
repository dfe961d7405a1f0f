/*
 * Holds an upload result: an overall Code and Message plus per-item results.
 */
package com.lanmedex.sdp.Models.techcalendar;

import java.util.List;

public class UploadTecTasksResponseModel {
    public int Code;
    public String Message;
    public List<ResponseViewModel> ResponseViewModel;

    public static final class EResponse
    {
        public static final int FAILURE = 0;
        public static final int SUCCESS = 1;
    }

    /**
     * This is a non-static inner class, so creating one directly needs an enclosing instance.
     */
    public class ResponseViewModel
    {
        public int Code;
        public String Message;
        public String ID;
        public String PreviousJobID;
    }
}
