/*
 * Bundles the hex-string results of one cryptogram generation into an object. Its eleven fields
 * are all set in the constructor and then read through getters. No setter exists, though the
 * fields are public and can still be reassigned directly.
 */
package com.zalnovex.netspay.model;

public class CryptogramResult {

    public String de55HexString;
    public String de35HexString;
    public String de126HexString;
    /**
     * These null initialisers are always overwritten by the constructor, the only one, so each
     * field ends up holding whatever was passed, null included.
     */
    public String de126Table07 = null;
    public String de126Table31 = null;
    public String de126Table32 = null;
    public String de126Table35 = null;
    public String de126Table36 = null;
    public String de126Table37 = null;
    public String panSeqNo = null;
    public String atc = null;

    /**
     * Values are stored in a different order from the parameters, but each goes to its matching
     * field. Callers must pass the eleven Strings in the declared order, because a swapped pair
     * still compiles without complaint.
     */
    public CryptogramResult(String de55HexString, String de35HexString, String de126HexString, String de126Table07, String de126Table31,String de126Table32, String de126Table35, String de126Table36, String de126Table37, String panSeqNo, String atc) {
        this.de55HexString = de55HexString;
        this.de126HexString = de126HexString;
        this.de35HexString = de35HexString;
        this.de126Table07 = de126Table07;
        this.de126Table31 = de126Table31;
        this.de126Table32 = de126Table32;
        this.de126Table35 = de126Table35;
        this.de126Table36 = de126Table36;
        this.de126Table37 = de126Table37;
        this.panSeqNo = panSeqNo;
        this.atc = atc;
    }

    public String getATC() {
        return atc;
    }

    public String getDe126HexString() {
        return de126HexString;
    }

    /**
     * The Table getters add a HexString suffix the fields lack: getDe126Table07HexString returns
     * de126Table07, and the same holds for 31, 32, 35, 36 and 37.
     */
    public String getDe126Table07HexString() { return de126Table07; }

    public String getDe126Table31HexString() {
        return de126Table31;
    }

    public String getDe126Table32HexString() {
        return de126Table32;
    }

    public String getDe126Table35HexString() {
        return de126Table35;
    }

    public String getDe126Table36HexString() {
        return de126Table36;
    }

    public String getDe126Table37HexString() {
        return de126Table37;
    }

    public String getDe35HexString() {
        return de35HexString;
    }

    public String getDe55HexString() {
        return de55HexString;
    }

    public String getPanSeqNo() {
        return panSeqNo;
    }
}
