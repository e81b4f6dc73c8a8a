/*
 * Holds one key component, mapPubKey, plus an optional map from issuer key to further components,
 * with fields bound to JSON names through Gson's SerializedName. The map is created on the first
 * addHppPublicKey call. Until then getHppPublicKeyForIssuer and getIssuers return null rather than
 * an empty result, and adding an existing issuer key replaces its earlier component.
 */
package com.quamera.nofsdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Set;

public class PublicKeySet {

    /**   NOF Public Key  **/
    @SerializedName("mapPubKey")
    public PublicKeyComponent mapPubKey;
    /**   PublicKey Component Hpp - Issuer Wise Mapping **/
    @SerializedName("issuerHppPubKeyMap")
    public HashMap<String, PublicKeyComponent> issuerHppPubKeyMap;

    public PublicKeySet(PublicKeyComponent mapPubKey) {
        this.mapPubKey = mapPubKey;
    }

    public void addHppPublicKey(String key, PublicKeyComponent component) {
        if (issuerHppPubKeyMap == null) {
            issuerHppPubKeyMap = new HashMap<>();
        }
        issuerHppPubKeyMap.put(key, component);
    }

    public PublicKeyComponent getHppPublicKeyForIssuer(String key) {
        PublicKeyComponent component = null;
        if (issuerHppPubKeyMap != null)
            component =  issuerHppPubKeyMap.get(key);
        return component;
    }
    public Set<String> getIssuers() {
        Set<String> issuers = null;
        if (issuerHppPubKeyMap != null)
            issuers =  issuerHppPubKeyMap.keySet();
        return issuers;
    }

    public PublicKeyComponent getMapPubKey() {
        return mapPubKey;
    }
}
