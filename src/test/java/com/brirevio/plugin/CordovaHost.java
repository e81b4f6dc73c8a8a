package com.brirevio.plugin;

import android.util.Xml;

import androidx.appcompat.app.AppCompatActivity;

import com.brirevio.dataeyesdk.DataEyeAPI;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host's part of a Cordova app for DataEyePlugin, and no more: an activity, Cordova's own
 * CordovaInterface and web view over it, and the web view's PluginManager with the plugins of
 * config.xml (the feature DataEye). Calls go to PluginManager.exec as cordova.exec hands them on
 * from the page; the answers that the plugin sends to the web view are kept per callback id, where
 * a page would get them queued. The app that hosts the plugin names com.brirevio.plugin.Application
 * as its application.
 */
class CordovaHost {

    /**
     * setup() drives create, start and resume, so the activity is live before the engine is built
     * over it.
     */
    final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    final CordovaWebViewImpl webView;
    private final Map<String, Results> calls = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger();

    CordovaHost() throws Exception {
        ConfigXmlParser config = new ConfigXmlParser();
        XmlPullParser xml = Xml.newPullParser();
        // A relative resource name: config.xml is looked up in this class's package on the
        // classpath.
        xml.setInput(CordovaHost.class.getResourceAsStream("config.xml"), "UTF-8");
        config.parse(xml);
        // The override keeps results that would otherwise be queued for the page.
        webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, config.getPreferences())) {
            @Override
            public void sendPluginResult(PluginResult result, String callbackId) {
                // The id must already be registered; an unknown callback id fails here with
                // NullPointerException.
                calls.get(callbackId).add(result);
            }
        };
        // Only after init does getPluginManager route exec to the config.xml plugins.
        webView.init(new CordovaInterfaceImpl(activity), config.getPluginEntries(), config.getPreferences());
    }

    /** What one call's callback received, in order. */
    static class Results {
        final List<PluginResult> results = new ArrayList<>();

        synchronized void add(PluginResult result) {
            results.add(result);
            // Wakes await, which may be waiting while the plugin answers from another thread.
            notifyAll();
        }

        /** The message of the first result, as JavaScript reads it. */
        synchronized String first() {
            // Null when nothing has arrived; tests read it straight after call(), so the action
            // must answer inside exec.
            return results.isEmpty() ? null : results.get(0).getMessage();
        }

        /** Waits for a result whose message holds that text; returns that message. */
        synchronized String await(String text) throws InterruptedException {
            // 10 s in all; wait(100) releases the lock so add can run, and the list is rescanned
            // at least every 100 ms.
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
            for (PluginResult result : results) list.add(PluginResult.StatusMessages[result.getStatus()] + " " + result.getMessage());
            return list;
        }
    }

    /** cordova.exec(success, fail, "DataEye", action, args), as the page's bridge hands it to the PluginManager. */
    Results call(String action, Object... args) {
        // Unique per host: DataEye1, DataEye2, and so on.
        String callbackId = "DataEye" + nextId.incrementAndGet();
        Results results = new Results();
        // Registered before exec, since the plugin may answer during it.
        calls.put(callbackId, results);
        // Arguments go as a JSON array string, as the bridge sends them: call("getOffer", "day1g")
        // sends ["day1g"].
        webView.getPluginManager().exec("DataEye", action, callbackId, new JSONArray(Arrays.asList(args)).toString());
        return results;
    }

    /** The SDK is one per process; each test's application makes it anew. */
    static void forgetSdk() {
        // Both singletons are cleared so that the next test's Application builds fresh ones.
        ReflectionHelpers.setStaticField(DataEyeAPI.class, "instance", null);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(DataEyeAPI.class.getClassLoader(),
                "com.brirevio.dataeyesdk.ModuleRegistry"), "instance", null);
    }
}
