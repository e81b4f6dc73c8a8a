/*
 * Holds one map public key plus per-issuer HPP public keys, and Gson writes both under their field
 * names. The issuer map is created lazily, so the readers return null until a first key is added.
 */
package com.zalnovex.nets.hcesdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Set;

/**
 * @exclude
 */
public class PublicKeySet {

    @SerializedName("mapPubKey")
    public PublicKeyComponent mapPubKey;

    @SerializedName("issuerHppPubKeyMap")
    public HashMap<String, PublicKeyComponent> issuerHppPubKeyMap;


    public PublicKeySet(PublicKeyComponent mapPublicKey) {
        mapPubKey = mapPublicKey;
    }

    /**
     * Adding an issuer ID again replaces its earlier key, because HashMap.put overwrites.
     */
    public void addHppPublicKey(String issuerId, PublicKeyComponent hppPublicKey) {
        if (issuerHppPubKeyMap == null)
            issuerHppPubKeyMap = new HashMap<>();

        issuerHppPubKeyMap.put(issuerId, hppPublicKey);
    }

    public PublicKeyComponent getHppPublicKeyForIssuer(String issuerId) {
        if (issuerHppPubKeyMap != null)
            return issuerHppPubKeyMap.get(issuerId);
        return null;
    }

    /**
     * Returns the map's live key view, so removing through it changes the map.
     */
    public Set<String> getIssuers() {
        if (issuerHppPubKeyMap != null)
            return issuerHppPubKeyMap.keySet();
        return null;
    }

    public PublicKeyComponent getMapPubKey() {
        return mapPubKey;
    }
}
