package com.ixrerex.core.network;

import com.ixrerex.core.exceptions.MockException;

/**
 * Test hooks: when one of the values is set, the matching check throws a {@link MockException}
 * with that value, which the caller uses instead of the real result. All are unset in normal runs.
 */
public final class ErrorMock {

    public static String livenessResultMock;
    public static String zoomFaceMetricsMock;
    public static String zoomSDKStatusMock;
    public static String zoomSessionMock;

    private ErrorMock() {
    }

    private static void check(String mock) throws MockException {
        if (mock != null) {
            throw new MockException(mock);
        }
    }

    public static void onLivenessResultMock() throws MockException {
        check(livenessResultMock);
    }

    public static void onZoomFaceMetricsMock() throws MockException {
        check(zoomFaceMetricsMock);
    }

    public static void onZoomSDKStatusMock() throws MockException {
        check(zoomSDKStatusMock);
    }

    public static void onZoomSessionMock() throws MockException {
        check(zoomSessionMock);
    }
}
