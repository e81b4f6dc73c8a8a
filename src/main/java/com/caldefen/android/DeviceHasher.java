/*
 * Turns any object into indented JSON text through one shared Gson instance built with pretty
 * printing.
 */
package com.caldefen.android;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Serializes objects to pretty-printed JSON.
 */
public final class DeviceHasher {

    public static Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public static String toJson(Object inputObj) {
        return gson.toJson(inputObj);
    }
}
