// Stand-in for the JalleLor face liveness SDK (vendor binary, not available here).
package com.jallelor.sdk.cameray;

public enum Orientation {
    PORTRAIT,
    LANDSCAPE
}
