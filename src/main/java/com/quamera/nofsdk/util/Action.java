/*
 * A no-argument callback whose execute() runs one deferred piece of work.
 */
package com.quamera.nofsdk.util;

public interface Action {
    void execute();
}
