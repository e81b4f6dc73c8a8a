package com.caldefen.android;

import com.google.gson.annotations.SerializedName;

/**
 * 
 * Threat record serialised with Gson
 * 
 */
public final class ThreatRecord2 {
	/**
	 * boolean variable for synchronisation information
	 */
    @SerializedName("synchronised")
    public boolean synchronised;
	/**
	 * integer variable for remark information
	 */
    @SerializedName("remark")
    public int remark;
	/**
	 * boolean variable for if the entry is still active
	 */
    @SerializedName("isActive")
    public boolean active;
	/**
	 * String variable for threat package information
	 */
    @SerializedName("threatPackage")
    public String threatPackage;
	/**
	 * String variable for threat information
	 */
    @SerializedName("threatInfo")
    public String threatInfo;
	/**
	 * String variable for threat name
	 */
    @SerializedName("threatName")
    public String threatName;
	/**
	 * String variable for threat class name
	 */
    @SerializedName("threatClass")
    public String threatClass;
	/**
	 * String variable for threat hash information
	 */
    @SerializedName("threatHash")
    public String threatHash;
	/**
	 * int variable to store the index information
	 */
    @SerializedName("index")
    public int index;

    /**
     * Gson builds instances through this constructor, so fields absent from the JSON keep these
     * defaults: inactive sync, remark 1, active, empty strings, index 0.
     */
    public ThreatRecord2() {
        synchronised = false;
        remark = 1;
        active = true;
        threatPackage = "";
        threatInfo = "";
        threatName = "";
        threatClass = "";
        threatHash = "";
        index = 0;
    }
}
