package com.zalnovex.nets.hcesdk.model;

/**
 * Lifecycle action on a card; the names are the lowercase strings the host sends.
 */
public enum CardAction {
    /**
     * Constant names must stay lowercase, because Enum.valueOf matches the host's strings exactly.
     */
    resume,
    suspend,
    delete
}
