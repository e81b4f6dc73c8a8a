package com.caldefen.android;

/**
 * Told the outcome of a sync with the server: a result code, success, and the end of the sync.
 */
public interface SyncListener {
    /**
     * Carries the server's result code; the interface itself fixes no call order.
     */
    void onResult(int result);

    void onSuccess();

    void onComplete();
}
