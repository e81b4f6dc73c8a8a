package com.fennofen.hiaccount.platform.reactnative;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under the JVM: React Native's JS engine and bridge are native libraries, so the
 * builder records what a container hands to React Native (bundle and packages) and builds no
 * instance; the containers run without one, as their null checks allow.
 */
@Implements(ReactInstanceManagerBuilder.class)
public class ShadowReactInstanceManagerBuilder {
    /**
     * Static, so a test can read what the last build saw without holding the builder; each build
     * overwrites it.
     */
    public static String bundleAssetUrl;
    public static List<ReactPackage> packages;

    @RealObject
    private ReactInstanceManagerBuilder realBuilder;

    @Implementation
    protected ReactInstanceManager build() {
        // The fields are read by name, so if React Native renames them this shadow throws instead
        // of recording.
        bundleAssetUrl = ReflectionHelpers.getField(realBuilder, "mJSBundleAssetUrl");
        // Copied, so later changes to the builder's list do not alter what was recorded.
        packages = new ArrayList<>(ReflectionHelpers.<List<ReactPackage>>getField(realBuilder, "mPackages"));
        return null;
    }
}
