/*
 * Holds the app signing hash, the bundle ID and component version strings, each written by Gson
 * under its SerializedName key, and is nested under app_info in AppCheckRequest.
 */
package com.caldefen.android;

import com.google.gson.annotations.SerializedName;

public final class UserSession {
    @SerializedName("app_signatory_hash")
    public String signatoryHash;

    @SerializedName("ta_pki_ver")
    public String taPkiVer;

    @SerializedName("ta_otp_ver")
    public String taOtpVer;

    @SerializedName("vos_firmware_ver")
    public String vosFirmwareVer;

    @SerializedName("vos_processor_ver")
    public String vosProcessorVer;

    @SerializedName("vtap_ver")
    public String vtapVer;

    @SerializedName("vg_ver")
    public String vgVer;

    @SerializedName("app_bundle_id")
    public String bundleId;
}
