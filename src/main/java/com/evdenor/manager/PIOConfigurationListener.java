package com.evdenor.manager;

/**
 * Told once configure() has finished: a null exception means the server accepted the configuration.
 */
public interface PIOConfigurationListener {
    /**
     * Called on the SDK's worker thread, not the main thread.
     */
    void onSDKConfigured(Exception exception);
}
