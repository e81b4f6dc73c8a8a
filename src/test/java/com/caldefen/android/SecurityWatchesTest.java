package com.caldefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Looper;

import com.caldefen.android.secure.overlay.OverlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityWatchesTest {

    @Test
    public void engineStartedFromAScreenWatchesOverlaysAndDisplays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        VGuardManager.getInstance(screen);

        // Taking the instance from an activity starts the overlay service and keeps a reference to
        // that same activity.
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(screen, AppConfig.activityRef.get());

        // A screen is mirrored to a second display after the start.
        int id = ShadowDisplayManager.addDisplay("w400dp-h300dp");
        // Idling the main looper delivers the display-added event before the log is polled.
        shadowOf(Looper.getMainLooper()).idle();
        String name = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(id).getName();
        // The display's name is only known once it is added. The log is polled for up to ten
        // seconds until an entry names it.
        assertTrue(EngineLog.entries(entries -> entries.toString().contains(name), 10000).toString().contains(name));
    }
}
