package com.ixrerex.sdk.models;

import android.location.Address;

import com.ixrerex.commons.PersistWith;
import com.ixrerex.core.mvp.model.StaticModel;

/**
 * Where the device is, as far as the SDK reports it: country, region, city and postal code.
 */
@PersistWith("AddressModel")
public class AddressModel implements StaticModel {

    public String countryCode;
    public String adminArea;
    public String locality;
    public String postalCode;

    /**
     * Any field may be null when the geocoder has no value; all four are overwritten on each call.
     */
    public void setAddress(Address address) {
        countryCode = address.getCountryCode();
        adminArea = address.getAdminArea();
        locality = address.getLocality();
        postalCode = address.getPostalCode();
    }
}
