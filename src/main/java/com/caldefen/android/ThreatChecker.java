/*
 * Contract for checks that return a list of detected threats.
 */
package com.caldefen.android;

import java.util.List;

public interface ThreatChecker {
    List check();
}
