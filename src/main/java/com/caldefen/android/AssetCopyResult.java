package com.caldefen.android;

import java.util.ArrayList;

/**
 * The outcome of copying or loading engine files: the files that were read, and the last error.
 */
public final class AssetCopyResult {
    public Exception error;
    /**
     * Holds AssetFile entries. error is null only when every file could be read, and otherwise
     * holds the last failure.
     */
    public ArrayList files;

    public AssetCopyResult(Exception error, ArrayList files) {
        this.error = error;
        this.files = files;
    }
}
