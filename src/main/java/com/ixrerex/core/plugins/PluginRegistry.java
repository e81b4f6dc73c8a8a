package com.ixrerex.core.plugins;

import com.ixrerex.core.util.ReflectionUtil;

import java.util.ArrayList;

/**
 * The optional parts of the SDK; a part is there when its entry class is in the build.
 */
public final class PluginRegistry {

    /**
     * Each mode names the entry class whose presence on the classpath marks that part as built in.
     */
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

    /**
     * The entry classes of the parts that are in the build.
     */
    public static ArrayList<String> getAvailablePlugins() {
        ArrayList<String> plugins = new ArrayList<>();
        for (PluginMode mode : PluginMode.values()) {
            if (hasPlugin(mode)) {
                // Adds class names, not mode names, in enum order; the list is empty when no part
                // is in the build.
                plugins.add(mode.className);
            }
        }
        return plugins;
    }
}
