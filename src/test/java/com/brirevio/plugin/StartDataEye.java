package com.brirevio.plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The README's second start command (`mvn -B -q test-compile exec:exec -Dstart.class=com.brirevio.plugin.StartDataEye`):
 * the usage and offers SDK's Cordova plugin as a Cordova app runs it, under com.brirevio.plugin.Application,
 * through Cordova's PluginManager reading config.xml (CordovaHost); a few cordova.exec calls and the
 * plugin's answers are printed. Not a test (surefire does not pick it up by its name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartDataEye {
    @Test
    public void start() throws Exception {
        CordovaHost host = new CordovaHost();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("feature DataEye: " + host.webView.getPluginManager().getPlugin("DataEye").getClass().getName());
        for (String action : new String[] {"isValid", "isServiceRunning", "getAllApps", "getUnreadMessageCount", "getUpsellNotificationStatus"}) {
            System.out.println("cordova.exec DataEye." + action + " -> " + host.call(action).messages());
        }
        CordovaHost.Results events = host.call("setDataEyeCallback");
        System.out.println("cordova.exec DataEye.refreshOffers -> " + host.call("refreshOffers").messages());
        events.await("OnError");
        System.out.println("DataEye callback events: " + events.messages());
    }
}
