/*
 * Holds one API call's outcome: a status code from AppConstants and the parsed data object, both
 * set by APIRequest and read by its callback.
 */
package com.talrivio.connect;

public class APIResult {
    private Object apiResultData = null;
    /**
     * Stays STATUS_NETWORK until a request sets it otherwise.
     */
    private int apiResultCode = AppConstants.STATUS_NETWORK;

    public Object getApiResultData() {
        return this.apiResultData;
    }

    public void setApiResultData(Object apiResultData) {
        this.apiResultData = apiResultData;
    }

    public int getApiResultCode() {
        return this.apiResultCode;
    }

    public void setApiResultCode(int apiResultCode) {
        this.apiResultCode = apiResultCode;
    }
}
