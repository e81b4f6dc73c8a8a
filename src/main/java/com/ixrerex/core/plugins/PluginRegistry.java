package com.ixrerex.core.plugins;

import com.ixrerex.core.util.ReflectionUtil;

/**
 * The optional parts of the SDK; a part is there when its entry class is in the build.
 */
public final class PluginRegistry {

    public enum PluginMode {
        AUTH("com.ixrerex.auth.AuthenticationSDK"),
        FACE_ZOOM("com.jalvolia.zoom.sdk.ZoomSDK"),
        FACE_JALLELOR("com.jallelor.sdk.JalleLor");

        private final String className;

        PluginMode(String className) {
            this.className = className;
        }
    }

    private PluginRegistry() {
    }

    public static boolean hasPlugin(PluginMode mode) {
        return ReflectionUtil.hasClass(mode.className);
    }
}
