package com.ixrerex.analytics;

import java.util.LinkedHashMap;

/**
 * Additional values of an analytics event.
 */
public class MetaInfo extends LinkedHashMap<String, Object> {
}
