package com.brirevio.plugin;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.DataEyeOfferServer;

/**
 * The README's second start command (`mvn -B -q test-compile exec:exec -Dstart.class=com.brirevio.plugin.StartDataEye`):
 * the usage and offers SDK's Cordova plugin as a Cordova app runs it, under com.brirevio.plugin.Application,
 * through Cordova's PluginManager reading config.xml (CordovaHost), against the offers server's replacement
 * (stubs/stubserver) with two offers, one of them paid; a few cordova.exec calls and the plugin's answers
 * are printed. Not a test (surefire does not pick it up by its name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartDataEye {
    @Test
    public void start() throws Exception {
        // The app's id and key (read by libdataeye from this file) and the server they are known to.
        File keys = File.createTempFile("dataeye", ".keys");
        // Removed when the JVM exits.
        keys.deleteOnExit();
        Files.writeString(keys.toPath(), "DATAEYE_APP_ID=start-app\nDATAEYE_APP_KEY=start-key\n");
        // Set before the host is built, so the plugin's SDK reads this file.
        System.setProperty("dataeye.keys.file", keys.getPath());
        // try-with-resources closes the server even when a call throws.
        try (DataEyeOfferServer server = new DataEyeOfferServer("start-app", "start-key")) {
            System.setProperty("dataeye.server.url", server.url());
            server.addOffer(new JSONObject().put("id", "day1g").put("name", "Day pass").put("price", "1.50"));
            server.addOffer(new JSONObject().put("id", "week5g").put("name", "Week pass").put("price", "5.00"));
            // Only week5g is paid, so the two purchases print both an unpaid and a paid answer.
            server.setPaid("week5g");
            server.addUser("user-token");

            CordovaHost host = new CordovaHost();
            System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            System.out.println("feature DataEye: " + host.webView.getPluginManager().getPlugin("DataEye").getClass().getName());
            // Actions that take no arguments and need no user.
            for (String action : new String[] {"isValid", "isServiceRunning", "getAllApps", "getUnreadMessageCount", "getUpsellNotificationStatus"}) {
                System.out.println("cordova.exec DataEye." + action + " -> " + host.call(action).messages());
            }
            System.out.println("cordova.exec DataEye.setExternalAuth -> " + host.call("setExternalAuth", "user-token").messages());
            // Registered before refreshOffers so that the status event lands in events.
            CordovaHost.Results events = host.call("setDataEyeCallback");
            System.out.println("cordova.exec DataEye.refreshOffers -> " + host.call("refreshOffers").messages());
            // Waits for the refresh; reading getOfferList earlier could print the list before the
            // server's offers arrive.
            events.await("\"status\":1");
            System.out.println("DataEye callback events: " + events.messages());
            System.out.println("cordova.exec DataEye.getOfferList -> " + host.call("getOfferList").messages());
            for (String offer : new String[] {"day1g", "week5g"}) {
                CordovaHost.Results purchase = host.call("purchaseOffer", offer);
                // The purchase answers later; without the wait, messages() could still be empty.
                purchase.await("resultCode");
                System.out.println("cordova.exec DataEye.purchaseOffer " + offer + " -> " + purchase.messages());
            }
        }
    }
}
