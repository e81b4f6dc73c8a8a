package com.evdenor.manager.tasks;

/**
 * Told when the server has accepted a new device registration, or why it refused it.
 */
public interface EvdeNorListener {
    void onEvdeNorSuccess();

    /**
     * message carries the reason the server gave for refusing.
     */
    void onEvdeNorError(String message);
}
