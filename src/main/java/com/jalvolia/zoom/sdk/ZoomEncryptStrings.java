package com.jalvolia.zoom.sdk;

/**
 * Marks the SDK classes that keep their strings in encoded tables.
 */
interface ZoomEncryptStrings {
}
