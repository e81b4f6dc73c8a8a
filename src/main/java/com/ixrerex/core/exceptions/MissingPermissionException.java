package com.ixrerex.core.exceptions;

import java.util.Arrays;

/**
 * Thrown when an SDK is started while runtime permissions that it needs are not granted.
 */
public class MissingPermissionException extends Exception {

    private final String[] permissions;

    public MissingPermissionException(String[] permissions) {
        super("Missing permissions: " + Arrays.toString(permissions));
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }
}
