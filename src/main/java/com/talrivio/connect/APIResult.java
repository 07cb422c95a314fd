package com.talrivio.connect;

public class APIResult {
    private Object apiResultData = null;
    /**
     * Stays 3, the network-failure code, until a request sets it otherwise.
     */
    private int apiResultCode = 3;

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
