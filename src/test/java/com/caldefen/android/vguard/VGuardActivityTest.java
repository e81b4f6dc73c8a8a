package com.caldefen.android.vguard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VGuardActivityTest {

    @Test
    public void aSecuredScreenLeftForHalfASecondMarksTheAppInTheBackground() throws Exception {
        ActivityController<VGuardActivity> screen = Robolectric.buildActivity(VGuardActivity.class).setup();
        // setup runs create, start and resume, so the guard exists by now.
        assertNotNull(screen.get().mVGuard);
        AppInBackgroundFinder finder = AppInBackgroundFinder.getInstance();

        screen.pause();
        // 900 ms goes past the half-second the finder waits, with margin for its timer.
        Thread.sleep(900);
        assertTrue(finder.wasInBackground());

        screen.resume();
        // Coming back to the screen clears the flag at once.
        assertFalse(finder.wasInBackground());
    }
}
