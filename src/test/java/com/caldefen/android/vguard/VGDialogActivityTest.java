package com.caldefen.android.vguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.caldefen.android.EventLogger;
import com.caldefen.android.LocationEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VGDialogActivityTest {

    @Test
    public void queuedThreatAlertOpensTheAlertScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The alert is only queued here and nothing is shown yet.
        EventLogger.enqueue(new LocationEvent(app, 2, "Security threat", "A root tool was found on this device.", "Close"));
        // showPending takes the queued events and starts the alert screen from the given context.
        EventLogger.showPending(EventLogger.getInstance(), app, EventLogger.getPending());
        // Idling lets the start posted to the main looper take place.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VGDialogActivity.class.getName(), started.getComponent().getClassName());
        VGDialogActivity screen = Robolectric.buildActivity(VGDialogActivity.class, started).setup().get();
        // The first child under the content root holds the title, the message and the button, in
        // that order.
        ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Security threat", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals("A root tool was found on this device.", ((TextView) content.getChildAt(1)).getText().toString());
        assertTrue(content.getChildAt(2) instanceof Button);
        assertEquals("Close", ((Button) content.getChildAt(2)).getText().toString());
    }
}
