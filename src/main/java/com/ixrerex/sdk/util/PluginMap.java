package com.ixrerex.sdk.util;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Reports the SDK parts in a build as one comma-separated list.
 */
public class PluginMap {

    /**
     * Joins in list order with no escaping, so an element that holds a comma cannot be told apart
     * from two elements.
     */
    public String encodeAttributes(ArrayList<String> plugins) {
        return TextUtils.join(",", plugins);
    }
}
