/*
 * Receives the outcome of an SDK action as a success message or an error message.
 */
package com.fennofen.netsclick;

public interface NetsClickCallback {
    void success(String message);

    void error(String message);
}
