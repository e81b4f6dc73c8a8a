package com.caldefen.android.vguard;

/**
 * Memory given to the secure OS when it starts: DEFAULT, or HIGH for larger key stores.
 */
public enum MemoryConfiguration {
    DEFAULT,
    HIGH
}
