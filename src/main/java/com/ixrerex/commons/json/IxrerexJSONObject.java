package com.ixrerex.commons.json;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON object that can be emptied, so that data it held can be dropped in place.
 */
public class IxrerexJSONObject extends JSONObject {

    public void clear() {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        for (String key : keys) {
            remove(key);
        }
    }
}
