package com.fennofen.hiaccount.platform.reactnative;

import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part under the JVM: records the component and initial properties that a container
 * starts, instead of running them in the JS engine.
 */
@Implements(ReactRootView.class)
public class ShadowReactRootView extends ShadowViewGroup {
    /**
     * Static like the builder's record: each start overwrites the previous component and
     * properties.
     */
    public static String moduleName;
    public static Bundle initialProperties;

    @Implementation
    protected void startReactApplication(ReactInstanceManager manager, String name, Bundle properties) {
        moduleName = name;
        initialProperties = properties;
    }

    /**
     * Left empty: the start above mounted nothing, so there is nothing to take down.
     */
    @Implementation
    protected void unmountReactApplication() {
    }
}
