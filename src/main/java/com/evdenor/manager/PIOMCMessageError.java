package com.evdenor.manager;

/**
 * Why a message centre or rich content request failed.
 */
public final class PIOMCMessageError {
    private final String errorMessage;

    /**
     * Package-private: only the SDK creates errors, apps only read them.
     */
    PIOMCMessageError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
