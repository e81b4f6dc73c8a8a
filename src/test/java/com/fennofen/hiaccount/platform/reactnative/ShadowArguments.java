package com.fennofen.hiaccount.platform.reactnative;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part under the JVM: React Native's maps and arrays are native, so the modules get
 * its JVM-side JavaOnlyMap and JavaOnlyArray instead.
 */
@Implements(Arguments.class)
public class ShadowArguments {
    /**
     * Every map a module builds under test is a JavaOnlyMap, so tests can read results with getMap
     * and getString.
     */
    @Implementation
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    /**
     * The array counterpart of createMap.
     */
    @Implementation
    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
