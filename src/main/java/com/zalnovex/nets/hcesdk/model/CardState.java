package com.zalnovex.nets.hcesdk.model;

/**
 * State of a card as the host and the card rows name it.
 */
public enum CardState {
    /**
     * The constant names are the strings exchanged; renaming one changes what is read and written.
     */
    active,
    suspended,
    deleted
}
