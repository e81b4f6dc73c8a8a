package com.caldefen.android;

/**
 * One engine file kept in private storage: its name and content.
 */
public final class AssetFile {
    /**
     * The file name relative to private storage, with its whole content.
     */
    public String path;
    public byte[] data;

    public AssetFile(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }
}
