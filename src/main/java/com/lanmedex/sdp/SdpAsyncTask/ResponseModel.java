package com.lanmedex.sdp.SdpAsyncTask;

/**
 * Envelope that Gson fills from the server reply. Field names must match the JSON keys Status,
 * Message and Data.
 */
public class ResponseModel<T> {
    private int Status;
    private String Message;
    private T Data;

    /**
     * Flag to denote if response is successful or not
     */
    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    /**
     * Read error message out of this field.
     * Field will have value if some error occurred.
     */
    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public T getData() {
        return Data;
    }

    public void setData(T data) {
        Data = data;
    }
}
