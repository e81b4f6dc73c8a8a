package com.ixrerex.alejwt.swig;

/**
 * Stands in for the settings of the ALE (application-level encryption) native engine's binding,
 * which is not available here: the key id, public key and state folder of a data center.
 */
public class ALESettings {

    private String keyID;
    private String publicKey;
    private String directory;

    public void setKeyID(String keyID) {
        this.keyID = keyID;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
