package com.brirevio.plugin;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.brirevio.dataeyesdk.DataEyeAPI;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part of Cordova for DataEyePlugin, and no more: an activity, Cordova's own
 * CordovaInterface over it, the plugin made and initialised as Cordova's PluginManager does, and
 * calls made as cordova.exec makes them, each with a CallbackContext that records what the plugin
 * answers. The app that hosts the plugin names com.brirevio.plugin.Application as its application.
 */
class CordovaHost {

    final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    final DataEyePlugin plugin = new DataEyePlugin();

    CordovaHost() {
        plugin.privateInitialize("DataEye", new CordovaInterfaceImpl(activity), null, new CordovaPreferences());
    }

    /** What one call's callback received, in order. */
    static class Results extends CallbackContext {
        final List<PluginResult> results = new ArrayList<>();

        Results() {
            super("DataEye" + System.nanoTime(), null);
        }

        @Override
        public synchronized void sendPluginResult(PluginResult result) {
            results.add(result);
            notifyAll();
        }

        /** The message of the first result, as JavaScript reads it. */
        synchronized String first() {
            return results.isEmpty() ? null : results.get(0).getMessage();
        }

        /** Waits for a result whose message holds that text; returns that message. */
        synchronized String await(String text) throws InterruptedException {
            long end = System.currentTimeMillis() + 10_000;
            while (System.currentTimeMillis() < end) {
                for (PluginResult result : results) {
                    if (result.getMessage().contains(text)) return result.getMessage();
                }
                wait(100);
            }
            throw new AssertionError("no result with " + text + " in " + messages());
        }

        synchronized List<String> messages() {
            List<String> list = new ArrayList<>();
            for (PluginResult result : results) list.add(result.getMessage());
            return list;
        }
    }

    Results call(String action, Object... args) throws JSONException {
        Results results = new Results();
        assertTrue(action, plugin.execute(action, new JSONArray(Arrays.asList(args)), results));
        return results;
    }

    /** The SDK is one per process; each test's application makes it anew. */
    static void forgetSdk() {
        ReflectionHelpers.setStaticField(DataEyeAPI.class, "instance", null);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(DataEyeAPI.class.getClassLoader(),
                "com.brirevio.dataeyesdk.ModuleRegistry"), "instance", null);
    }
}
