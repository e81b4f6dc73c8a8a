package com.zalnovex.nets.hcesdk.model;

/**
 * Answer to a transaction upload.
 */
public class TransUploadResponse {

    /**
     * There is no success helper here; callers test respCode themselves.
     */
    public String respCode;
    public String error;

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
