package com.ixrerex.nv.models;

import com.ixrerex.commons.PersistWith;

import java.io.Serializable;

/**
 * The scan that the backend created for this verification.
 */
@PersistWith("InitiateModel")
public class InitiateModel implements Serializable {

    /**
     * Final, so a new scan needs a new InitiateModel stored in place of this one.
     */
    private final String scanReference;

    public InitiateModel(String scanReference) {
        this.scanReference = scanReference;
    }

    public String getScanReference() {
        return scanReference;
    }
}
