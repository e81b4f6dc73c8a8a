package com.caldefen.android;

/**
 * Told the outcome of an asset copy or load: the files, or the error.
 */
public interface ResponseListener {
    void handleResponse(AssetCopyResult result);
}
