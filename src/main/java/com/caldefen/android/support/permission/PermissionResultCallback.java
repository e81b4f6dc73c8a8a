package com.caldefen.android.support.permission;

/**
 * Told the outcome of a runtime permission request: the user's answer, or why none could be asked.
 */
public interface PermissionResultCallback {
    void onResult(PermissionResponse response);

    /**
     * Called instead of onResult when no request could be made.
     */
    void onError(String error);
}
