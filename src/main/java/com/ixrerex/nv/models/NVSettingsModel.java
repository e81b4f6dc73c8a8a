package com.ixrerex.nv.models;

import com.ixrerex.commons.PersistWith;
import com.ixrerex.nv.data.document.NVDocumentType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the integrating app configured on the NetverifySDK, handed to its activity.
 */
@PersistWith("NVSettingsModel")
public class NVSettingsModel implements Serializable {

    public int customTheme;
    public boolean enableVerification;
    public boolean enableIdentityVerification;
    public String preselectedCountry;
    /**
     * Starts as an empty list rather than null. As a public field, callers can still replace it.
     */
    public ArrayList<NVDocumentType> preselectedDocumentTypes = new ArrayList<>();
    public String callbackUrl;
}
