package com.quamera.nofsdk.exception;

/**
 * Thrown when the NOF service is initialized a second time.
 */
public class ServiceAlreadyInitializedException extends Exception {

    /**
     * The message is fixed; callers cannot pass their own text or cause.
     */
    public ServiceAlreadyInitializedException() {
        super("The NOF Service has already been initialized");
    }
}
