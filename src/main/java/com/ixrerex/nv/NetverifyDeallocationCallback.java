package com.ixrerex.nv;

/**
 * Told when the Netverify SDK has released its resources and may be destroyed.
 */
public interface NetverifyDeallocationCallback {
    /**
     * Called on the main thread, after the backend has shut down.
     */
    void onNetverifyDeallocated();
}
